/*
 * Keeps the channels' live connections in step with their added flags. processLiveChannels starts
 * each added channel that isn't started and stops each started one that is no longer added, then
 * starts one keep-alive thread once any channel is added. The passes, the keep-alive rounds and
 * disconnect's stops all lock the unit, so a keep-alive never overlaps a start or a stop.
 * disconnect stops every started channel and ends the thread by clearing the field and
 * interrupting it.
 */
package ru.evvetro.cms.drivers.mdri016.units;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpException;

import ru.evvetro.cms.core.exceptions.DeviceException;
import ru.evvetro.cms.drivers.common.nadatel.protocol.NadatelClient;
import ru.evvetro.cms.drivers.common.nadatel.protocol.exceptions.NadatelProtocolException;
import ru.evvetro.cms.drivers.mdri016.MDRi016;
import ru.evvetro.cms.drivers.mdri016.MDRi016LiveChannel;
import ru.evvetro.cms.drivers.mdri016.StaticLoginNadatelClient;

/**
 * The 16 live channels of an MDR-i016: a started channel has its own RTSP connection (login, live request,
 * then interleaved RTP) and gets a keep-alive every 2.2 s; its reply is read along with the frames.
 */
public class NadatelLiveViewUnit {

	private static final int CHANNELS_COUNT = 16;
	private static final long KEEP_ALIVE_PERIOD = 2200;

	private final String login;
	private final String password;
	/**
	 * One channel per id 0-15 in id order, so the list index equals the id; each channel owns its
	 * client.
	 */
	private final List<MDRi016LiveChannel> channels = new ArrayList<MDRi016LiveChannel>(CHANNELS_COUNT);
	/**
	 * Set while keep-alives run; the thread keeps going only while this field refers to it.
	 */
	private Thread keepAliveThread;

	public NadatelLiveViewUnit(MDRi016 owner, String host, int port, String login, String password) {
		this.login = login;
		this.password = password;
		for (int id = 0; id < CHANNELS_COUNT; id++) {
			channels.add(new MDRi016LiveChannel(id, new StaticLoginNadatelClient(host, port, login, password), owner));
		}
	}

	public void initChannels() {
	}

	public List<MDRi016LiveChannel> getChannels() {
		return channels;
	}

	/**
	 * The array is indexed by channel id and needs at least 16 names, else
	 * ArrayIndexOutOfBoundsException.
	 */
	public void setChannelNames(String[] channelNames) {
		for (MDRi016LiveChannel channel : channels) {
			channel.setName(channelNames[channel.getId()]);
		}
	}

	public synchronized void processLiveChannels() throws DeviceException {
		try {
			for (MDRi016LiveChannel channel : channels) {
				if (channel.isAdded() && !channel.isStarted()) {
					startChannel(channel);
				} else if (!channel.isAdded() && channel.isStarted()) {
					stopChannel(channel);
				}
			}
		} catch (DeviceException e) {
			// Stops every started channel and ends the keep-alive thread before the exception goes
			// on. Calling disconnect here, with this monitor held, works because Java monitors are
			// reentrant.
			disconnect();
			throw e;
		}
		// Started only after a pass with no failure; removing all channels later does not end it,
		// only disconnect does.
		if (keepAliveThread == null && hasAddedChannels()) {
			keepAliveThread = new KeepAliveThread();
			keepAliveThread.start();
		}
	}

	private void startChannel(MDRi016LiveChannel channel) throws DeviceException {
		NadatelClient client = channel.getClient();
		// Errors from connect and login pass on unchanged; only the live request's errors are
		// wrapped, after closing the client.
		client.connect(channel.getId());
		client.login(login, password);
		try {
			client.liveRequest();
		} catch (HttpException | IOException | NadatelProtocolException e) {
			client.disconnect();
			throw new DeviceException(e);
		}
		// Marked started only after the live request succeeds, so a failed channel is tried again
		// on the next pass.
		channel.setStarted(true);
	}

	private void stopChannel(MDRi016LiveChannel channel) {
		channel.getClient().disconnect();
		channel.setStarted(false);
	}

	/**
	 * The field is cleared under the lock, and the interrupt comes after. A keep-alive round
	 * waiting for the lock then finds no started channel and ends at its loop check.
	 */
	public void disconnect() {
		Thread thread;
		synchronized (this) {
			thread = keepAliveThread;
			keepAliveThread = null;
			for (MDRi016LiveChannel channel : channels) {
				if (channel.isStarted()) {
					stopChannel(channel);
				}
			}
		}
		if (thread != null) {
			thread.interrupt();
		}
	}

	public boolean hasAddedChannels() {
		for (MDRi016LiveChannel channel : channels) {
			if (channel.isAdded()) {
				return true;
			}
		}
		return false;
	}

	private class KeepAliveThread extends Thread {

		/**
		 * Daemon, so the thread does not keep the JVM running.
		 */
		KeepAliveThread() {
			setDaemon(true);
			setName("MDR-i016 live keep-alive");
		}

		@Override
		public void run() {
			try {
				// Ends once disconnect has cleared or replaced the field, or when an interrupt
				// hits the sleep.
				while (keepAliveThread == this) {
					sleep(KEEP_ALIVE_PERIOD);
					synchronized (NadatelLiveViewUnit.this) {
						for (MDRi016LiveChannel channel : channels) {
							if (channel.isStarted()) {
								channel.getClient().keepAliveRequest();
							}
						}
					}
				}
			} catch (InterruptedException e) {
				// stopped
			}
		}
	}
}
