package ru.evvetro.cms.core.interfaces.device;

import ru.evvetro.cms.core.data.frame.Frame;
import ru.evvetro.cms.core.exceptions.ChannelReadException;
import ru.evvetro.cms.core.exceptions.ProtocolException;
import ru.evvetro.cms.core.interfaces.IAudioTrack;

public interface Channel {
	/**
	 * Declares separate exceptions for read failures, protocol errors and interruption; callers
	 * handle each.
	 */
	public Frame readFrame() throws ChannelReadException, ProtocolException, InterruptedException;
	public Device getDevice();
	public void turnOnAudio();
	public void turnOffAudio();
	public int getId();
	public String getName();
	
	/**
	 * Downloads audio from device and adds it to the parameter.
	 * @param track
	 */
	public void turnOnAudio(IAudioTrack track);

	/** @return true while the channel is added (to live view or the player) */
	default boolean isAdded() {
		// Default reports never added; implementations must override to report real membership.
		return false;
	}
}
