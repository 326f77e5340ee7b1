package ru.evvetro.cms.playback.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ru.evvetro.cms.core.data.archive.PlaybackStateControl;
import ru.evvetro.cms.core.interfaces.playback.PlaybackProvider;
import ru.evvetro.cms.playback.context.PlaybackContext;
import ru.evvetro.cms.playback.model.task.StartPlayback;
import ru.evvetro.cms.playback.model.task.StopPlayback;

/**
 * Устройства контекста воспроизведения: запускает (с текущей скоростью) и останавливает их параллельно,
 * отдает плееру скорости, общие для всех устройств.
 */
public class PlaybackProvidersManager {

	private static final Logger logger = LoggerFactory.getLogger(PlaybackProvidersManager.class);
	/** Интервал архива, запрашиваемый у устройства от точки старта */
	private static final long PERIOD = 24 * 3600 * 1000L;

	private final PlaybackStateControl playbackState;
	private final PlaybackContext context;
	private final Set<PlaybackProvider> providers = new CopyOnWriteArraySet<>();
	private final Set<PlaybackProvider> started = new CopyOnWriteArraySet<>();

	public PlaybackProvidersManager(PlaybackStateControl playbackState, PlaybackContext context) {
		this.playbackState = playbackState;
		this.context = context;
	}

	public void add(PlaybackProvider provider) {
		providers.add(provider);
	}

	/** @return время первого найденного кадра (самое раннее по устройствам), 0 если записей нет */
	public long forward(long time) {
		return start(time, true);
	}

	/** @return время первого найденного кадра (самое позднее по устройствам), 0 если записей нет */
	public long backward(long time) {
		return start(time, false);
	}

	private long start(long time, boolean isForward) {
		stop(); // a device that still plays refuses play and speed (DefaultPlayback): it is stopped first
		List<StartPlayback> tasks = new ArrayList<>();
		for (PlaybackProvider provider : providers) {
			StartPlayback task = isForward
				? new StartPlayback(provider, time, time + PERIOD, true, playbackState.getSpeed())
				: new StartPlayback(provider, time - PERIOD, time, false, playbackState.getSpeed());
			tasks.add(task);
			// Each provider starts on its own thread; every task is joined before any result is
			// read.
			task.start();
		}
		long result = 0;
		for (StartPlayback task : tasks) {
			join(task);
			long found = task.getTime();
			// 0 means the provider found nothing; only providers that found a frame are marked
			// started.
			if (found != 0) {
				started.add(task.getPlaybackProvider());
				// Forward keeps the earliest frame, backward the latest: finds at 10:05 and 10:00
				// give 10:00 forward, 10:05 backward.
				if (result == 0 || (isForward ? found < result : found > result)) {
					result = found;
				}
			}
		}
		return result;
	}

	public boolean isStarted(PlaybackProvider provider) {
		return started.contains(provider);
	}

	/** Останавливает все устройства */
	public void stop() {
		List<StopPlayback> tasks = new ArrayList<>();
		for (PlaybackProvider provider : providers) {
			StopPlayback task = new StopPlayback(provider);
			tasks.add(task);
			task.start();
		}
		for (StopPlayback task : tasks) {
			join(task);
		}
		started.clear();
	}

	public void stop(PlaybackProvider provider) {
		StopPlayback task = new StopPlayback(provider);
		task.start();
		join(task);
		// context.stop is called only for a provider that was started.
		if (started.remove(provider)) {
			context.stop(provider);
		}
	}

	/** Убирает устройства, у которых не осталось выбранных в плеер каналов */
	public void removeUnused() {
		// CopyOnWriteArraySet iterates over a snapshot, so removing inside the loop is allowed; a
		// provider whose channels cannot be read is kept.
		for (PlaybackProvider provider : providers) {
			try {
				if (provider.getSelectedPlaybackChannels().isEmpty()) {
					providers.remove(provider);
					started.remove(provider);
				}
			} catch (RuntimeException e) {
				logger.debug("Selected channels of {} are unknown", provider, e);
			}
		}
	}

	/** Передает плееру скорости, доступные всем устройствам в обе стороны (с обычной 1x) */
	public void checkSpeeds() {
		// Per provider the forward and backward speeds are intersected, then intersected across
		// providers: {2, 4, 8, 16} and {2, 4, 8} give {2, 4, 8}, and with 1x [1, 2, 4, 8].
		List<Double> speeds = null;
		for (PlaybackProvider provider : providers) {
			List<Double> own = toList(provider.getAvaibleForwardSpeeds());
			own.retainAll(toList(provider.getAvaibleBackwardSpeeds()));
			if (speeds == null) {
				speeds = own;
			} else {
				speeds.retainAll(own);
			}
		}
		// With no providers the list stays empty, without 1x.
		if (speeds == null) {
			speeds = new ArrayList<>();
		} else if (!speeds.contains(1d)) {
			speeds.add(1d);
		}
		Collections.sort(speeds);
		playbackState.setAvaibleSpeeds(speeds);
	}

	private static List<Double> toList(double[] values) {
		List<Double> list = new ArrayList<>();
		for (double value : values) {
			list.add(value);
		}
		return list;
	}

	/**
	 * An interrupt ends the wait early and is set again on the thread, so later joins return at
	 * once.
	 */
	private static void join(Thread thread) {
		try {
			thread.join();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}
}
