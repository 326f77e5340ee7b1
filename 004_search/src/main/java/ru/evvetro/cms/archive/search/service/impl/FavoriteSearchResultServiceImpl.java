/*
 * Maps in-memory archive search results to persisted favorite records and back. add, update,
 * remove and contains reduce a result to a key made of the device registry id, channel id, start
 * and end time, and three flags for whether DiOn, DoOn and MotionOn events are present, then store
 * or look up by that key through FavoritesService. getAll runs the other way: it resolves each
 * record's device and channel, connecting to the device if needed, and rebuilds a result with one
 * event per set flag. Listeners hear of adds and removes but not updates, and compare orders
 * results by the same key fields.
 */
package ru.evvetro.cms.archive.search.service.impl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ru.evvetro.cms.archive.search.service.FavoriteSearchResultService;
import ru.evvetro.cms.core.data.archive.events.DiOn;
import ru.evvetro.cms.core.data.archive.events.DoOn;
import ru.evvetro.cms.core.data.archive.events.Event;
import ru.evvetro.cms.core.data.archive.events.MotionOn;
import ru.evvetro.cms.core.data.persistence.DeviceRegistryEntry;
import ru.evvetro.cms.core.data.persistence.FavoriteSearchResult;
import ru.evvetro.cms.core.data.states.Connected;
import ru.evvetro.cms.core.data.states.DeviceState;
import ru.evvetro.cms.core.exceptions.CMSException;
import ru.evvetro.cms.core.exceptions.DeviceException;
import ru.evvetro.cms.core.exceptions.service.devicesregistry.CanNotGetDeviceException;
import ru.evvetro.cms.core.exceptions.service.favorite.FavoritesServiceException;
import ru.evvetro.cms.core.interfaces.device.Device;
import ru.evvetro.cms.core.interfaces.playback.ArchiveSearchResult;
import ru.evvetro.cms.core.interfaces.playback.PlaybackChannel;
import ru.evvetro.cms.core.interfaces.playback.PlaybackProvider;
import ru.evvetro.cms.core.services.DevicesRegistry;
import ru.evvetro.cms.core.services.FavoritesService;

public class FavoriteSearchResultServiceImpl implements FavoriteSearchResultService {
    private static final Logger logger = LoggerFactory.getLogger(FavoriteSearchResultServiceImpl.class);

    private final FavoritesService favoritesService;

    private final DevicesRegistry devicesRegistry;

    /**
     * A HashSet, so registering the same listener twice keeps one entry, and notification order is
     * unspecified.
     */
    private final Set<ModificationListener> listeners = new HashSet<>();

    public FavoriteSearchResultServiceImpl(FavoritesService favoritesService, DevicesRegistry devicesRegistry) {
        this.favoritesService = favoritesService;
        this.devicesRegistry = devicesRegistry;
    }

    @Override
    public void add(ArchiveSearchResult searchResult) throws FavoritesServiceException {
        // The record stores the registry entry id, not the device object, so a favorite can be
        // resolved again later through the registry.
        DeviceRegistryEntry deviceRegistryEntry = devicesRegistry.getDeviceRegistryEntry(searchResult.getChannel().getDevice());

        boolean Di = false;
        boolean Do = false;
        boolean Motion = false;

        // Only the presence of each event type is kept: counts and other event types are dropped.
        // For example, events [DiOn, DiOn, MotionOn] give Di=true, Do=false, Motion=true.
        for (Event ev : searchResult.getEvents()) {
            if (ev instanceof DiOn) {
                Di = true;
            } else if (ev instanceof DoOn) {
                Do = true;
            } else if (ev instanceof MotionOn) {
                Motion = true;
            }
        }

        FavoriteSearchResult fsr = new FavoriteSearchResult(deviceRegistryEntry.getId(),
                searchResult.getChannel().getId(), searchResult.getTime(),
                searchResult.getEndTime(), Di, Do, Motion, searchResult.getThumbByteArray());
        // Listeners run only after the store succeeds. A listener exception here is not caught, so
        // it stops the remaining listeners and reaches the caller.
        favoritesService.add(fsr);

        for (ModificationListener l : listeners) {
            l.favoriteAdded(searchResult);
        }
    }

