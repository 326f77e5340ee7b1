/*
 * Stands in for a LiveChannelsProvider, forwarding device calls unchanged while keeping its own
 * cached list of LiveChannelProxy objects. That list is filtered by the current access-control
 * session. The proxy observes the wrapped provider's state, and a Disconnected state drops the
 * cache so the next read rebuilds it. getLiveChannels builds the cache once, while
 * getLiveChannelsSmart refreshes an existing cache in place and keeps the same proxies for
 * channels still present.
 */
package ru.evvetro.cms.liveview.api;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import ru.evvetro.cms.ac.service.AccessControlService;
import ru.evvetro.cms.core.data.persistence.DeviceRegistryEntry;
import ru.evvetro.cms.core.data.states.Connected;
import ru.evvetro.cms.core.data.states.DeviceState;
import ru.evvetro.cms.core.data.states.Disconnected;
import ru.evvetro.cms.core.exceptions.DeviceException;
import ru.evvetro.cms.core.interfaces.device.StateObserver;
import ru.evvetro.cms.core.interfaces.device.StateProvider;
import ru.evvetro.cms.core.interfaces.live.LiveChannel;
import ru.evvetro.cms.core.interfaces.live.LiveChannelsProvider;
import ru.evvetro.cms.liveview.Activator;

public class LiveChannelsProviderProxy implements LiveChannelsProvider, StateObserver {

	private LiveChannelsProvider liveChannelsProvider;
	private final DeviceRegistryEntry entry;
	/**
	 * Null means not yet loaded or dropped after disconnection. Callers receive this list itself,
	 * so clearing it also empties lists they hold.
	 */
	private List<LiveChannelProxy> cachedChannels;

	public LiveChannelsProviderProxy(LiveChannelsProvider liveChannelsProvider, DeviceRegistryEntry entry) {
		this.liveChannelsProvider = liveChannelsProvider;
		this.entry = entry;
		// Delegates to the wrapped provider, so the field must be assigned before this call.
		addStateObserver(this);
	}

	@Override
	public void connect() throws DeviceException {
		liveChannelsProvider.connect();
	}

	@Override
	public boolean ping() {
		return liveChannelsProvider.ping();
	}

	@Override
	public boolean isPinging() {
		return liveChannelsProvider.isPinging();
	}

	@Override
	public void disconnect() {
		liveChannelsProvider.disconnect();
	}

	@Override
	public boolean isBusy() {
		return liveChannelsProvider.isBusy();
	}

	@Override
	public DeviceState lock() {
		return liveChannelsProvider.lock();
	}

	@Override
	public void free() {
		liveChannelsProvider.free();
	}

	@Override
	public DeviceState synchronize() throws InterruptedException {
		return liveChannelsProvider.synchronize();
	}

	@Override
	public void addStateObserver(StateObserver observer) {
		liveChannelsProvider.addStateObserver(observer);
	}

	@Override
	public void removeStateObserver(StateObserver observer) {
		liveChannelsProvider.removeStateObserver(observer);
	}

	@Override
	public void removeAllStateObservers() {
		liveChannelsProvider.removeAllStateObservers();
	}

	@Override
	public DeviceState getState() {
		return liveChannelsProvider.getState();
	}

	@Override
	public void setState(DeviceState state) {
		liveChannelsProvider.setState(state);

	}

	@Override
	public void setState(DeviceState state, Object event) {
		liveChannelsProvider.setState(state, event);
	}

	@Override
	public synchronized List<? extends LiveChannel> getLiveChannels() throws DeviceException {

		// A non-null cache, even an empty one, is returned without touching the device.
		if (cachedChannels != null)
			return cachedChannels;

		try {

			// synchronize reports the current state; any state other than Connected triggers a
			// connect.
			if (!(liveChannelsProvider.synchronize() instanceof Connected))
				liveChannelsProvider.connect();

			List<? extends LiveChannel> liveChannels = liveChannelsProvider.getLiveChannels();

			cachedChannels = Collections.synchronizedList(new LinkedList<LiveChannelProxy>());

			for (Iterator<? extends LiveChannel> iterator = liveChannels.iterator(); iterator.hasNext();) {
				LiveChannel ch = iterator.next();
				cachedChannels.add(new LiveChannelProxy(ch, this));
			}

			filterRestrictedChannels();

			return cachedChannels;

		} catch (InterruptedException e) {
		} finally {
			// Runs on every exit, including when connect or the provider throws DeviceException.
			liveChannelsProvider.free();
		}

		// Reached only when synchronize is interrupted, before the cache is created, so the cache
		// stays null and the next call retries.
		return Collections.emptyList();
	}

