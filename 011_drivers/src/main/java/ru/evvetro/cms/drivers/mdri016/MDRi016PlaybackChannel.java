/*
 * Plays back one archive channel of an MDRi016 device. Record lists come from the shared archive
 * unit, while video comes through a client of the channel's own, which the owner creates. The
 * expected order is connect(), which logs in, then start(), which sends the play request, launches
 * a daemon keep-alive thread and, for an added channel, reads one frame ahead. readFrame() hands
 * out that buffered frame before reading from the client. stop() expects start() to have run,
 * since it interrupts the keep-alive thread before disconnecting.
 */
package ru.evvetro.cms.drivers.mdri016;

import java.io.IOException;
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

public class MDRi016PlaybackChannel implements PlaybackChannel
{
	private final static Logger logger = LoggerFactory.getLogger(MDRi016.class);

	private final NadatelArchiveUnit archiveUnit;
	private final int channelId;
	private boolean isAdded;
	private MDRi016 owner;
	private NadatelClientExt client;
	/**
	 * Frame read ahead by start(); the next readFrame() returns it once and clears it.
	 */
	private Frame firstFrame;
	private String name;
	private Thread keepAliveThread;

	public MDRi016PlaybackChannel(MDRi016 owner, NadatelArchiveUnit archiveUnit, int channelId)
	{
		this.archiveUnit = archiveUnit;
		this.channelId = channelId;
		this.owner = owner;

		this.isAdded = false;
		this.client = owner.createNadatelClientExt();
		this.firstFrame = null;
	}

	@Override
	public Frame readFrame() throws ChannelReadException, ProtocolException, InterruptedException
	{
		// Client I/O, HTTP and protocol errors are printed and not rethrown, so the caller sees
		// null instead of an exception.
		try
		{
			if (firstFrame == null)
			{
				return client.readFrame();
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
		// Delegates to the archive unit, filtered by this channel's id.
		return archiveUnit.getRecords(channelId, startDate, endDate, forceUpdate);
	}

	@Override
	public void add()
	{
		// Only sets a flag, which start() checks to decide whether to read a first frame.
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

	public void connect() throws DeviceException
	{
		// Session value is 12340123 plus a random 0 to 1999 plus the channel id; for example
		// channel 3 with Math.random() giving 0.5 yields 12340123 + 1000 + 3 = 12341126.
		client.connect(channelId, 12340123 + (int) (Math.random() * 2000) + channelId);
		client.playbackLogin();
	}

	public void stop()
	{
		// Ends the keep-alive loop, and clears the buffered frame so a later readFrame() cannot
		// return a frame from the stopped session.
		keepAliveThread.interrupt();
		keepAliveThread = null;

		firstFrame = null;

		client.disconnect();
		client.clearQueue();
	}

	public void stopAll()
	{
		try
		{
			// Sends a PM_STOP search command with mask 0xFF; failures are only printed.
			client.searchImage(0, SearchImageRequest.Command.PM_STOP, false, false, 0xFFL);
		}
		catch (NadatelProtocolException e)
		{
			e.printStackTrace();
		}
		catch (HttpException e)
		{
			e.printStackTrace();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
	}

	public Frame start(long date, int mask) throws NadatelProtocolException, HttpException, IOException
	{
		firstFrame = null;

		// Channel 0 sends a search-image play from the date converted from milliseconds to seconds
		// (1500 ms gives 1); other channels use an RTSP play request and ignore date and mask.
		if (channelId == 0)
		{
			client.searchImage((int) (date / 1000), SearchImageRequest.Command.PM_PLAY, false, false, mask);
		}
		else
		{
			client.getRtspSender().playRequestPlayback();
		}

		keepAliveThread = new KeepAliveThread();
		keepAliveThread.setDaemon(true);
		keepAliveThread.start();

		// When the channel is not added, nothing is read and start() returns null.
		if (isAdded)
		{
			firstFrame = client.readFrame();
			firstFrame.setChannelId(channelId);
		}

		return firstFrame;
	}

	/**
	 * Calls keepAlive once a second until interrupted; the first HTTP, I/O or protocol error is
	 * printed and ends the thread, with no further keep-alives.
	 */
	private class KeepAliveThread extends Thread
	{
		@Override
		public void run()
		{
			try
			{
				while (!isInterrupted())
				{
					sleep(1000);
					client.keepAlive();
				}
			}
			catch (InterruptedException e)
			{

			}
			catch (HttpException e)
			{
				e.printStackTrace();
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
			catch (NadatelProtocolException e)
			{
				e.printStackTrace();
			}
		}
	}

	public void setName(String name)
	{
		this.name = name;
	}
}
