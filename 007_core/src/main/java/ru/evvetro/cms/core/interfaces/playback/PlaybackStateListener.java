/*
 * Callback contract for observers of a PlaybackStateControl: changes of time, state and speed, a
 * request to play the range between two long values, and the list of available speeds.
 */
package ru.evvetro.cms.core.interfaces.playback;

import java.util.List;

import ru.evvetro.cms.core.data.archive.PlaybackStateControl;

public interface PlaybackStateListener {
	
	public void notifyTimeChanged(PlaybackStateControl sender);
	
	public void notifyStateChanged(PlaybackStateControl sender, PlaybackStateControl.State newState);

	public void notifyGo(PlaybackStateControl sender, long from, long to);

	public void notifySpeedChanged(PlaybackStateControl sender, double newSpeed);

	public void notifyAvaibleSpeeds(List<Double> avaibleSpeeds);
}
