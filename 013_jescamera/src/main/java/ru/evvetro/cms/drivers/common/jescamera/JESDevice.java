/*
 * Represents one camera reached by host, port and credentials, and routes each operation through
 * its current state object. connect, channel listing, channel processing, PTZ access and
 * disconnect each hand a task to that state, and the state runs it. The protocol object and the
 * live view unit are built once in the constructor and shared, with the unit doing the channel
 * work over that protocol. A channel read error stops all channels and moves the device into an
 * error-disconnected state that records the exception.
 */
package ru.evvetro.cms.drivers.common.jescamera;

import java.util.ArrayList;
import java.util.List;

import ru.evvetro.cms.core.api.icmp.ICMP;
import ru.evvetro.cms.core.api.interfaces.ConnectionTask;
import ru.evvetro.cms.core.api.interfaces.DeviceRequestTask;
import ru.evvetro.cms.core.api.state.AbstractDeviceState;
import ru.evvetro.cms.core.api.state.AbstractDeviceStateFactory;
import ru.evvetro.cms.core.api.state.AbstractStateProvider;
import ru.evvetro.cms.core.data.states.ErrorDisconnected;
import ru.evvetro.cms.core.data.states.ErrorState;
import ru.evvetro.cms.core.exceptions.DeviceException;
import ru.evvetro.cms.core.interfaces.device.Device;
import ru.evvetro.cms.core.interfaces.live.LiveChannel;
import ru.evvetro.cms.core.interfaces.live.LiveChannelsProvider;
import ru.evvetro.cms.core.interfaces.live.PTZControl;
import ru.evvetro.cms.core.interfaces.live.PTZProvider;
import ru.evvetro.cms.drivers.common.jescamera.protocolImpl.JESProtocolImpl;
import ru.evvetro.cms.drivers.common.jescamera.states.JESDeviceStateFactory;
import ru.evvetro.cms.drivers.common.jescamera.units.JESLiveViewUnit;

public class JESDevice extends AbstractStateProvider implements Device, LiveChannelsProvider, PTZProvider {

	private final AbstractDeviceStateFactory stateFactory;
	private String host;
	private int port;
	private String login;
	private String password;
	private final JESProtocolImpl protocolImpl;

	public String getHost() {
		return host;
	}

	/**
	 * Changes only the stored field, which ping uses. The protocol object keeps the host passed to
	 * the constructor.
	 */
	public void setHost(String host) {
		this.host = host;
	}

	public int getPort() {
		return port;
	}

	public void setPort(int port) {
		this.port = port;
	}

	public String getLogin() {
		return login;
	}

	public void setLogin(String login) {
		this.login = login;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	private boolean isPinging = false;
	private final JESLiveViewUnit liveViewUnit;

	public JESDevice(String host, int port, String login, String password) {
		this.host = host;
		this.port = port;
		this.login = login;
		this.password = password;
		// The order matters here: the factory must exist before the initial state is set, and the
		// protocol must exist before the live view unit that takes it.
		this.stateFactory = new JESDeviceStateFactory(this);
		this.protocolImpl = getProtocolImpl(host, port, login, password);
		this.liveViewUnit = new JESLiveViewUnit(this, this.protocolImpl);
		setState(stateFactory.getInitalState());
	}

	/**
	 * Called from the constructor, so an override runs before any subclass fields are initialised.
	 */
	protected JESProtocolImpl getProtocolImpl(String host, int port, String login, String password)
	{
		return new JESProtocolImpl(host, port, login, password);
	}
	
	@Override
	public void connect() throws DeviceException {
		getDeviceState().connect(new ConnectionTask() {
			
			@Override
			public void run() throws DeviceException {
				protocolImpl.connect();
			}
		});
	}

	@Override
	public List<? extends LiveChannel> getLiveChannels() throws DeviceException {
		getDeviceState().getLiveChannels(new DeviceRequestTask() {
			@Override
			public void run() {
				liveViewUnit.initChannels();
			}
		});
		// Copies whatever list the unit holds once the state call returns, so callers get a
		// snapshot rather than the unit's own list.
		return new ArrayList<>(liveViewUnit.getChannels());
	}

	@Override
	public boolean hasSelectedChannels() {
		return this.liveViewUnit.hasAddedChannels();
	}
	
	@Override
	public void processLiveChannels() throws DeviceException {

		getDeviceState().processLiveChannels(new DeviceRequestTask() {
			@Override
			public void run() throws DeviceException {
				liveViewUnit.proccesChannels();
			}
		});
	}
	
	@Override
	public synchronized void liveChannelReadError(Exception e) {
		if(getState() instanceof ErrorState) {
			return;
		}
		liveViewUnit.stopAllChannels();
		ErrorDisconnected state = stateFactory.getErrorDisconnected();
		state.setException(e);
		setState(state);
	}

	@Override
	public boolean ping() {
		// Stores the result so that isPinging reports the last ping without sending a new one.
		this.isPinging = ICMP.ping(this.host);
		return this.isPinging;
	}

	@Override
	public boolean isPinging() {
		return this.isPinging;
	}

	@Override
	public void disconnect() {
		// Passes no task, leaving all the disconnect work to the current state.
		getDeviceState().disconnect(null);
	}

	protected AbstractDeviceState getDeviceState() {
		return (AbstractDeviceState) getState();
	}

	public JESLiveViewUnit getLiveViewUnit() {
		return liveViewUnit;
	}
	
	public JESProtocolImpl getProtocolImpl() {
		return protocolImpl;
	}
	
	@Override
	public LiveChannel getLiveChannelById(int id) {

		return null;
	}

    @Override
    public PTZControl getControl(int channelId) throws DeviceException {
    	getDeviceState().getControl(new DeviceRequestTask() {
			@Override
			public void run() throws DeviceException {
			}
		});
    	// channelId is used as a position in the unit's channel list, and the channel found there
    	// must implement PTZControl for the cast to succeed.
    	return (PTZControl) liveViewUnit.getChannels().get(channelId);
    }
	
	@Override
	public String toString() {
		return new StringBuilder("JESDevice [host=").append(host).append(", port=").append(port).append("]")
				.toString();
	}
}
