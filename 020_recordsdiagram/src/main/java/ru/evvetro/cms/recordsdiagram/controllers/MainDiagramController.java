package ru.evvetro.cms.recordsdiagram.controllers;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ru.evvetro.cms.core.data.archive.ArchiveRecord;
import ru.evvetro.cms.core.data.persistence.DeviceRegistryEntry;
import ru.evvetro.cms.core.data.persistence.FavoriteSearchResult;
import ru.evvetro.cms.core.exceptions.DeviceException;
import ru.evvetro.cms.core.interfaces.device.Device;
import ru.evvetro.cms.core.interfaces.playback.ArchiveSearchResult;
import ru.evvetro.cms.core.interfaces.playback.PlaybackChannel;
import ru.evvetro.cms.core.interfaces.playback.PlaybackProvider;
import ru.evvetro.cms.core.services.DevicesRegistry;
import ru.evvetro.cms.recordsdiagram.Activator;
import ru.evvetro.cms.recordsdiagram.model.DiagramModelFactory;
import ru.evvetro.cms.widgets.recordsdiagram.RecordsDiagram;
import ru.evvetro.cms.widgets.recordsdiagram.model.Record;
import ru.evvetro.cms.widgets.recordsdiagram.model.Track;
import ru.evvetro.cms.widgets.recordsdiagram.model.impl.BasicDiagramModel;
import ru.evvetro.cms.widgets.recordsdiagram.model.impl.BasicLabel;
import ru.evvetro.cms.widgets.recordsdiagram.model.impl.BasicRecord;
import ru.evvetro.cms.widgets.recordsdiagram.model.impl.BasicSection;
import ru.evvetro.cms.widgets.recordsdiagram.model.impl.BasicTrack;

/**
 * Keeps the diagram model in step with the device registry: one section per playback provider,
 * each with its own SectionController. Tracks are built lazily, the first time a section's
 * channels are needed.
 */
public class MainDiagramController {
	private static final Logger logger = LoggerFactory
			.getLogger(MainDiagramController.class);
	private final RecordsDiagram diagram;
	//built model
	private BasicDiagramModel model;
	
	private final List<BasicSection> sections = new ArrayList<BasicSection>();

	/**
	 * Subset of sections whose tracks have been built from the provider's channels. It has its own
	 * lock, separate from sections.
	 */
	private final List<BasicSection> loadedSections = new ArrayList<BasicSection>();
	
	private final Map<BasicSection, SectionController> sectionControllers = new HashMap<BasicSection, SectionController>();

	public MainDiagramController(RecordsDiagram diagram, DevicesRegistry devicesRegistry) {
		this.diagram = diagram;
		resetModel(devicesRegistry);
	}

	/**
	 * Rebuild model entirely
	 * @param devicesRegistry data source
	 */
	public void resetModel(DevicesRegistry devicesRegistry) {
		// The sections lock also guards sectionControllers, so both always describe the same
		// model.
		synchronized (sections) {
			// dispose all previously created section controllers 
			if (!sections.isEmpty()) {
				for (BasicSection section : sections) {
					SectionController sectionController = sectionControllers.get(section);
					// Unsubscribe before disposing so the device stops notifying a controller
					// whose animation listeners are gone.
					if (sectionController != null) {
						((PlaybackProvider) section.getData()).removeStateObserver(sectionController);

						sectionController.dispose();
					}
				}
				sections.clear();
				sectionControllers.clear();
			}
			
			// create new model
			model = DiagramModelFactory.getModel(devicesRegistry);
			diagram.setModel(model);
			// build sections and add controllers of each column 
			for (int i = 0; i < model.getSectionCount(); i++) {
				BasicSection section = (BasicSection) model.getSection(i);
				sections.add(section);
				Device device = (PlaybackProvider) section.getData();
				SectionController sectionController = new SectionController(diagram,
						section, device);
				device.addStateObserver(sectionController);
				sectionControllers.put(section, sectionController);
			}
		}
		// Sections of the replaced model must not be found as loaded; tracks are rebuilt on demand
		// for the new model.
		synchronized (loadedSections) {
			loadedSections.clear();
		}
	}
	
	/**
	 * Gets column of model
	 * @param provider
	 * @return
	 */
	protected BasicSection getSection(PlaybackProvider provider) {
		synchronized (sections) {
			for (BasicSection section : sections){
				// Matched by reference, not equals.
				if (section.getData() == provider) return section;
			}
			return null;
		}
	}
	/**
	 * Gets loaded channels of section 
	 * @param provider
	 * @return
	 */
	protected BasicSection getLoadedSection(PlaybackProvider provider) {
		synchronized (loadedSections) {
			for (BasicSection section : loadedSections){
				if (section.getData() == provider) return section;
			}
			return null;
		}
	}
	
	/**
	 * Load channels of device. Create tracks for device.
	 * @param provider device whose channels will be loaded
	 * @param channels Channels of device
	 */
	public void createTracks(final PlaybackProvider provider,
			final List<PlaybackChannel> channels) {
		// syncExec makes the caller wait, so loadSection can read loadedSections straight after.
		// Called from the UI thread, SWT runs the runnable at once.
		diagram.getDisplay().syncExec(new Runnable() {
			public void run() {
				BasicSection section = getSection(provider);
				if (section == null) return;
				// A repeated call replaces the tracks instead of appending. The contains check
				// keeps the section listed once.
				section.removeAllTracks();
				for (PlaybackChannel channel : channels) {
					BasicTrack track = new BasicTrack(channel.getName());
					track.setData(channel);
					section.addTrack(track);
				}
				synchronized (loadedSections) {
					if (!loadedSections.contains(section)) loadedSections.add(section);
				}
			}
		});
	}
	
