/*
 * Wraps a LiveChannel so that getDevice reports the owning LiveChannelsProviderProxy instead of
 * the underlying device. Every other call goes straight to the wrapped channel, except getName,
 * which supplies a default.
 */
package ru.evvetro.cms.liveview.api;

import ru.evvetro.cms.core.data.frame.Frame;
import ru.evvetro.cms.core.data.relay.Relay;
import ru.evvetro.cms.core.exceptions.ChannelReadException;
import ru.evvetro.cms.core.exceptions.ProtocolException;
import ru.evvetro.cms.core.interfaces.IAudioTrack;
import ru.evvetro.cms.core.interfaces.device.Device;
import ru.evvetro.cms.core.interfaces.live.LiveChannel;

public class LiveChannelProxy implements LiveChannel {

	private final LiveChannel channel;
	private final LiveChannelsProviderProxy proxy;
	
	public LiveChannelProxy(LiveChannel channel, LiveChannelsProviderProxy proxy) {
		this.channel = channel;
		this.proxy = proxy;
	}
	
	@Override
	public Frame readFrame() throws ChannelReadException, ProtocolException, InterruptedException {
		return channel.readFrame();
	}

	@Override
	public Device getDevice() {
		return proxy;
	}

	@Override
	public void turnOnAudio() {
		channel.turnOnAudio();
	}

	@Override
	public void turnOffAudio() {
		channel.turnOffAudio();
	}

	@Override
	public int getId() {
		return channel.getId();
	}

	@Override
	public String getName() {
		// An unnamed channel gets a one-based label from its id, so id 0 becomes "Channel 1" and
		// id 4 becomes "Channel 5".
		if (channel.getName() == null)
			return "Channel " + (getId()+1);
		return channel.getName();
	}

	@Override
	public Relay[] getRelays() {
		return channel.getRelays();
	}

	@Override
	public void add() {
		channel.add();
	}

	@Override
	public void remove() {
		channel.remove();
	}

	/**
	 * Exposes the wrapped channel, which the provider proxy compares with the device's current
	 * list to reconcile its cache.
	 */
	public LiveChannel getOriginChannel() {
		return channel;
	}

	@Override
	public void turnOnAudio(IAudioTrack track) {
		channel.turnOnAudio(track);
	}

}
