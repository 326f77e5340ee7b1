/*
 * Playback channel whose session is driven from outside. connect opens the channel with a
 * caller-given session id, logs in and sends a play request. start sends a search-image command
 * for a date, and keep-alive is left to the caller through keepAlivePlayback, which wraps client
 * errors in DeviceException. A frame read ahead with readFirstFrame is returned by the next
 * readFrame, after which frames come from the client. stop only turns off the client's playback
 * state, and disconnect closes the connection.
 */
package ru.evvetro.cms.drivers.mdri016;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.Calendar;
import java.util.List;

import org.apache.http.HttpException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ru.evvetro.cms.core.data.archive.ArchiveRecord;
import ru.evvetro.cms.core.data.frame.Frame;
import ru.evvetro.cms.core.exceptions.ChannelReadException;
import ru.evvetro.cms.core.exceptions.DeviceException;
import ru.evvetro.cms.core.exceptions.ProtocolException;
import ru.evvetro.cms.core.interfaces.IAudioTrack;
import ru.evvetro.cms.core.interfaces.device.Device;
import ru.evvetro.cms.core.interfaces.playback.PlaybackChannel;
import ru.evvetro.cms.drivers.common.nadatel.protocol.exceptions.NadatelProtocolException;
import ru.evvetro.cms.drivers.common.nadatel.protocol.requests.SearchImageRequest;
import ru.evvetro.cms.drivers.mdri016.units.NadatelArchiveUnit;

public class MDRi016PlaybackChannelEx implements PlaybackChannel
{
	private final static Logger logger = LoggerFactory.getLogger(MDRi016.class);

	private final NadatelArchiveUnit archiveUnit;
	private final int channelId;
	private boolean isAdded;
	private MDRi016 owner;
	private NadatelClientExt client;
	private Frame firstFrame;
	private String name;

	public MDRi016PlaybackChannelEx(MDRi016 owner, NadatelArchiveUnit archiveUnit, int channelId)
	{
		this.archiveUnit = archiveUnit;
		this.channelId = channelId;
		this.owner = owner;

		this.isAdded = false;
		this.client = owner.createNadatelClientExt();
		this.firstFrame = null;
	}

	public Frame readFirstFrame() throws IOException, HttpException, NadatelProtocolException
	{
		// The frame is tagged with this channel id only when non-null, and it stays buffered for
		// the next readFrame.
		firstFrame = client.readFrame();
		if (firstFrame != null)
		{
			firstFrame.setChannelId(getId());
		}

		return firstFrame;
	}

	@Override
	public Frame readFrame() throws ChannelReadException, ProtocolException, InterruptedException
	{
		try
		{
			if (firstFrame == null)
			{
				Frame frame = null;
				// Socket timeouts and null frames are retried until a frame arrives or the thread
				// is interrupted.
				while (frame == null && !Thread.currentThread().isInterrupted())
				{
					try
					{
						frame = client.readFrame();
					}
					catch (SocketTimeoutException e)
					{

					}
				}

				// An interrupt is reported as InterruptedException rather than a null frame.
				// isInterrupted leaves the flag set.
				if (Thread.currentThread().isInterrupted())
				{
					throw new InterruptedException();
				}

				// Every frame read here is stamped with this channel id.
				frame.setChannelId(getId());
				return frame;
			}
			else
			{
				final Frame tmp = firstFrame;
				firstFrame = null;
				return tmp;
			}
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		catch (HttpException e)
		{
			e.printStackTrace();
		}
		catch (NadatelProtocolException e)
		{
			e.printStackTrace();
		}

		// I/O, HTTP and protocol errors are printed, and null is returned.
		return null;
	}

	@Override
	public Device getDevice()
	{
		return owner;
	}

	@Override
	public void turnOnAudio()
	{

	}

	@Override
	public void turnOffAudio()
	{

	}

	@Override
	public int getId()
	{
		return channelId;
	}

	@Override
	public String getName()
	{
		return this.name;
	}

	@Override
	public void turnOnAudio(IAudioTrack track)
	{

	}

	@Override
	public List<ArchiveRecord> getRecords(Calendar startDate, Calendar endDate, boolean forceUpdate) throws DeviceException
	{
		return archiveUnit.getRecords(channelId, startDate, endDate, forceUpdate);
	}

	@Override
	public void add()
	{
		isAdded = true;
	}

	@Override
	public void remove()
	{
		isAdded = false;
	}

	@Override
	public boolean isAdded()
	{
		return isAdded;
	}

	public void connect(int sessionId) throws DeviceException
	{
		// Order is connect with the session id, login, then play request.
		client.connect(getId(), sessionId);
		client.playbackLogin();
		client.playRequest();
	}


	public void stop()
	{
		// The connection stays open, so a later setPlaybackState(true) can resume without a new
		// connect.
		client.setPlaybackState(false);
		firstFrame = null;
	}

	public void stopAll() throws NadatelProtocolException, HttpException, IOException
	{
		client.searchImage(0, SearchImageRequest.Command.PM_STOP, false, false, 0xFFL);
	}

	public Frame start(SearchImageRequest.Command cmd, long date, int mask) throws NadatelProtocolException, HttpException, IOException
	{
		firstFrame = null;

		// Milliseconds are truncated to seconds, for example 90500 becomes 90. The command is
		// chosen by the caller.
		client.searchImage((int) (date / 1000), cmd, false, false, mask);

		// firstFrame was just cleared, so this returns null, and readFirstFrame fetches the first
		// frame.
		return firstFrame;

	}

	public void setName(String name)
	{
		this.name = name;
	}

	public void keepAlivePlayback() throws DeviceException
	{
		// All three client failure types are wrapped in DeviceException.
		try {
			client.keepAlivePlayback();
		} catch (HttpException e) {
			throw new DeviceException(e);
		} catch (IOException e) {
			throw new DeviceException(e);
		} catch (NadatelProtocolException e) {
			throw new DeviceException(e);
		}
	}

	public void setPlaybackState(boolean isPlayback)
	{
		client.setPlaybackState(isPlayback);
	}

	public void disconnect() {
		client.disconnect();		
	}
}