    @Override
    public void update(ArchiveSearchResult searchResult) throws FavoritesServiceException {
        // Builds the same lookup key as add, so only a record stored from an equivalent result is
        // found.
        DeviceRegistryEntry deviceRegistryEntry = devicesRegistry.getDeviceRegistryEntry(searchResult.getChannel().getDevice());

        boolean Di = false;
        boolean Do = false;
        boolean Motion = false;

        for (Event ev : searchResult.getEvents()) {
            if (ev instanceof DiOn) {
                Di = true;
            } else if (ev instanceof DoOn) {
                Do = true;
            } else if (ev instanceof MotionOn) {
                Motion = true;
            }
        }

        // The record is found by the full key, so the thumbnail is the only field update can
        // change.
        FavoriteSearchResult fsr = favoritesService.find(deviceRegistryEntry.getId(),
                searchResult.getChannel().getId(), searchResult.getTime(),
                searchResult.getEndTime(), Di, Do, Motion);

        if (fsr != null) {
            fsr.setPicture(searchResult.getThumbByteArray());
            favoritesService.update(fsr);
        } else {
            // Unlike remove, a missing record is an error here, and no listener is notified in
            // either branch.
            throw new FavoritesServiceException("Cannot find appropriate favorite entry. Nothing to update");
        }
    }

    @Override
    public void remove(ArchiveSearchResult searchResult) throws FavoritesServiceException {
        DeviceRegistryEntry deviceRegistryEntry = devicesRegistry.getDeviceRegistryEntry(searchResult.getChannel().getDevice());

        boolean Di = false;
        boolean Do = false;
        boolean Motion = false;

        for (Event ev : searchResult.getEvents()) {
            if (ev instanceof DiOn) {
                Di = true;
            } else if (ev instanceof DoOn) {
                Do = true;
            } else if (ev instanceof MotionOn) {
                Motion = true;
            }
        }

        // The same key lookup; a missing record is only logged as a warning and nothing is thrown.
        FavoriteSearchResult fsr = favoritesService.find(deviceRegistryEntry.getId(),
                searchResult.getChannel().getId(), searchResult.getTime(),
                searchResult.getEndTime(), Di, Do, Motion);

        if (fsr != null) {
            favoritesService.remove(fsr);
            // Each listener call is guarded, so one failing listener does not stop the others from
            // being told.
            for (ModificationListener l : listeners) {
                try {
                    l.favoriteRemoved(searchResult);
                } catch (Exception e) {
                    logger.error("Error while removing favorites", e);
                }
            }
        } else {
            logger.warn("Cannot find appropriate favorite search result");
        }
    }

