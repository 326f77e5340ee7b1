/*
 * Tracks which playback providers are currently connected and answers the month calendar's per-day
 * question by asking them. As a state observer, a Disconnected state removes the source and any
 * other state adds it once. addConnected seeds the list for a provider that was already connected
 * when observation began. hasRecordsInDay reports true as soon as one connected provider has
 * records for the day.
 */
package ru.evvetro.cms.recordsdiagram.controllers;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ru.evvetro.cms.core.data.states.Connected;
import ru.evvetro.cms.core.data.states.DeviceState;
import ru.evvetro.cms.core.data.states.Disconnected;
import ru.evvetro.cms.core.exceptions.DeviceException;
import ru.evvetro.cms.core.interfaces.device.StateObserver;
import ru.evvetro.cms.core.interfaces.device.StateProvider;
import ru.evvetro.cms.core.interfaces.playback.PlaybackProvider;
import ru.evvetro.cms.ui.calendar.MonthAdapter;

public class DeviceConnectionListener extends MonthAdapter implements
		StateObserver {
	private static final Logger logger = LoggerFactory
			.getLogger(DeviceConnectionListener.class);
	/**
	 * Shared between state callbacks and the calendar query. getConnectedPlaybackProviders returns
	 * this list itself, not a copy.
	 */
	private final List<PlaybackProvider> connectedPlaybackProviders = new ArrayList<PlaybackProvider>();

	@Override
	public void notifyBusy(StateProvider source) {
	}

	@Override
	public void notifyFree(StateProvider source) {
	}

	@Override
	public void notifyStateChanged(StateProvider source, DeviceState oldState,
			DeviceState newState, Object reason) {

		if (newState instanceof Disconnected) {
			connectedPlaybackProviders.remove(source);
		} else {
			// Any state other than Disconnected counts as connected here. The source must be a
			// PlaybackProvider, or the cast fails.
			if(!connectedPlaybackProviders.contains(source)) {
				connectedPlaybackProviders.add((PlaybackProvider) source);
				
			}
		}
	}

	public List<PlaybackProvider> getConnectedPlaybackProviders() {
		return connectedPlaybackProviders;
	}

	@Override
	protected boolean hasRecordsInDay(Calendar calendar) {
		// Iterates over a snapshot so that state callbacks changing the list cannot disturb this
		// loop. With no connected providers the result is false. A provider that throws is logged
		// and skipped.
		List<PlaybackProvider> tmp = new ArrayList<>(connectedPlaybackProviders);
		for (PlaybackProvider connectedPlaybackProvider : tmp) {
			try {
				if (connectedPlaybackProvider.hasDayRecords(calendar)) {
					return true;
				}
			} catch (DeviceException e) {
				logger.error("Error while get day records from "
						+ connectedPlaybackProvider, e);
			}
		}
		return false;
	}

	public void addConnected(PlaybackProvider playbackProvider) {
		if (playbackProvider.getState() instanceof Connected)
			connectedPlaybackProviders.add(playbackProvider);
	}
	
}
