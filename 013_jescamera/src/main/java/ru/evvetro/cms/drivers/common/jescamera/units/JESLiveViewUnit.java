/*
 * Keeps the JES camera's live channels in step with their added flag. Processing starts a stream
 * for each added channel that is not yet started, and stops each started channel that is no longer
 * added. The constructor puts one channel in the list. An I/O or protocol failure during
 * processing stops every started channel before the exception is rethrown.
 */
package ru.evvetro.cms.drivers.common.jescamera.units;

import java.util.ArrayList;
import java.util.List;

import ru.evvetro.cms.core.api.pool.MemoryPool;
import ru.evvetro.cms.core.exceptions.DeviceIOException;
import ru.evvetro.cms.core.exceptions.ProtocolException;
import ru.evvetro.cms.drivers.common.jescamera.JESDevice;
import ru.evvetro.cms.drivers.common.jescamera.JESLiveChannel;
import ru.evvetro.cms.drivers.common.jescamera.protocolImpl.FrameStreamClient;
import ru.evvetro.cms.drivers.common.jescamera.protocolImpl.JESProtocolImpl;

public class JESLiveViewUnit {
	private final int CHANNELS_COUNT = 1;
	private final JESProtocolImpl protocolImpl;
	private final List<JESLiveChannel> channels;
	
	public JESLiveViewUnit(JESDevice device, JESProtocolImpl protocolImpl) {
		this.protocolImpl = protocolImpl;
		this.channels = new ArrayList<JESLiveChannel>(CHANNELS_COUNT);
		channels.add(new JESLiveChannel(device, protocolImpl));
	}
	
	public void initChannels() {
	}
	
	public List<JESLiveChannel> getChannels() {
		return channels;
	}
	
	public void proccesChannels() throws DeviceIOException, ProtocolException {
		try {
			for (JESLiveChannel channel: channels) {
				proccesChannel(channel);
			}
		} catch (DeviceIOException e) {
			// Channels started earlier in the same loop are stopped too, so a failure leaves no
			// channel running.
			stopAllChannels();
			throw e;
		} catch (ProtocolException e) {
			stopAllChannels();
			throw e;
		}
	}
	
	public void stopAllChannels() {
		for (JESLiveChannel channel: channels) {
			if (channel.isStarted()) {
				channel.stop();
			}
		}
	}

	private void proccesChannel(JESLiveChannel channel) throws DeviceIOException, ProtocolException {
		if (channel.isAdded() && !channel.isStarted()) {
			startChannel(channel);
		} else if (!channel.isAdded() && channel.isStarted()) {
			channel.stop();
		}
	}
	
	private void startChannel(JESLiveChannel channel) throws DeviceIOException, ProtocolException {
		// Opens the stream with 0 and the channel id, giving it two new memory pools sized 128 and
		// 8. The channel is marked started only after openStream returns, so a failed open leaves
		// it unstarted.
		FrameStreamClient client = protocolImpl.openStream(0, channel.getId(), new MemoryPool(128), new MemoryPool(8));
		channel.setClient(client);
		channel.setStarted();
	}

	public boolean hasAddedChannels() {
		for (JESLiveChannel channel: channels)
			if (channel.isAdded())
				return true;
		return false;
	}

	public boolean hasStartedChannels() {
		for (JESLiveChannel channel: channels)
			if (channel.isStarted())
				return true;
		return false;
	}

}
