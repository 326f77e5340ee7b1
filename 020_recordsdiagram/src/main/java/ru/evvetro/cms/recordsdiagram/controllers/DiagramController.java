/*
 * Connects one records diagram to the playback, search, favorites and device-registry services. It
 * fills sections and tracks from device providers, loads archive records for the visible time
 * span, places search-result labels and favorites, and moves the playback position when the user
 * drags the marker. Building the model is delegated to a MainDiagramController created around the
 * same diagram and provider registry. Background expand threads and callbacks both touch the list
 * of expanded sections, so every access to it synchronizes on that list. The constructor
 * subscribes to search and registry events, setPlaybackState must be called before the marker
 * moves, and dispose undoes those subscriptions.
 */
package ru.evvetro.cms.recordsdiagram.controllers;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.ListIterator;

import org.eclipse.swt.widgets.Display;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ru.evvetro.cms.core.data.archive.ArchiveRecord;
import ru.evvetro.cms.core.data.archive.PlaybackStateControl;
import ru.evvetro.cms.core.data.persistence.DeviceRegistryEntry;
import ru.evvetro.cms.core.data.persistence.FavoriteSearchResult;
import ru.evvetro.cms.core.data.states.Connected;
import ru.evvetro.cms.core.exceptions.DeviceException;
import ru.evvetro.cms.core.exceptions.base.RecordAbsentException;
import ru.evvetro.cms.core.exceptions.service.favorite.FavoritesServiceException;
import ru.evvetro.cms.core.interfaces.playback.ArchiveSearchResult;
import ru.evvetro.cms.core.interfaces.playback.PlaybackChannel;
import ru.evvetro.cms.core.interfaces.playback.PlaybackProvider;
import ru.evvetro.cms.core.interfaces.playback.PlaybackStateListener;
import ru.evvetro.cms.core.interfaces.playback.SearchClient;
import ru.evvetro.cms.core.services.FavoritesService;
import ru.evvetro.cms.core.services.devicesregistry.DevicesRegistryListener;
import ru.evvetro.cms.playback.api.PlaybackProviderProxy;
import ru.evvetro.cms.playback.view.dialogs.RecordAbsentDialog;
import ru.evvetro.cms.recordsdiagram.Activator;
import ru.evvetro.cms.ui.calendar.MDCalendar;
import ru.evvetro.cms.ui.services.IRunnable;
import ru.evvetro.cms.ui.services.ProgressService;
import ru.evvetro.cms.widgets.recordsdiagram.DiagramEventListener;
import ru.evvetro.cms.widgets.recordsdiagram.RecordsDiagram;
import ru.evvetro.cms.widgets.recordsdiagram.SectionCallback;
import ru.evvetro.cms.widgets.recordsdiagram.SectionListener;
import ru.evvetro.cms.widgets.recordsdiagram.TimeSpan;
import ru.evvetro.cms.widgets.recordsdiagram.model.Section;
import ru.evvetro.cms.widgets.recordsdiagram.model.Track;
import ru.evvetro.cms.widgets.recordsdiagram.model.impl.BasicSection;
import ru.evvetro.cms.widgets.recordsdiagram.model.impl.BasicTrack;

/**
 * One single class to control one diagram which is filled with sections from
 * provider registry AND archive search results
 */
