/*
 * Wraps a device's PlaybackChannel and forwards reading, audio control, record lookup, add and
 * remove to it unchanged. It reports the owning PlaybackProviderProxy as its device, so a caller
 * that walks from channel to device stays on the proxy layer. It also supplies a default name when
 * the wrapped channel has none. getOriginChannel exposes the wrapped channel so that the provider
 * proxy can match its cached proxies against a fresh channel list.
 */
package ru.evvetro.cms.playback.api;

import java.util.Calendar;
import java.util.List;

import ru.evvetro.cms.core.data.archive.ArchiveRecord;
import ru.evvetro.cms.core.data.frame.Frame;
import ru.evvetro.cms.core.exceptions.ChannelReadException;
import ru.evvetro.cms.core.exceptions.DeviceException;
import ru.evvetro.cms.core.exceptions.ProtocolException;
import ru.evvetro.cms.core.interfaces.IAudioTrack;
import ru.evvetro.cms.core.interfaces.device.Device;
import ru.evvetro.cms.core.interfaces.playback.PlaybackChannel;

public class PlaybackChannelProxy implements PlaybackChannel {
  private final PlaybackProviderProxy playbackProviderProxy;
  private final PlaybackChannel playbackChannel;


  public PlaybackChannelProxy(PlaybackChannel playbackChannel,
                              PlaybackProviderProxy playbackProviderProxy) {
    this.playbackChannel = playbackChannel;
    this.playbackProviderProxy = playbackProviderProxy;
  }


  @Override
  public Frame readFrame() throws ChannelReadException, ProtocolException,
                                  InterruptedException {
    return playbackChannel.readFrame();
  }

  /**
   * Returns the provider proxy that created this wrapper, not the wrapped channel's own device.
   */
  @Override
  public Device getDevice() {
    return playbackProviderProxy;
  }


  @Override
  public void turnOnAudio() {
    playbackChannel.turnOnAudio();
  }


  @Override
  public void turnOffAudio() {
    playbackChannel.turnOffAudio();
  }


  @Override
  public int getId() {
    return playbackChannel.getId();
  }


  @Override
  public String getName() {
    // The fallback name is 1-based, so an id of 0 gives "Channel 1". The wrapped getName is called
    // again to return a non-null name.
    if (playbackChannel.getName() == null) {
      return "Channel " + (getId() + 1);
    } else {
      return playbackChannel.getName();
    }
  }


  @Override
  public List<ArchiveRecord> getRecords(Calendar startDate, Calendar endDate,
                                        boolean forceUpdate) throws DeviceException {
    return playbackChannel.getRecords(startDate, endDate, forceUpdate);
  }


  @Override
  public void add() {
    playbackChannel.add();
  }


  @Override
  public void remove() {
    playbackChannel.remove();
  }


  /**
   * Used by PlaybackProviderProxy.getPlaybackChannelsSmart to compare cached proxies with the
   * provider's current channels.
   */
  public PlaybackChannel getOriginChannel() {
    return playbackChannel;
  }


  @Override
  public void turnOnAudio(IAudioTrack track) {
    playbackChannel.turnOnAudio(track);
  }
}
