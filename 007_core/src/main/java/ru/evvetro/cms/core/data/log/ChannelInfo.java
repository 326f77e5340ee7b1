/*
 * Log snapshot of one channel: the channel itself, its logged state, the DeviceInfo that owns it
 * and its live events. The constructor fixes the channel, state and owner, while events are set
 * afterwards.
 */
package ru.evvetro.cms.core.data.log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import ru.evvetro.cms.core.data.events.LiveEvent;
import ru.evvetro.cms.core.interfaces.device.Channel;

public class ChannelInfo {
	private final Channel channel;
	private final LogChannelState state;
	private final DeviceInfo owner;
	private List<LiveEvent> events;
	
	public ChannelInfo(Channel channel, LogChannelState state, DeviceInfo owner) {
		this.channel = channel;
		this.state = state;
		this.owner = owner;
	}
	
	public LogChannelState getState() {
		return state;
	}

	public void setEvents(List<LiveEvent> events) {
		// Copies the list, so later changes by the caller are not seen here; a null list throws.
		this.events = new ArrayList<LiveEvent>(events);
	}

	public List<LiveEvent> getEvents() {
		// Read-only view of the copy; events starts null, so setEvents must be called before this.
		return Collections.unmodifiableList(events);
	}
	
	public Channel getChannel() {
		return channel;
	}

	public DeviceInfo getOwner() {
		return owner;
	}
	
	public String getName() {
		return channel.getName();
	}

}