	/**
	 * Load data of section. Create tracks for store in records.
	 * @param provider device which data will be loaded
	 * @return created section or null
	 * @throws DeviceException
	 */
	protected BasicSection loadSection(PlaybackProvider provider) throws DeviceException{
		BasicSection section = getLoadedSection(provider); 
		if (section == null){
			// Channels are fetched only on the first request for a provider. A DeviceException
			// from the provider reaches the caller. The result is still null when the provider has
			// no section in the current model.
			createTracks(provider, provider.getPlaybackChannels());
			section = getLoadedSection(provider); 
		}
		return section;
	}
	/**
	 * Add content records in whole track
	 * @param track
	 * @param records
	 */
	public void addRecords(final Track track,final List<ArchiveRecord> records) {
		// Runs later on the UI thread and the caller does not wait. The track must be a
		// BasicTrack.
		diagram.getDisplay().asyncExec(new Runnable() {
			public void run() {
				for (ArchiveRecord record : records) ((BasicTrack) track).addRecord(createBasicRecord(record));
			}
		});
	}
	
	/**
	 * Transform archive record to model representation
	 * @param record
	 * @return  diagram record 
	 */
	protected Record createBasicRecord(ArchiveRecord record) {
		Calendar startDate = Calendar.getInstance();
		Calendar endDate = Calendar.getInstance();
		startDate.setTimeInMillis(record.getStart());
		endDate.setTimeInMillis(record.getEnd());
		return new BasicRecord(startDate, endDate);		
	}	
	
	/**
	 * Render found result on track
	 * @param searchResult
	 */
	public void addLabel(final ArchiveSearchResult searchResult) {
		diagram.getDisplay().asyncExec(new Runnable() {
			public void run() {
				// May build the section's tracks first. Null means no section or channel, or a
				// load failure, and the label is dropped.
				BasicTrack track = getTrack(searchResult.getChannel());
				if (track == null) return;
				track.addLabel(createLabel(searchResult));			
			}
		});
	}

	/**
	 * Replaces the favorites on every track in every section. Only sections whose tracks are
	 * loaded have tracks to mark.
	 */
	public void renewFavorites(final Collection<FavoriteSearchResult> results) {
		diagram.getDisplay().asyncExec(new Runnable() {
			public void run() {
				synchronized (sections) {
					for (BasicSection section : sections) {
						for (Track track : section.getTracks()) {
							((BasicTrack)track).removeAllFavorites();
							addFavorites(section, (BasicTrack)track, results);
						}
					}
				}
			}
		});
	}
	
	/**
	 * Render favorites of the track's channel on track
	 * @param bSection section of the device
	 * @param bTrack track of the channel
	 * @param results favorites
	 */
	public void addFavorites(BasicSection bSection, BasicTrack bTrack, Collection<FavoriteSearchResult> results) {
		// With an empty collection the track keeps no favorites, because renewFavorites has
		// already cleared them.
		if(results.isEmpty()) return;
			DeviceRegistryEntry entry = Activator.getPlaybackProviderRegistry().getDeviceRegistryEntry((Device) bSection.getData());
			// Devices missing from the registry get no favorites.
			if (entry == null) return;
			int deviceId = entry.getId();
			int channelId = ((PlaybackChannel) bTrack.getData()).getId(); 
			for (FavoriteSearchResult fsr : results) {
				// Favorites are matched by registry ids, not by object identity.
				if (fsr.getDeviceId() == deviceId && fsr.getChannelId() == channelId) {
					bTrack.addFavorite(createLabel(fsr));
				}
			}
	}		
	
	/**
	 * Clear all labels of all tracks
	 */
	public void removeAllLabels() {
		throw new UnsupportedOperationException();
	}
	
	/**
	 * Gets track for channel
	 * @param channel
	 * @return track or null
	 */
	protected BasicTrack getTrack(PlaybackChannel channel){
		BasicSection section = null;
		try {
			section = loadSection((PlaybackProvider) channel.getDevice());
		} catch (DeviceException e) {
			logger.error("Can't load section content", e);
			return null;
		}
		if (section == null) return null;
		for (Track track : section.getTracks()){
			// Matched by reference, the same way createTracks stored the channel.
			if (track.getData() == channel) return (BasicTrack) track;
		}
		return null;
	}

		
	/**
	 * Transform search result to model representation
	 * @param searchResult
	 * @return diagram label
	 */
	protected BasicLabel createLabel(ArchiveSearchResult searchResult) {
		Calendar startDate = Calendar.getInstance();
		Calendar endDate = Calendar.getInstance();
		startDate.setTimeInMillis(searchResult.getTime());
		endDate.setTimeInMillis(searchResult.getEndTime());
		return new BasicLabel(startDate, endDate);		
	}
	
	protected BasicLabel createLabel(FavoriteSearchResult favoriteSearchResult) {
		Calendar startDate = Calendar.getInstance();
		Calendar endDate = Calendar.getInstance();
		startDate.setTimeInMillis(favoriteSearchResult.getTime());
		endDate.setTimeInMillis(favoriteSearchResult.getEndTime());
		return new BasicLabel(startDate, endDate);		
	}	
}