    @Override
    public Collection<ArchiveSearchResult> getAll() throws FavoritesServiceException {
        try {
            Collection<FavoriteSearchResult> all = favoritesService.getAll();
            Collection<DeviceRegistryEntry> entries = devicesRegistry.getAll();

            // Per-call cache of channel lists keyed by device id, so each device is contacted at
            // most once per getAll. A device that failed is cached as an empty list, and its later
            // favorites are skipped without a retry.
            Map<Integer, List<PlaybackChannel>> devicesWithChannels = new HashMap<>();

            // A HashSet drops results that are equal by ArchiveSearchResult's equals and hashCode,
            // and it does not keep storage order.
            Collection<ArchiveSearchResult> res = new HashSet<>();
            for (FavoriteSearchResult fsr : all) {
                // Registry entries are fetched once above and scanned linearly for each favorite.
                Device device = getDeviceById(fsr.getDeviceId(), entries);

                if (device == null) {
                    logger.warn("Cannot find device for the specified favorite search result. DeviceId: {}", fsr.getDeviceId());
                    continue;
                }

                // Skipped records are only logged and stay in storage.
                if (!(device instanceof PlaybackProvider)) {
                    logger.warn("Incompatible device type. Playback provider expected. DeviceId: {}", fsr.getDeviceId());
                    continue;
                }

                PlaybackProvider playbackProvider = (PlaybackProvider) device;
                PlaybackChannel channel = null;
                // The first favorite of a device goes through getChannel, which fills the cache;
                // later favorites of that device scan the cached list instead.
                if (!devicesWithChannels.containsKey(fsr.getDeviceId())) {
                    channel = getChannel(playbackProvider, devicesWithChannels, fsr.getDeviceId(), fsr.getChannelId());
                } else {
                    List<PlaybackChannel> list = devicesWithChannels.get(fsr.getDeviceId());
                    for (PlaybackChannel ch : list) {
                        if (ch.getId() == fsr.getChannelId()) {
                            channel = ch;
                            break;
                        }
                    }
                }

                if (channel == null) {
                    logger.warn("Cannot fetch playback channel from device. DeviceId: {}, channelId: {}", fsr.getDeviceId(), fsr.getChannelId());
                    continue;
                }

                // The events are rebuilt from the stored flags by getEvents, so the result holds
                // at most one event of each flagged type.
                ArchiveSearchResult asr = new ArchiveSearchResult(fsr.getChannelId(), fsr.getTime(),
                        fsr.getEndTime(), null, null, getEvents(fsr));

                asr.setChannel(channel);

                // A null picture leaves the thumbnail unset rather than overwriting it.
                if (fsr.getPicture() != null) {
                    asr.setThumbByteArray(fsr.getPicture());
                }

                res.add(asr);
            }

            return res;

        } catch (CMSException ex) {
            // A CMSException from either the favorites service or the registry is wrapped in the
            // single declared exception type.
            throw new FavoritesServiceException(ex);
        }
    }