	@Override
	public void processLiveChannels() throws DeviceException {
		liveChannelsProvider.processLiveChannels();
	}

	public LiveChannel getLiveChannelById(int id) {

		// Loads the cache on demand. A DeviceException yields null, and so does an interrupted
		// load that leaves the cache null.
		if (cachedChannels == null)
			try {
				getLiveChannels();
			} catch (DeviceException e) {
				return null;
			}

		if (cachedChannels != null) {
			for (Iterator<? extends LiveChannel> iterator = cachedChannels.iterator(); iterator.hasNext();) {
				LiveChannel ch = iterator.next();
				if (ch.getId() == id)
					return ch;
			}
		}

		return null;
	}

	@Override
	public boolean hasSelectedChannels() {
		return liveChannelsProvider.hasSelectedChannels();
	}

	@Override
	public void notifyStateChanged(StateProvider source, DeviceState oldState, DeviceState newState, Object reason) {
		if (newState instanceof Disconnected) {
			if (this.cachedChannels != null) {
				cachedChannels.clear();
				cachedChannels = null;
			}
		}
	}

	@Override
	public void notifyBusy(StateProvider source) {
	}

	@Override
	public void notifyFree(StateProvider source) {
	}

	public LiveChannelsProvider getOriginDevice() {
		return liveChannelsProvider;
	}

	public DeviceRegistryEntry getOriginRegistryEntry() {
		return entry;
	}

	public void setOriginDevice(LiveChannelsProvider device) {
		// The finally swaps the device and re-registers even if removing the observer throws. The
		// cache is left alone, so its proxies still wrap the old device's channels until a smart
		// refresh or a disconnection replaces them.
		try {
			removeStateObserver(this);
		} finally {
			liveChannelsProvider = device;
			addStateObserver(this);
		}
	}

	public synchronized List<? extends LiveChannel> getLiveChannelsSmart() throws DeviceException {

		if (cachedChannels == null) {
			return getLiveChannels();
		}

		try {

			if (!(liveChannelsProvider.synchronize() instanceof Connected))
				liveChannelsProvider.connect();

			// Copied because matched channels are removed from it below; what remains are channels
			// that have no proxy yet.
			List<? extends LiveChannel> origin = new ArrayList<LiveChannel>(liveChannelsProvider.getLiveChannels());

			Collection<LiveChannelProxy> toRemove = new ArrayList<LiveChannelProxy>();

			// Example: the cache wraps A and B, and the device now lists B and C. A's proxy goes
			// to toRemove, while B's proxy is kept and B is taken out of origin. That leaves C to
			// get a new proxy, so the result is B then C.
			for (Iterator<LiveChannelProxy> iterator = cachedChannels.iterator(); iterator.hasNext();) {
				LiveChannelProxy chp = iterator.next();
				if (!origin.contains(chp.getOriginChannel()))
					toRemove.add(chp);
				else
					origin.remove(chp.getOriginChannel());
			}

			if (!toRemove.isEmpty()) {
				cachedChannels.removeAll(toRemove);
			}

			if (!origin.isEmpty()) {
				for (Iterator<? extends LiveChannel> iterator = origin.iterator(); iterator.hasNext();) {
					LiveChannel ch = iterator.next();
					cachedChannels.add(new LiveChannelProxy(ch, this));
				}
			}

			// Channels dropped by an earlier filter are absent from the cache and come back
			// through origin, so a channel allowed since then reappears here.
			filterRestrictedChannels();

			return cachedChannels;

		} catch (InterruptedException e) {
		} finally {
			liveChannelsProvider.free();
		}

		return Collections.emptyList();
	}

	private void filterRestrictedChannels() {

		if (cachedChannels == null || cachedChannels.isEmpty())
			return;

		AccessControlService controlService = Activator.getAccessControlService();

		for (Iterator<LiveChannelProxy> iterator = cachedChannels.iterator(); iterator.hasNext();) {
			LiveChannelProxy ch = iterator.next();
			// Asks the current session about the deny.watch key for this registry entry's id and
			// the channel id; a refusal drops the proxy from the cache.
			if (!controlService.getCurrentSession().isAllowedOnChannel(Activator.PLUGIN_ID, "ru.evvetro.cms.liveview.deny.watch", entry.getId(), ch.getId()))
				iterator.remove();
		}
	}

	public void dispose() {
		// Detaches from the device only; the cache is kept.
		removeStateObserver(this);
	}

	@Override
	public String toString() {
		return "LiveChannelsProviderProxy [liveChannelsProvider=" + liveChannelsProvider + "]";
	}

}