public class DiagramController implements DiagramEventListener, SectionListener, PlaybackStateListener, SearchClient,
        DevicesRegistryListener, FavoritesService.FavoritesListener {

    private static final Logger logger = LoggerFactory.getLogger(DiagramController.class);

    /**
     * Shared with the month calendar. It is attached as state observer to each expanded section's
     * provider and detached on collapse, reset and dispose.
     */
    private final DeviceConnectionListener deviceConnectionListener;

    /**
     * Sections whose channels are shown; afterScroll reloads records only for these. Guarded by
     * synchronizing on the list itself.
     */
    private final List<Section> expandedSections = new ArrayList<Section>();

    /**
     * Null until setPlaybackState runs. markerMoved calls go on it with no null check.
     */
    private PlaybackStateControl playbackState;
    private final RecordsDiagram diagram;
    /**
     * Optional month calendar kept in step with the diagram's start date; when null, there is
     * nothing to update.
     */
    private MDCalendar mdCalendar;

    private final MainDiagramController diagramController;

    public DiagramController(DeviceConnectionListener deviceConnectionListener, RecordsDiagram diagram) {
        Activator.getArchiveSearch().addSearchResultClient(this);
        Activator.getPlaybackProviderRegistry().addListener(this);

        this.diagramController = new MainDiagramController(diagram, Activator.getPlaybackProviderRegistry());
        this.deviceConnectionListener = deviceConnectionListener;
        this.diagram = diagram;
    }

    @Override
    public void beforeScroll(TimeSpan timeSpan) {

    }

    @Override
    public void afterScroll(TimeSpan timeSpan) {
        // Moves the calendar to the start of the new span before the records are reloaded.
        if (mdCalendar != null) {
            mdCalendar.setCalendar(timeSpan.getStartDate());
        }
        // Only tracks bound to a PlaybackChannel are refreshed, and the device update is not
        // forced. A DeviceException on one channel is printed, and the loop goes on with the next
        // channel.
        synchronized (expandedSections) {
            for (Section section : expandedSections) {
                for (Track track : section.getTracks()) {
                    if (track.getData() instanceof PlaybackChannel) {
                        PlaybackChannel channel = (PlaybackChannel) track
                                .getData();
                        try {
                            diagramController
                                    .addRecords(
                                            track,
                                            channel.getRecords(
                                                    timeSpan.getStartDate(),
                                                    timeSpan.getEndDate(),
                                                    false));

                        } catch (DeviceException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
    }

    @Override
    public void loadSectionContent(Section section, TimeSpan timeSpan,
                                   boolean forceUpdate) {
        // Starts empty so that, if the favorites service fails, tracks still get their records and
        // simply show no favorites.
        Collection<FavoriteSearchResult> favorites = Collections.emptyList();
        try {
            favorites = Activator.getFavoritesService().getAll();
        } catch (FavoritesServiceException e) {
            e.printStackTrace();
        }
        for (Track track : section.getTracks()) {
            // Every track in the section must carry a PlaybackChannel, because this cast is
            // unchecked, unlike the test in afterScroll.
            PlaybackChannel channel = (PlaybackChannel) track.getData();
            try {
                // Only the first channel sees the caller's forceUpdate. With three tracks and
                // forceUpdate true, the first getRecords call is forced and the other two are read
                // with false.
                List<ArchiveRecord> records = channel.getRecords(
                        timeSpan.getStartDate(), timeSpan.getEndDate(),
                        forceUpdate);
                forceUpdate = false;// update records only once
                diagramController.addRecords(track, records);
            } catch (DeviceException e) {
                e.printStackTrace();
            }
            // Favorites are applied even when reading records for this track failed.
            diagramController.addFavorites((BasicSection) section, (BasicTrack) track, favorites);
        }
    }

    @Override
    public void collapse(Section section) {
        // The section data must be the PlaybackProvider. Once the observer is removed, the
        // provider no longer reports connection changes to the calendar.
        PlaybackProvider playbackProvider = (PlaybackProvider) section
                .getData();
        playbackProvider.removeStateObserver(deviceConnectionListener);
        synchronized (expandedSections) {
            expandedSections.remove(section);
        }
    }

    @Override
    public void expand(final Section section, final SectionCallback callback,
                       TimeSpan timeSpan) {
        // Listing channels talks to the device, so the work runs on a new thread and the callback
        // is sent back through the default Display.
        new Thread() {

            @Override
            public void run() {
                PlaybackProvider playbackProvider = (PlaybackProvider) section
                        .getData();
                // If the provider is already connected, it is added directly, because no state
                // change will announce it to the observer.
                playbackProvider.addStateObserver(deviceConnectionListener);
                if (playbackProvider.getState() instanceof Connected) {
                    deviceConnectionListener.addConnected(playbackProvider);
                }
                List<Track> tracks = new ArrayList<Track>(
                        ((BasicSection) section).getTracks());
                try {
                    List<PlaybackChannel> pChannels = playbackProvider
                            .getPlaybackChannels();

                    // Tracks already bound to one of the provider's current channels are dropped
                    // from the copy. Tracks are rebuilt only if something else remains or the
                    // section had none. For tracks [A, B] and channels [A, B], nothing is left and
                    // no rebuild happens; for [A, X], the leftover X triggers a rebuild.
                    if (!tracks.isEmpty()) {
                        ListIterator<Track> it = tracks.listIterator();
                        while (it.hasNext()) {
                            Track track = it.next();
                            if (track.getData() instanceof PlaybackChannel
                                    && pChannels.contains(track.getData())) {
                                it.remove();
                            }

                        }
                        if (!tracks.isEmpty()) {
                            fillSectionWithChannels(playbackProvider, pChannels);
                        }
                    } else {
                        fillSectionWithChannels(playbackProvider, pChannels);
                    }
                    // Success is posted asynchronously. The error path uses syncExec and waits
                    // until the UI thread has run the callback.
                    Display.getDefault().asyncExec(new Runnable() {
                        @Override
                        public void run() {
                            callback.onSuccess();
                        }
                    });
                } catch (DeviceException e) {
                    Display.getDefault().syncExec(new Runnable() {

                        @Override
                        public void run() {
                            callback.onError("Device error");
                        }
                    });

                }
                // The section is recorded as expanded even after a device error, so it still takes
                // part in scroll reloads and cleanup.
                synchronized (expandedSections) {
                    expandedSections.add(section);
                }
            }
        }.start();

    }

    @Override
    public void reload(final Section section,
                       final SectionCallback callback, final TimeSpan timeSpan) {
        // Reload reads channels on a worker thread. Only a PlaybackProviderProxy is asked for
        // them.
        new Thread() {
            public void run() {
                PlaybackProvider playbackProvider = (PlaybackProvider) section
                        .getData();
                // Stays empty for providers that are not proxies, so the section is then filled
                // from an empty channel list.
                List<PlaybackChannel> playbackChannels = Collections.emptyList();
                if (playbackProvider instanceof PlaybackProviderProxy) {
                    PlaybackProviderProxy proxy = (PlaybackProviderProxy) playbackProvider;

                    try {
                        playbackChannels = proxy.getPlaybackChannelsSmart();

                    } catch (DeviceException e) {
                        logger.warn("Device is busy", e);
                        Display.getDefault().syncExec(new Runnable() {

                            @Override
                            public void run() {
                                callback.onError("Device error. Try again later");
                            }
                        });
                        // Returns before filling, so the section's existing tracks stay as they
                        // are after the error.
                        return;
                    }
                } else {
                    logger.warn("Are you missing proxy here?");
                }

                fillSectionWithChannels(playbackProvider, playbackChannels);
                Display.getDefault().syncExec(new Runnable() {

                    @Override
                    public void run() {
                        callback.onSuccess();
                    }
                });
            }
        }.start();

    }

    @Override
    public void markerMoved(final Calendar markerPosition) {
        ProgressService progressService = Activator.getProgressService();
        try {
            // Shows a busy cursor while the jump runs. A RecordAbsentException is wrapped so that
            // it crosses the IRunnable boundary, and it is unwrapped below to choose between the
            // dialog and a log entry.
            progressService.busyCursorWhile(new IRunnable() {

                @Override
                public void run() throws InvocationTargetException {
                    try {
                        playbackState.go(markerPosition.getTimeInMillis());
                    } catch (RecordAbsentException e) {
                        throw new InvocationTargetException(e);
                    }
                }
            });
        } catch (InterruptedException e) {
            logger.error("Error", e);
        } catch (InvocationTargetException e) {
            // A missing record at the marker time is shown to the user with the record-absent
            // dialog; any other failure is only logged.
            if (e.getCause() instanceof RecordAbsentException) {
                RecordAbsentDialog.show();
            } else {
                logger.error("Error", e);
            }
        }

    }

    public void setPlaybackState(PlaybackStateControl playbackState) {
        this.playbackState = playbackState;
        // Registers this controller for time and go notifications, which move the diagram marker.
        this.playbackState.addStateListener(this);
    }

    public void setMDCalendar(MDCalendar mdCalendar) {
        this.mdCalendar = mdCalendar;
    }

    /**
     * One Calendar is shared by all instances and reused for each marker update. notifyTimeChanged
     * writes it on whichever thread calls it, and notifyGo writes it on the diagram's display
     * thread.
     */
    private static final Calendar calendar = Calendar.getInstance();

    @Override
    public void notifyTimeChanged(PlaybackStateControl playbackState) {
        calendar.setTimeInMillis(playbackState.getTime());
        diagram.setMarkerPosition(calendar);
    }

    @Override
    public void notifyStateChanged(PlaybackStateControl playbackState,
                                   PlaybackStateControl.State newState) {

    }

    @Override
    public void notifyGo(PlaybackStateControl playbackState, final long time,
                         final long nextTime) {
        // The marker update is posted to the diagram's display, so this notification may arrive on
        // any thread.
        diagram.getDisplay().asyncExec(new Runnable() {

            @Override
            public void run() {
                calendar.setTimeInMillis(time);
                diagram.setMarkerPosition(calendar);
            }
        });

    }

    @Override
    public void notifySpeedChanged(PlaybackStateControl playbackState,
                                   double speed) {

    }

    @Override
    public void notifyAvaibleSpeeds(List<Double> avaibleSpeeds) {

    }

    @Override
    public void disconnect(Section section) {

    }

    @Override
    public void notify(ArchiveSearchResult searchResult) {
        // Each search result arriving from the archive search becomes a label on the diagram.
        diagramController.addLabel(searchResult);
    }

    @Override
    public void searchStart(List<PlaybackProvider> playbackProviders) {
        // Before any results arrive, a section is loaded for every provider taking part in the
        // search. A provider that fails is printed and skipped.
        for (PlaybackProvider playbackProvider : playbackProviders) {
            try {
                diagramController.loadSection(playbackProvider);
            } catch (DeviceException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void searchDone() {

    }

    /**
     * Overridable hook through which both expand and reload create tracks for a provider's
     * channels.
     */
    protected void fillSectionWithChannels(PlaybackProvider provider,
                                           List<PlaybackChannel> pChannels) {
        diagramController.createTracks(provider, pChannels);
    }

    /**
     * Detaches the connection listener from every expanded provider and forgets the expanded
     * sections. It then has MainDiagramController rebuild the model from the registry.
     */
    public void resetModel() {

        synchronized (expandedSections) {
            if (!expandedSections.isEmpty()) {
                for (Section section : expandedSections) {
                    if (section.getData() instanceof PlaybackProvider) {
                        PlaybackProvider pp = (PlaybackProvider) section
                                .getData();
                        pp.removeStateObserver(deviceConnectionListener);
                    }
                }
                expandedSections.clear();
            }
        }
        // Runs outside the lock, after the expanded list has already been emptied.
        diagramController.resetModel(Activator.getPlaybackProviderRegistry());
    }

    /**
     * Does the same detaching as resetModel, then removes the playback-state, archive-search and
     * registry subscriptions. The model itself is not rebuilt.
     */
    public void dispose() {

        synchronized (expandedSections) {
            if (!expandedSections.isEmpty()) {
                for (Section section : expandedSections) {
                    if (section.getData() instanceof PlaybackProvider) {
                        PlaybackProvider pp = (PlaybackProvider) section
                                .getData();
                        pp.removeStateObserver(deviceConnectionListener);
                    }
                }
                expandedSections.clear();
            }
        }

        if (playbackState != null) {
            playbackState.removeStateListener(this);
        }
        Activator.getArchiveSearch().removeSearchResultClient(this);
        Activator.getPlaybackProviderRegistry().removeListener(this);

    }

    @Override
    public void notifyAdd(DeviceRegistryEntry deviceRegistryEntry) {
        // Any device added, updated or deleted in the registry rebuilds the whole model and clears
        // the set of expanded sections.
        resetModel();
    }

    @Override
    public void notifyUpdate(DeviceRegistryEntry deviceEntry) {
        resetModel();
    }

    @Override
    public void notifyDelete(DeviceRegistryEntry deviceRegistryEntry) {
        resetModel();
    }

    @Override
    public void favoritesModified() {
        // Re-reads all favorites and lets MainDiagramController replace the ones shown. A service
        // error leaves the collection empty.
        Collection<FavoriteSearchResult> favorites = Collections.emptyList();
        try {
            favorites = Activator.getFavoritesService().getAll();
        } catch (FavoritesServiceException e) {
            e.printStackTrace();
        }
        diagramController.renewFavorites(favorites);
    }
}
