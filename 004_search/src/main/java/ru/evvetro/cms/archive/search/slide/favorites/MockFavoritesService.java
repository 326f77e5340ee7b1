/*
 * Keeps favorite search results in memory behind the FavoriteSearchResultService interface. On
 * construction it takes the first playback-capable device in the registry and builds 60 results,
 * 20 on each of three channels of the nested MockChannel type. Removal changes the stored list and
 * notifies the registered listeners.
 */
package ru.evvetro.cms.archive.search.slide.favorites;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import ru.evvetro.cms.archive.search.service.FavoriteSearchResultService;
import ru.evvetro.cms.core.data.archive.ArchiveRecord;
import ru.evvetro.cms.core.data.frame.Frame;
import ru.evvetro.cms.core.data.persistence.DeviceRegistryEntry;
import ru.evvetro.cms.core.exceptions.ChannelReadException;
import ru.evvetro.cms.core.exceptions.ProtocolException;
import ru.evvetro.cms.core.exceptions.service.devicesregistry.CanNotGetDeviceException;
import ru.evvetro.cms.core.exceptions.service.favorite.FavoritesServiceException;
import ru.evvetro.cms.core.interfaces.IAudioTrack;
import ru.evvetro.cms.core.interfaces.device.Device;
import ru.evvetro.cms.core.interfaces.playback.ArchiveSearchResult;
import ru.evvetro.cms.core.interfaces.playback.PlaybackChannel;
import ru.evvetro.cms.core.interfaces.playback.PlaybackProvider;
import ru.evvetro.cms.core.services.DevicesRegistry;

@Deprecated
public class MockFavoritesService implements FavoriteSearchResultService {
	private final Collection<ArchiveSearchResult> results = new ArrayList<ArchiveSearchResult>();
	private final Set<ModificationListener> listeners = new HashSet<ModificationListener>();

	public MockFavoritesService(DevicesRegistry devicesRegistry) {
		PlaybackProvider provider = null;

		try {
			Collection<DeviceRegistryEntry> devices = devicesRegistry.getAll();
			for (DeviceRegistryEntry entry : devices) {
				// getDevice is called twice for the matching entry, once for the type test and
				// once for the cast; the loop stops at the first match.
				if (devicesRegistry.getDevice(entry) instanceof PlaybackProvider) {
					provider = (PlaybackProvider) devicesRegistry.getDevice(entry);
					break;
				}
			}
		} catch (CanNotGetDeviceException e) {
			e.printStackTrace();
		}

		// With no provider, results stays empty and getAll returns an empty collection.
		if (provider != null) {
			MockChannel ch1 = new MockChannel(1, "MOCK_CHANNEL_1", provider);
			for (int i = 0; i < 20; i++) {
				// The first argument equals the channel id. The second is the clock plus i, so
				// within one loop the values rise by about a millisecond per step, e.g. i = 3
				// gives now + 3. The text joins the channel number and i, e.g. "Text1: 3".
				ArchiveSearchResult res = new ArchiveSearchResult(1,
						System.currentTimeMillis() + i, System.currentTimeMillis() + 1000, "Text1: " + i, null, null);
				res.setChannel(ch1);
				results.add(res);
			}

			MockChannel ch2 = new MockChannel(2, "MOCK_CHANNEL_2", provider);
			for (int i = 0; i < 20; i++) {
				ArchiveSearchResult res = new ArchiveSearchResult(2,
						System.currentTimeMillis() + i, System.currentTimeMillis() + 1000, "Text2: " + i, null, null);
				res.setChannel(ch2);
				results.add(res);
			}

			MockChannel ch3 = new MockChannel(3, "MOCK_CHANNEL_3", provider);
			for (int i = 0; i < 20; i++) {
				ArchiveSearchResult res = new ArchiveSearchResult(3,
						System.currentTimeMillis() + i, System.currentTimeMillis() + 1000, "Text3: " + i, null, null);
				res.setChannel(ch3);
				results.add(res);
			}
		}
	}

	@Override
	public int compare(ArchiveSearchResult o1, ArchiveSearchResult o2) {
		return -1;
	}

	@Override
	public void add(ArchiveSearchResult searchResult)
			throws FavoritesServiceException {
	}

	@Override
	public void update(ArchiveSearchResult searchResult)
			throws FavoritesServiceException {
	}

	@Override
	public void remove(ArchiveSearchResult searchResult)
			throws FavoritesServiceException {
		// Removes the first equal element, if any, then notifies every listener, even when nothing
		// was removed.
		results.remove(searchResult);
		for (ModificationListener l : listeners) {
			l.favoriteRemoved(searchResult);
		}
	}

	@Override
	public Collection<ArchiveSearchResult> getAll()
			throws FavoritesServiceException {
		// Returns the internal list itself, so callers see later removals and can change it
		// directly.
		return results;
	}

	@Override
	public boolean contains(ArchiveSearchResult searchResult)
			throws FavoritesServiceException {
		return false;
	}

	@Override
	public void dispose() {
	}

	@Override
	public void addModificationListener(ModificationListener listener) {
		// The listeners are kept in a HashSet, so adding the same listener twice registers it
		// once.
		listeners.add(listener);
	}

	@Override
	public void removeModificationListener(ModificationListener listener) {
		listeners.remove(listener);
	}

	/**
	 * Channel type used for the built results. It holds only an id, a name and the chosen provider
	 * as its device; the other methods return null or do nothing.
	 */
	public static final class MockChannel implements PlaybackChannel {

		private final String name;
		private final int id;
		private final Device device;

		public MockChannel(int id, String name, Device device) {
			this.id = id;
			this.name = name;
			this.device = device;
		}

		public void turnOnAudio() {
		}

		public void turnOffAudio() {
		}

		@Override
		public Frame readFrame() throws ChannelReadException, ProtocolException {
			return null;
		}

		@Override
		public String getName() {
			return name;
		}

		@Override
		public int getId() {
			return id;
		}

		@Override
		public Device getDevice() {
			return device;
		}

		@Override
		public void remove() {
		}

		public List<ArchiveRecord> getRecords(Calendar from, Calendar to, boolean includeDeltaRecords) {
			return null;
		}

		@Override
		public void add() {
		}

		public void turnOnAudio(IAudioTrack track) {
		}
	}
}
