/*
 * Device driver that exposes one recorder's live and playback channels, reached at a host and
 * port. Each public request wraps its work in a task object and passes it to the matching method
 * of the current device state. Results the task produces come back through a field or a task
 * member, which is read after the state call returns. The live-view, archive and playback units
 * are built once in the constructor from the same credentials. The channel names gathered during
 * connect are given to both the live and playback units.
 */
package ru.evvetro.cms.drivers.mdri016;

import java.util.Calendar;
import java.util.List;

import ru.evvetro.cms.core.api.icmp.ICMP;
import ru.evvetro.cms.core.api.interfaces.ConnectionTask;
import ru.evvetro.cms.core.api.interfaces.DeviceRequestTask;
import ru.evvetro.cms.core.api.interfaces.PlaybackTask;
import ru.evvetro.cms.core.api.state.AbstractDeviceState;
import ru.evvetro.cms.core.api.state.AbstractDeviceStateFactory;
import ru.evvetro.cms.core.api.state.AbstractStateProvider;
import ru.evvetro.cms.core.exceptions.DeviceException;
import ru.evvetro.cms.core.exceptions.base.RecordAbsentException;
import ru.evvetro.cms.core.interfaces.live.LiveChannel;
import ru.evvetro.cms.core.interfaces.live.LiveChannelsProvider;
import ru.evvetro.cms.core.interfaces.playback.ArchiveSearchModuleFactory;
import ru.evvetro.cms.core.interfaces.playback.PlaybackChannel;
import ru.evvetro.cms.core.interfaces.playback.PlaybackProvider;
import ru.evvetro.cms.drivers.common.nadatel.protocol.NadatelClient;
import ru.evvetro.cms.drivers.mdri016.states.MDRi016StateFactory;
import ru.evvetro.cms.drivers.mdri016.units.NadatelArchiveUnit;
import ru.evvetro.cms.drivers.mdri016.units.NadatelLiveViewUnit;
import ru.evvetro.cms.drivers.mdri016.units.NadatelPlaybackUnitEx;

public class MDRi016 extends AbstractStateProvider implements LiveChannelsProvider, PlaybackProvider
{
	private final AbstractDeviceStateFactory stateFactory;

	private String host;
	private String login;
	private int port;
	private String password;
	/**
	 * Caches the result of the last ping and is false until ping is first called.
	 */
	private boolean isPinging = false;

	private final NadatelClient client;
	private final NadatelLiveViewUnit videoCapture;
	private final NadatelPlaybackUnitEx playbackController;
	private final NadatelArchiveUnit archiveUnit;

	/**
	 * Speed passed to every play call; it starts at normal speed until setSpeed changes it.
	 */
	private double speed = 1;
	/**
	 * Written by the task in hasDayRecords and returned after the state call, so it keeps its
	 * previous value until a task overwrites it.
	 */
	private boolean hasDayRecordsResponse;

	public MDRi016(String host, int port, String login, String password)
	{
		// Used only by connect to read channel names, opening and closing one connection per
		// channel in turn.
		this.client = new NadatelClient(host, port);

		this.host = host;
		this.login = login;
		this.password = password;
		this.port = port;

		this.videoCapture = new NadatelLiveViewUnit(this, host, port, login, password);
		this.archiveUnit = new NadatelArchiveUnit(host, port, login, password);
		// The playback unit gets the same archive unit instance that this driver queries for day
		// records.
		this.playbackController = new NadatelPlaybackUnitEx(this, host, port, login, password, archiveUnit);

		// The factory gets this driver and the live unit, and its initial state is set at once so
		// getDeviceState has a state to delegate to from the first call.
		this.stateFactory = new MDRi016StateFactory(this, videoCapture);
		setState(stateFactory.getInitalState());
	}

	@Override
	public void connect() throws DeviceException
	{
		getDeviceState().connect(new ConnectionTask()
		{
			@Override
			public void run() throws DeviceException
			{
				// A fixed 16 channels are read: for index i the client connects, logs in, reads
				// the name into slot i and disconnects. An exception at any step stops the loop
				// before either unit receives names.
				String[] channelNames = new String[16];
				for (int i = 0; i < 16; i++)
				{
					client.connect(i);
					client.login(login, password);
					channelNames[i] = client.channelName();
					client.disconnect();
				}

				// Both units get the same array instance.
				videoCapture.setChannelNames(channelNames);
				playbackController.setChannelNames(channelNames);
			}
		});
	}

	@Override
	public boolean ping()
	{
		// The ICMP check goes to the host only and ignores the port.
		isPinging = ICMP.ping(this.host);
		return isPinging;
	}

	@Override
	public boolean isPinging()
	{
		return isPinging;
	}