    @Override
    public boolean contains(ArchiveSearchResult searchResult) throws FavoritesServiceException {
        // Returns true exactly when a stored record matches the same key that add would build.
        DeviceRegistryEntry deviceRegistryEntry = devicesRegistry.getDeviceRegistryEntry(searchResult.getChannel().getDevice());

        boolean Di = false;
        boolean Do = false;
        boolean Motion = false;

        for (Event ev : searchResult.getEvents()) {
            if (ev instanceof DiOn) {
                Di = true;
            } else if (ev instanceof DoOn) {
                Do = true;
            } else if (ev instanceof MotionOn) {
                Motion = true;
            }
        }

        FavoriteSearchResult fsr = favoritesService.find(deviceRegistryEntry.getId(),
                searchResult.getChannel().getId(), searchResult.getTime(),
                searchResult.getEndTime(), Di, Do, Motion);

        if (fsr != null) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void dispose() {
        listeners.clear();
    }

    @Override
    public void addModificationListener(ModificationListener listener) {
        listeners.add(listener);
    }

    @Override
    public void removeModificationListener(ModificationListener listener) {
        listeners.remove(listener);
    }

    /**
     * Orders first by channel id, then device registry id, then start time, then end time, then
     * the Di, Do and Motion flags, with false before true. Example: for the same channel, device
     * and times, o1 with only MotionOn and o2 with only DiOn differ on Di, so
     * Boolean.compare(false, true) gives -1 and o1 comes first.
     */
    @Override
    public int compare(ArchiveSearchResult o1, ArchiveSearchResult o2) {
        if (o1 == o2) {
            return 0;
        }
        if (o1.getChannel().getId() == o2.getChannel().getId()) {
            // Registry lookups happen only when channel ids match, so most pairs cost no registry
            // call.
            DeviceRegistryEntry deviceo1 = devicesRegistry.getDeviceRegistryEntry(o1.getChannel().getDevice());
            DeviceRegistryEntry deviceo2 = devicesRegistry.getDeviceRegistryEntry(o2.getChannel().getDevice());
            if (deviceo1.getId() == deviceo2.getId()) {
                if (compareValues(o1.getTime(), o2.getTime()) == 0 && compareValues(o1.getEndTime(), o2.getEndTime()) == 0) {
                    boolean Dio1 = false;
                    boolean Doo1 = false;
                    boolean Motiono1 = false;

                    for (Event ev : o1.getEvents()) {
                        if (ev instanceof DiOn) {
                            Dio1 = true;
                        } else if (ev instanceof DoOn) {
                            Doo1 = true;
                        } else if (ev instanceof MotionOn) {
                            Motiono1 = true;
                        }
                    }

                    boolean Dio2 = false;
                    boolean Doo2 = false;
                    boolean Motiono2 = false;

                    for (Event ev : o2.getEvents()) {
                        if (ev instanceof DiOn) {
                            Dio2 = true;
                        } else if (ev instanceof DoOn) {
                            Doo2 = true;
                        } else if (ev instanceof MotionOn) {
                            Motiono2 = true;
                        }
                    }

                    if (Dio1 == Dio2 && Doo1 == Doo2 && Motiono1 == Motiono2) {
                        return 0;
                    }
                    if (Dio1 != Dio2) {
                        return Boolean.compare(Dio1, Dio2);
                    }
                    if (Doo1 != Doo2) {
                        return Boolean.compare(Doo1, Doo2);
                    }
                    return Boolean.compare(Motiono1, Motiono2);
                }
                // Reached when the start or end times differ: start time decides first, and end
                // time breaks a tie.
                int timeRes = compareValues(o1.getTime(), o2.getTime());
                return timeRes != 0 ? timeRes : compareValues(o1.getEndTime(), o2.getEndTime());
            }
            return compareValues(deviceo1.getId(), deviceo2.getId());
        }
        return compareValues(o1.getChannel().getId(), o2.getChannel().getId());
    }

    /**
     * Calls compareTo on the first argument, so that value must be non-null.
     */
    private static <T extends Comparable<? super T>> int compareValues(T a, T b) {
        return a.compareTo(b);
    }

    /**
     * Linear search by registry id; returns null when no entry matches, which makes getAll skip
     * the favorite.
     */
    private Device getDeviceById(int id, Collection<DeviceRegistryEntry> entries) throws CanNotGetDeviceException {
        boolean find = false;
        DeviceRegistryEntry res = null;
        for (DeviceRegistryEntry entry : entries) {
            if (entry.getId() == id) {
                res = entry;
                find = true;
                break;
            }
        }

        if (find) {
            return devicesRegistry.getDevice(res);
        } else {
            return null;
        }
    }

    /**
     * Fetches and caches the provider's whole channel list, then returns the channel with the
     * requested id, or null. On an interrupt, the device is cached as empty and null is returned,
     * so it is not retried in the same getAll.
     */
    private PlaybackChannel getChannel(PlaybackProvider provider, Map<Integer, List<PlaybackChannel>> devicesWithChannels, int deviceId, int channelId) {
        DeviceState state = null;
        try {
            state = provider.synchronize();
        } catch (InterruptedException ex) {
            logger.warn("Cannot get playback provider state", ex);
            List<PlaybackChannel> l = Collections.emptyList();
            devicesWithChannels.put(deviceId, l);
            return null;
        }
        try {
            if (!(state instanceof Connected)) {
                // Connects only when synchronize did not report a Connected state.
                provider.connect();
            }

            List<PlaybackChannel> l = provider.getPlaybackChannels();
            // Cached before the id search, so other favorites of this device reuse the list even
            // when this channel id is absent.
            devicesWithChannels.put(deviceId, l);

            for (PlaybackChannel ch : l) {
                if (ch.getId() == channelId) {
                    return ch;
                }
            }
        } catch (DeviceException ex) {
            logger.warn("Cannot get channels of playback provider", ex);
            List<PlaybackChannel> l = Collections.emptyList();
            devicesWithChannels.put(deviceId, l);
        } finally {
            // free runs after synchronize succeeded on every later path, including connect or
            // channel-listing failures.
            provider.free();
        }
        return null;
    }

    /**
     * Events are added in the order Di, Do, Motion; a record with no flag set gets an immutable
     * empty list.
     */
    private List<Event> getEvents(FavoriteSearchResult result) {
        if (result.isDi() || result.isDo() || result.isMotion()) {
            List<Event> events = new ArrayList<Event>();
            if (result.isDi()) {
                events.add(new DiOn());
            }
            if (result.isDo()) {
                events.add(new DoOn());
            }
            if (result.isMotion()) {
                events.add(new MotionOn());
            }
            return events;
        } else {
            return Collections.emptyList();
        }
    }
}
