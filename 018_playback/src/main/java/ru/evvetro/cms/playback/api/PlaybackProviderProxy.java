/*
 * Wraps a PlaybackProvider together with its device registry entry and forwards most calls
 * straight to it. On top of that it keeps a cached list of channel proxies, limited to the
 * channels the current access-control session may use. getPlaybackChannels builds the cache once,
 * getPlaybackChannelsSmart reconciles it with the provider's current channels, and a Disconnected
 * state notification drops it. Observer registration is forwarded to the wrapped provider, so this
 * proxy receives notifications by adding itself there, and dispose removes it again.
 */
package ru.evvetro.cms.playback.api;

import java.util.ArrayList;
import java.util.Calendar;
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
import ru.evvetro.cms.core.exceptions.base.RecordAbsentException;
import ru.evvetro.cms.core.interfaces.device.StateObserver;
import ru.evvetro.cms.core.interfaces.device.StateProvider;
import ru.evvetro.cms.core.interfaces.playback.ArchiveSearchModuleFactory;
import ru.evvetro.cms.core.interfaces.playback.PlaybackChannel;
import ru.evvetro.cms.core.interfaces.playback.PlaybackProvider;
import ru.evvetro.cms.playback.Activator;

public class PlaybackProviderProxy implements PlaybackProvider,
                                              StateObserver {
  private PlaybackProvider playbackProvider;
  private final DeviceRegistryEntry entry;
  /**
   * Null means the cache has not been built yet or was dropped on disconnect. Once built, callers
   * receive this same synchronized list, so later reconciliation changes what they hold.
   */
  private List<PlaybackChannel> cachedChannels;


  public PlaybackProviderProxy(PlaybackProvider playbackProvider,
                               DeviceRegistryEntry entry) {
    this.playbackProvider = playbackProvider;
    this.entry = entry;
  }


  @Override
  public void connect() throws DeviceException {
    playbackProvider.connect();
  }


  @Override
  public boolean ping() {
    return playbackProvider.ping();
  }


  @Override
  public boolean isPinging() {
    return playbackProvider.isPinging();
  }


  @Override
  public void disconnect() {
    playbackProvider.disconnect();
  }


  @Override
  public boolean isBusy() {
    return playbackProvider.isBusy();
  }


  @Override
  public DeviceState lock() {
    return playbackProvider.lock();
  }


  @Override
  public void free() {
    playbackProvider.free();
  }


  @Override
  public DeviceState synchronize() throws InterruptedException {
    return playbackProvider.synchronize();
  }


  @Override
  public void addStateObserver(StateObserver observer) {
    playbackProvider.addStateObserver(observer);
  }


  @Override
  public void removeStateObserver(StateObserver observer) {
    playbackProvider.removeStateObserver(observer);
  }


  @Override
  public void removeAllStateObservers() {
    playbackProvider.removeAllStateObservers();
  }


  @Override
  public DeviceState getState() {
    return playbackProvider.getState();
  }


  @Override
  public void setState(DeviceState state) {
    playbackProvider.setState(state);
  }


  @Override
  public void setState(DeviceState state, Object event) {
    playbackProvider.setState(state, event);
  }


  @Override
  public List<PlaybackChannel> getPlaybackChannels() throws DeviceException {
    if (cachedChannels != null) {
      return cachedChannels;
    }

    try {
      // The provider is connected only when synchronize reports a state other than Connected. A
      // DeviceException from connect propagates, but the finally block still runs.
      if (!(playbackProvider.synchronize() instanceof Connected)) {
        playbackProvider.connect();
      }

      // Each channel is wrapped with this proxy as its device, then channels the session may not
      // use are removed.
      List<PlaybackChannel> channels = playbackProvider.getPlaybackChannels();
      cachedChannels = Collections.synchronizedList(new LinkedList<PlaybackChannel>());
      for (PlaybackChannel c : channels) {
        cachedChannels.add(new PlaybackChannelProxy(c, this));
      }

      filterRestrictedChannels();

      return cachedChannels;
    } catch (InterruptedException e) {
      return Collections.emptyList();
    } finally {
      // Releases the provider on every exit path, including exceptions.
      playbackProvider.free();
    }
  }


  @Override
  public List<PlaybackChannel> getSelectedPlaybackChannels() {
    return playbackProvider.getSelectedPlaybackChannels();
  }


  @Override
  public ArchiveSearchModuleFactory[] getSearchModuleFactories() {
    return playbackProvider.getSearchModuleFactories();
  }


  @Override
  public boolean hasDayRecords(Calendar day) throws DeviceException {
    return playbackProvider.hasDayRecords(day);
  }


  @Override
  public long playForward(long startTimestamp, long endTimestamp)
                                                   throws RecordAbsentException,
                                                          DeviceException {
    return playbackProvider.playForward(startTimestamp, endTimestamp);
  }


  @Override
  public long playBackward(long startTimestamp, long endTimestamp)
                                                     throws RecordAbsentException,
                                                            DeviceException {
    return playbackProvider.playBackward(startTimestamp, endTimestamp);
  }


  @Override
  public void stop() throws DeviceException {
    playbackProvider.stop();
  }


  @Override
  public void setSpeed(double floatSpeed) {
    playbackProvider.setSpeed(floatSpeed);
  }


  @Override
  public double[] getAvaibleForwardSpeeds() {
    return playbackProvider.getAvaibleForwardSpeeds();
  }


  @Override
  public double[] getAvaibleBackwardSpeeds() {
    return playbackProvider.getAvaibleBackwardSpeeds();
  }

  
  /**
   * Synchronized on this proxy, while getPlaybackChannels is not. When no cache exists yet, it
   * simply delegates to the full build.
   */
  public synchronized List<PlaybackChannel> getPlaybackChannelsSmart()
                                                       throws DeviceException {
    if (cachedChannels == null) {
      return getPlaybackChannels();
    }

    try {
      if (!(playbackProvider.synchronize() instanceof Connected)) {
        playbackProvider.connect();
      }

      // The provider's list is copied so that matched channels can be removed without changing the
      // provider's own list.
      List<PlaybackChannel> channels = 
          new ArrayList<PlaybackChannel>(playbackProvider.getPlaybackChannels());
      Collection<PlaybackChannel> lostChannels = new ArrayList<PlaybackChannel>();

      // Suppose the cache holds proxies for A and B and the provider now returns B and C. A is
      // marked lost, B is matched and struck from the copy, and C remains, so the result keeps B's
      // existing proxy, adds one for C and drops A. Matching uses the origin channels' equals.
      for (PlaybackChannel channelProxy : cachedChannels) {
        // The cast holds because only this class adds elements to cachedChannels, and it always
        // adds PlaybackChannelProxy instances.
        if (!channels.contains(((PlaybackChannelProxy)channelProxy).getOriginChannel())) {
          lostChannels.add(channelProxy);
        } else {
          channels.remove(((PlaybackChannelProxy)channelProxy).getOriginChannel());
        }
      }

      if (!lostChannels.isEmpty()) {
        cachedChannels.removeAll(lostChannels);
      }

      if (!channels.isEmpty()) {
        for (PlaybackChannel c : channels) {
          cachedChannels.add(new PlaybackChannelProxy(c, this));
        }
      }

      // A channel filtered out earlier is absent from the cache, so it shows up as new, is
      // re-added above and is checked again here. Permission changes therefore take effect on each
      // refresh.
      filterRestrictedChannels();

      return cachedChannels;
    } catch (InterruptedException e) {
      return Collections.emptyList();
    } finally {
      playbackProvider.free();
    }

  }


  /**
   * Each channel is checked by plugin id, permission key, this device's registry entry id and the
   * channel id.
   */
  private void filterRestrictedChannels() {
    if (cachedChannels != null && !cachedChannels.isEmpty()) {
      AccessControlService acService = Activator.getAccessControlService();

      Iterator<PlaybackChannel> itr = cachedChannels.iterator();
      while (itr.hasNext()) {
        PlaybackChannel ch = itr.next();

        if (!acService.getCurrentSession().isAllowedOnChannel(
                                            "ru.evvetro.cms.playback",
                                            "ru.evvetro.cms.playback.deny.play.deny.search",
                                            entry.getId(),
                                            ch.getId())) {
          itr.remove();
        }
      }
    }
  }


  public PlaybackProvider getOriginDevice() {
    return this.playbackProvider;
  }


  public DeviceRegistryEntry getOriginRegistryEntry() {
    return entry;
  }


  /**
   * Only the wrapped provider is replaced; cachedChannels is left as it is.
   */
  public void setOriginDevice(PlaybackProvider device) {
    this.playbackProvider = device;
  }


  @Override
  public void notifyStateChanged(StateProvider source,
                                 DeviceState oldState,
                                 DeviceState newState,
                                 Object reason) {
    // Clearing before nulling also empties the list that earlier callers still hold. The next
    // request then rebuilds from scratch, since getPlaybackChannelsSmart delegates when the cache
    // is null.
    if (newState instanceof Disconnected && cachedChannels != null) {
      cachedChannels.clear();
      cachedChannels = null;
    }
  }


  @Override
  public void notifyBusy(StateProvider source) {
  }


  @Override
  public void notifyFree(StateProvider source) {
  }


  /**
   * The call goes through removeStateObserver and is forwarded to the provider currently wrapped.
   */
  public void dispose() {
    removeStateObserver(this);
  }
  
}
