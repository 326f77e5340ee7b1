/*
 * Live channel for one device channel index that pulls frames from its own client and stamps each
 * frame with the local time of receipt. readFrame waits through socket timeouts until a frame
 * arrives or the thread is interrupted. On any other I/O failure it reconnects once, logs in,
 * requests live video again and resumes reading. The added, started and name values are plain
 * fields set by callers, and the audio methods do nothing.
 */
package ru.evvetro.cms.drivers.mdri016;

import java.io.IOException;
import java.net.SocketTimeoutException;

import org.apache.http.HttpException;

import ru.evvetro.cms.core.data.frame.Frame;
import ru.evvetro.cms.core.data.relay.Relay;
import ru.evvetro.cms.core.exceptions.ChannelReadException;
import ru.evvetro.cms.core.exceptions.DeviceException;
import ru.evvetro.cms.core.exceptions.ProtocolException;
import ru.evvetro.cms.core.interfaces.IAudioTrack;
import ru.evvetro.cms.core.interfaces.device.Device;
import ru.evvetro.cms.core.interfaces.live.LiveChannel;
import ru.evvetro.cms.drivers.common.nadatel.protocol.NadatelClient;
import ru.evvetro.cms.drivers.common.nadatel.protocol.exceptions.NadatelProtocolException;

public class MDRi016LiveChannel implements LiveChannel
{
	/**
	 * Channel index, reused as the target when the connection is rebuilt.
	 */
	private final int id;
	private final StaticLoginNadatelClient client;
	private final MDRi016 owner;
	private String name;
	private boolean isAdded;
	private boolean isStarted;


	public MDRi016LiveChannel(final int id, final StaticLoginNadatelClient client, final MDRi016 owner)
	{
		this.client = client;
		this.id = id;
		this.owner = owner;
	}

	@Override
	public Frame readFrame() throws ChannelReadException, ProtocolException
	{
		try
		{
			Frame frame = null;
			// Timeouts and null frames both keep the loop going, so a null is returned only after
			// an interrupt.
			while (!Thread.currentThread().isInterrupted())
			{
				try
				{
					frame = client.readFrame();
					if (frame != null)
					{
						// The date is the local clock at receipt, not a device timestamp.
						frame.setDate(System.currentTimeMillis());
						return frame;
					}
				}
				catch (SocketTimeoutException e)
				{}
			}

			return frame;
		}
		catch (IOException e)
		{
			// Thread.interrupted clears the flag, so it is set again before returning null so that
			// callers still see the interrupt.
			if (Thread.interrupted())
			{
				Thread.currentThread().interrupt();
				return null;
			}
			
			// The broken connection is closed before a new one is opened.
			client.disconnect();
			
			try 
			{
				// Reconnect order is connect, login, then live request. Any failure here or in the
				// recovered read ends in ChannelReadException wrapping the first IOException.
				client.connect(id, 123543);
				client.login();
				client.liveRequest();
				
				while (!Thread.currentThread().isInterrupted())
				{
					try
					{
						Frame recovered = client.readFrame();
						if (recovered != null)
						{
							recovered.setDate(System.currentTimeMillis());
							return recovered;
						}
					}
					catch (SocketTimeoutException e2)
					{}
				}
				return null;
				
			} catch (DeviceException e1) {				
				
				e1.printStackTrace();				
				
			} catch (HttpException e1) {
				
				e.printStackTrace();
				
			}
			catch (IOException | NadatelProtocolException e1)
			{
				e.printStackTrace();
			}
		
			
			throw new ChannelReadException(e);
		}
		catch (HttpException e)
		{
			throw new ChannelReadException(e);
		}
		catch (NadatelProtocolException e)
		{
			// Device protocol errors are mapped to the core ProtocolException.
			throw new ProtocolException(e);
		}
	}

	@Override
	public Device getDevice()
	{
		return owner;
	}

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
		return id;
	}

	@Override
	public String getName()
	{
		return this.name;
	}

	@Override
	public Relay[] getRelays()
	{
		return null;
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


	public void setName(String name)
	{
		this.name = name;
	}


	public NadatelClient getClient()
	{
		return client;
	}


	@Override
	public String toString()
	{
		return "MDRi016LiveChannel [id=" + id + ", client=" + client + ", owner=" + owner + ", name=" + name +
				"]";
	}

	public boolean isAdded()
	{
		return isAdded;
	}

	public boolean isStarted()
	{
		return isStarted;
	}

	public void setStarted(boolean isStarted)
	{
		this.isStarted = isStarted;
	}

	@Override
	public void turnOnAudio(IAudioTrack track)
	{
	}
}
