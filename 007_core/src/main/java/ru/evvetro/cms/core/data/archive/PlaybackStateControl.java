package ru.evvetro.cms.core.data.archive;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.locks.ReentrantLock;

import ru.evvetro.cms.core.exceptions.base.RecordAbsentException;
import ru.evvetro.cms.core.interfaces.playback.PlaybackManager;
import ru.evvetro.cms.core.interfaces.playback.PlaybackStateListener;

/**
 * Состояние плеера архива: направление (State), скорость и текущее время воспроизведения.
 * Время идет от последнего шага со скоростью speed (nextStep вызывается задачей плеера);
 * запуск и остановку выполняет PlaybackManager. Слушатели оповещаются вне блокировки.
 */
public class PlaybackStateControl {

	public enum State {
		FORWARD, BACKWARD, STOP
	}

	private final List<PlaybackStateListener> listeners = new CopyOnWriteArrayList<>();
	private final ReentrantLock lock = new ReentrantLock();
	private PlaybackManager playbackManager;
	private volatile State state = State.STOP;
	private volatile double speed = 1;
	/**
	 * time is the playback time at the last step and stepTime the clock at that step; getNextTime
	 * extrapolates between them.
	 */
	private volatile long time = System.currentTimeMillis();
	private volatile long stepTime = System.currentTimeMillis();
	private volatile boolean blockNextStep;

	public void setPlaybackManager(PlaybackManager playbackManager) {
		this.playbackManager = playbackManager;
	}

	public void addStateListener(PlaybackStateListener listener) {
		listeners.add(listener);
	}

	public void removeStateListener(PlaybackStateListener listener) {
		listeners.remove(listener);
	}

	public State getState() {
		return state;
	}

	public double getSpeed() {
		return speed;
	}

	/** Время последнего шага */
	public long getTime() {
		return time;
	}

	/** Время воспроизведения в данный момент (между шагами) */
	public long getNextTime() {
		if (state == State.STOP || blockNextStep) {
			return time;
		}
		// Example: speed 2 and 500 ms since the last step move the time 1000 ms, forward or back.
		long delta = (long) ((System.currentTimeMillis() - stepTime) * speed);
		return state == State.FORWARD ? time + delta : time - delta;
	}

	/** Приостанавливает ход времени, пока воспроизведение перестраивается */
	public void setBlockNextStep(boolean block) {
		lock.lock();
		try {
			// The time is frozen only when blocking begins; stepTime is reset so that unblocking
			// counts from now, not from before the block.
			if (block && !blockNextStep) {
				time = getNextTime();
			}
			stepTime = System.currentTimeMillis();
			blockNextStep = block;
		} finally {
			lock.unlock();
		}
	}

	/** Шаг времени; пропускается при остановке, блокировке или идущем переключении */
	public void nextStep() {
		// tryLock skips a step while play, go or setSpeed holds the lock instead of waiting; the
		// next step catches up, since time is extrapolated from stepTime.
		if (state == State.STOP || blockNextStep || !lock.tryLock()) {
			return;
		}
		try {
			time = getNextTime();
			stepTime = System.currentTimeMillis();
		} finally {
			lock.unlock();
		}
		for (PlaybackStateListener l : listeners) {
			l.notifyTimeChanged(this);
		}
	}

	public void forward() throws RecordAbsentException {
		play(State.FORWARD);
	}

	public void backward() throws RecordAbsentException {
		play(State.BACKWARD);
	}

	private void play(State direction) throws RecordAbsentException {
		lock.lock();
		try {
			// The same direction again does nothing, and fireState then sends nothing either.
			if (state == direction) {
				return;
			}
			halt();
			start(direction);
		} finally {
			lock.unlock();
			// Runs also when start throws RecordAbsentException; the state fired is then STOP,
			// left by halt.
			fireState();
		}
	}

	public void stop() {
		lock.lock();
		try {
			if (state == State.STOP) {
				return;
			}
			halt();
		} finally {
			lock.unlock();
			fireState();
		}
	}

	/** Переход ко времени; при воспроизведении оно перезапускается с этого времени */
	public void go(long newTime) throws RecordAbsentException {
		lock.lock();
		try {
			State direction = state;
			halt();
			// halt has stored the reached time; it is kept to restore on failure.
			long reached = time;
			time = newTime;
			try {
				start(direction);
			} catch (RecordAbsentException e) {
				time = reached; // a failed go leaves the time where it was
				throw e;
			}
		} finally {
			lock.unlock();
			fireState();
		}
		// Not reached when start throws. time is newTime when stopped, otherwise what the
		// manager's forward or backward returned.
		for (PlaybackStateListener l : listeners) {
			l.notifyGo(this, time, getNextTime());
		}
	}

	public void setSpeed(float newSpeed) throws RecordAbsentException {
		lock.lock();
		try {
			State direction = state;
			halt();
			// Changed while halted, so the time reached at the old speed is kept. If start throws,
			// the new speed stays and speed listeners are not told.
			speed = newSpeed;
			start(direction);
		} finally {
			lock.unlock();
			fireState();
		}
		for (PlaybackStateListener l : listeners) {
			l.notifySpeedChanged(this, speed);
		}
	}

	/** Передает слушателям скорости, доступные для текущего набора каналов */
	public void setAvaibleSpeeds(List<Double> speeds) {
		for (PlaybackStateListener l : listeners) {
			l.notifyAvaibleSpeeds(speeds);
		}
	}

	/** Останавливает воспроизведение, запоминая достигнутое время (под блокировкой) */
	private void halt() {
		if (state != State.STOP) {
			time = getNextTime();
			state = State.STOP;
			if (playbackManager != null) {
				playbackManager.stop();
			}
		}
		stepTime = System.currentTimeMillis();
	}

	/** Запускает воспроизведение от time; при отсутствии записей остается STOP (под блокировкой) */
	private void start(State direction) throws RecordAbsentException {
		// With direction STOP or no manager, the control stays stopped.
		if (direction == State.STOP || playbackManager == null) {
			return;
		}
		// The manager returns the time playback actually starts from, which replaces time.
		time = direction == State.FORWARD ? playbackManager.forward() : playbackManager.backward();
		stepTime = System.currentTimeMillis();
		state = direction;
	}

	/**
	 * Last state sent to listeners, so each change is fired once even when several threads call
	 * fireState.
	 */
	private State firedState = State.STOP;

	private void fireState() {
		State current;
		// Check and update share one monitor, so no state is fired twice; listeners are called
		// outside it.
		synchronized (listeners) {
			current = state;
			if (current == firedState) {
				return;
			}
			firedState = current;
		}
		for (PlaybackStateListener l : listeners) {
			l.notifyStateChanged(this, current);
		}
	}
}
