/*
 * Tests PlaybackStateControl by making the test itself both its PlaybackManager and a state
 * listener. Every manager call and notification is appended to calls, and the whole sequence is
 * compared as text. recordAt controls what forward and backward return as the start time, and a
 * value of 0 makes them throw RecordAbsentException. JUnit creates a new test instance for each
 * method, so each test starts with a fresh control and an empty call list.
 */
package ru.evvetro.cms.core;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

import ru.evvetro.cms.core.data.archive.PlaybackStateControl;
import ru.evvetro.cms.core.data.archive.PlaybackStateControl.State;
import ru.evvetro.cms.core.exceptions.base.RecordAbsentException;
import ru.evvetro.cms.core.interfaces.playback.PlaybackManager;
import ru.evvetro.cms.core.interfaces.playback.PlaybackProvider;
import ru.evvetro.cms.core.interfaces.playback.PlaybackStateListener;

public class PlaybackStateControlTest implements PlaybackManager, PlaybackStateListener {

	private final PlaybackStateControl control = new PlaybackStateControl();
	private final List<String> calls = new ArrayList<>();
	/** Time the archive starts playing from; 0 = no record */
	private long recordAt;

	@Before
	public void setUp() {
		control.setPlaybackManager(this);
		control.addStateListener(this);
	}

	@Test
	public void playSwitchDirectionAndStop() throws Exception {
		recordAt = 5000;
		control.forward();
		// A second forward while already playing forward adds no call; the expected list holds
		// only one forward.
		control.forward();
		assertEquals(State.FORWARD, control.getState());
		assertEquals(5000, control.getTime());
		// Switching direction first stops the manager, then starts backward.
		control.backward();
		control.stop();
		// The second stop finds the control already stopped and adds nothing.
		control.stop();
		assertEquals(State.STOP, control.getState());
		assertEquals("[forward, state FORWARD, stop, backward, state BACKWARD, stop, state STOP]", calls.toString());
	}

	@Test
	public void noRecordLeavesThePlayerStopped() throws Exception {
		recordAt = 10;
		control.forward();
		recordAt = 0;
		try {
			// go while playing stops and restarts forward; that restart throws, so the state ends
			// at STOP and the time keeps its old value.
			control.go(100000);
			fail();
		} catch (RecordAbsentException expected) {
		}
		assertEquals(State.STOP, control.getState());
		assertTrue("the time it had", control.getTime() < 100000);
		assertEquals("[forward, state FORWARD, stop, forward, state STOP]", calls.toString());
	}

	@Test
	public void goWhenStoppedOnlyMovesTheTime() throws Exception {
		// When stopped, go only moves the time: the listener receives 777 as its from value, and
		// no manager call follows.
		control.go(777);
		assertEquals(777, control.getTime());
		assertEquals("go is told on the caller's thread; the control bar shows its time itself", "[go 777]", calls.toString());
	}

	@Test
	public void timeRunsWithSpeedAndDirection() throws Exception {
		recordAt = 100000;
		// At speed 4, about 100 ms of playing must advance the time by at least 4 × 100 = 400 ms.
		control.setSpeed(4);
		control.forward();
		Thread.sleep(100);
		control.nextStep();
		assertTrue(control.getTime() >= 100400);
		// While next steps are blocked, nextStep leaves the next time at the frozen value.
		control.setBlockNextStep(true);
		long frozen = control.getTime();
		Thread.sleep(50);
		control.nextStep();
		assertEquals(frozen, control.getNextTime());
		control.setBlockNextStep(false);
		control.backward();
		Thread.sleep(100);
		control.nextStep();
		// Backward at the same speed must run the time at least 400 ms below the record start of
		// 100000.
		assertTrue(control.getTime() <= 100000 - 400);
	}

	@Override
	public long forward() throws RecordAbsentException {
		return start("forward");
	}

	@Override
	public long backward() throws RecordAbsentException {
		return start("backward");
	}

	private long start(String call) throws RecordAbsentException {
		calls.add(call);
		if (recordAt == 0) {
			throw new RecordAbsentException();
		}
		return recordAt;
	}

	@Override
	public void stop() {
		calls.add("stop");
	}

	/**
	 * Left empty, so only the no-argument stop shows up in the expected lists.
	 */
	@Override
	public void stop(PlaybackProvider currentProvider) {
	}

	@Override
	public void notifyTimeChanged(PlaybackStateControl sender) {
		// Only time changes made while stopped are recorded, so a running clock cannot make the
		// call list depend on timing.
		if (sender.getState() == State.STOP) {
			calls.add("time " + sender.getTime());
		}
	}

	@Override
	public void notifyStateChanged(PlaybackStateControl sender, State newState) {
		calls.add("state " + newState);
	}

	@Override
	public void notifyGo(PlaybackStateControl sender, long from, long to) {
		calls.add("go " + from);
	}

	@Override
	public void notifySpeedChanged(PlaybackStateControl sender, double newSpeed) {
	}

	@Override
	public void notifyAvaibleSpeeds(List<Double> avaibleSpeeds) {
	}
}