	@Override
	public void disconnect()
	{
		getDeviceState().disconnect(new Runnable()
		{
			@Override
			public void run()
			{
				// Live view is closed before all playback connections.
				videoCapture.disconnect();
				playbackController.disconnectAll();
			}
		});
	}

	@Override
	public List<? extends LiveChannel> getLiveChannels() throws DeviceException
	{
		getDeviceState().getLiveChannels(new DeviceRequestTask()
		{
			@Override
			public void run() throws DeviceException
			{
				videoCapture.initChannels();
			}
		});

		// The list is read from the live unit after the state call, so it reflects whatever
		// initChannels built.
		return videoCapture.getChannels();
	}

	@Override
	public void processLiveChannels() throws DeviceException
	{
		getDeviceState().processLiveChannels(new DeviceRequestTask()
		{
			@Override
			public void run() throws DeviceException
			{
				videoCapture.processLiveChannels();
			}
		});
	}

	@Override
	public LiveChannel getLiveChannelById(int id)
	{
		return null;
	}

	@Override
	public boolean hasSelectedChannels()
	{
		return false;
	}

	@Override
	protected AbstractDeviceState getDeviceState()
	{
		// Throws ClassCastException if the stored state is not an AbstractDeviceState.
		return (AbstractDeviceState) getState();
	}

	public NadatelClient getClient()
	{
		return client;
	}

	@Override
	public List<PlaybackChannel> getPlaybackChannels() throws DeviceException
	{
		// The task does no work, and the channels returned come from the playback unit.
		getDeviceState().getChannels(new DeviceRequestTask()
		{

			@Override
			public void run() throws DeviceException
			{
			}
		});

		return playbackController.getChannels();
	}

	@Override
	public List<PlaybackChannel> getSelectedPlaybackChannels()
	{
		return playbackController.getSelectedChannels();
	}

	@Override
	public ArchiveSearchModuleFactory[] getSearchModuleFactories()
	{
		return new ArchiveSearchModuleFactory[0];
	}

	@Override
	public boolean hasDayRecords(final Calendar day) throws DeviceException
	{
		getDeviceState().hasDayRecords(new DeviceRequestTask()
		{

			@Override
			public void run() throws DeviceException
			{
				hasDayRecordsResponse = archiveUnit.hasDayRecords(day);
			}
		});

		return hasDayRecordsResponse;
	}

	@Override
	public long playForward(final long start, final long end) throws RecordAbsentException, DeviceException
	{
		// The task keeps the start time returned by play. Zero is raised as RecordAbsentException;
		// for example a return of 1500 makes this method return 1500.
		PlaybackTask playbackTask = new PlaybackTask()
		{
			private long startTime;

			@Override
			public void run() throws RecordAbsentException, DeviceException
			{
				this.startTime = playbackController.play(start, end, speed);
				if (this.startTime == 0)
				{
					throw new RecordAbsentException();
				}
			}

			@Override
			public long getFoundRecordStart()
			{
				return startTime;
			}
		};

		getDeviceState().playForward(playbackTask);

		return playbackTask.getFoundRecordStart();
	}

	@Override
	public long playBackward(final long start, final long end) throws RecordAbsentException, DeviceException
	{
		// Same scheme as playForward, but using the backward play call, so a zero start time again
		// means no record.
		PlaybackTask playbackTask = new PlaybackTask()
		{
			private long startTime;

			@Override
			public void run() throws RecordAbsentException, DeviceException
			{
				this.startTime = playbackController.playBackward(start, end, speed);
				if (this.startTime == 0)
				{
					throw new RecordAbsentException();
				}
			}

			@Override
			public long getFoundRecordStart()
			{
				return startTime;
			}
		};

		getDeviceState().playForward(playbackTask);

		return playbackTask.getFoundRecordStart();
	}

	@Override
	public void stop() throws DeviceException
	{
		getDeviceState().stop(new DeviceRequestTask()
		{
			@Override
			public void run() throws DeviceException
			{
				playbackController.stopPlayback();
			}
		});
	}

	@Override
	public void setSpeed(double speed)
	{
		// Takes effect only at the next play call and does not alter playback already running.
		this.speed = speed;
	}

	@Override
	public double[] getAvaibleForwardSpeeds()
	{
		return new double[] { 2, 4, 8, 16 };
	}

	@Override
	public double[] getAvaibleBackwardSpeeds()
	{
		return new double[] { 2, 4, 8 };
	}

	public StaticLoginNadatelClient createNadatelClient()
	{
		// Each call builds a new client with this driver's credentials, so callers do not share
		// connections.
		return new StaticLoginNadatelClient(host, port, login, password);
	}

	public NadatelClientExt createNadatelClientExt()
	{
		// Called by each playback channel's constructor, giving every channel its own client.
		return new NadatelClientExt(host, port, login, password);
	}
}
