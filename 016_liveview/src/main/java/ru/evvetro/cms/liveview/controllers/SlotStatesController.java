/*
 * Keeps one display state shared by all slots showing a channel, pushes it to each slot as a slot
 * state object, and reacts to device state changes as an observer. notifyStateChanged maps
 * LiveView to VIDEO, Disconnected to NOTEMPTY, and ErrorDisconnected to an error carrying the
 * exception message. setState repaints every slot only when the state actually changes, and
 * addSlot gives a new slot the current state.
 */
package ru.evvetro.cms.liveview.controllers;

import ru.evvetro.cms.core.data.states.DeviceState;
import ru.evvetro.cms.core.data.states.Disconnected;
import ru.evvetro.cms.core.data.states.ErrorDisconnected;
import ru.evvetro.cms.core.data.states.LiveView;
import ru.evvetro.cms.core.interfaces.device.StateObserver;
import ru.evvetro.cms.core.interfaces.device.StateProvider;
import ru.evvetro.cms.liveview.slotstates.LiveVideoState;
import ru.evvetro.cms.splitscreen.controllers.SlotsImmutableArray;
import ru.evvetro.cms.splitscreen.slot.Slot;
import ru.evvetro.cms.splitscreen.slot.states.EmptyState;
import ru.evvetro.cms.splitscreen.slot.states.ErrorState;
import ru.evvetro.cms.splitscreen.slot.states.NoRecordState;
import ru.evvetro.cms.splitscreen.slot.states.NotEmptyState;
import ru.evvetro.cms.splitscreen.slot.states.WaitState;
import ru.evvetro.cms.splitscreen.slot.widgets.GLButtonsBar;
import ru.evvetro.cms.splitscreen.slot.widgets.GLPanel;

public class SlotStatesController implements StateObserver {

	public enum State {
		NOTEMPTY, WAIT, VIDEO, ERROR, SIGNAL_LOST, NORECORD, EMPTY, 
	}

	private final SlotsImmutableArray slots;
	private State state;
	/**
	 * The error message is kept so that slots added later while in ERROR show the same text.
	 */
	private String status;
	private final LiveChannelsToSlotsController controller;

	public SlotStatesController(SlotsImmutableArray slots, LiveChannelsToSlotsController controller) {
		this.slots = slots;
		this.state = State.NOTEMPTY;
		this.controller = controller;
	}

	public void addSlot(Slot slot) {
		if (this.state == State.ERROR) {
			ErrorState errorState = new ErrorState(status);
			slot.setState(errorState);
		} else
			setSlotState(slot);
	}
	
	public void setState(State newState){
		// A repeated state is ignored, so slots are not rebuilt and VIDEO does not create a second
		// set of PTZ controls.
		if (newState == this.state)
			return;
		this.state = newState;
		for (Slot slot : slots.getSlots())
			setSlotState(slot);
	}

	/**
	 * Unlike setState, this always applies, so a new message replaces the shown one even when the
	 * controller is already in ERROR.
	 */
	public void setErrorState(String status) {
		this.status = status;
		for (Slot slot : slots.getSlots()) {
			ErrorState errorState = new ErrorState(status);
			slot.setState(errorState);
		}
		this.state = State.ERROR;
	}

	private void setSlotState(Slot slot) {
		switch (state) {
		case NOTEMPTY: {
			NotEmptyState notEmptyState = new NotEmptyState();
			slot.setState(notEmptyState);
			break;
		}
		case WAIT: {
			WaitState waitState = new WaitState("Connecting...");
			slot.setState(waitState);
			break;
		}
		// Each slot gets its own LiveVideoState and its own PTZPanelController, built for the
		// controller's channel.
		case VIDEO: {
			LiveVideoState videoState = new LiveVideoState();
			slot.setState(videoState);
			videoState.setHasSignal();
			videoState.addZoomListener(controller);
			GLPanel panel = videoState.getPtzPanel();
			GLButtonsBar buttonsBar = videoState.getButtonsBar();
			PTZPanelController ptzPanelController = new PTZPanelController();
			
			ptzPanelController.createControls(controller.getChannel(), panel, buttonsBar, controller);

			break;
		}
		case SIGNAL_LOST: {
			// An existing video state is reused so its panel and buttons stay; a fresh one,
			// without PTZ controls, is created only when the slot shows something else.
			if (slot.getState() instanceof LiveVideoState) {
				LiveVideoState liveVideoState = (LiveVideoState) slot.getState();
				liveVideoState.setSignalLost("Video lost");
			} else {
				LiveVideoState liveVideoState = new LiveVideoState();
				slot.setState(liveVideoState);
				liveVideoState.addZoomListener(controller);
				liveVideoState.setSignalLost("Video lost");
			}
			break;
		}
		case NORECORD: {
			NoRecordState noRecordState = new NoRecordState("No records");
			slot.setState(noRecordState);
			break;
		}
		case EMPTY: {
			EmptyState state = new EmptyState();
			slot.setState(state);
			break;
		}
		// ERROR has no case here; error slots are set only through setErrorState and addSlot.
		default:
			return;
		}
	}

	@Override
	public void notifyBusy(StateProvider source) {		
	}

	@Override
	public void notifyFree(StateProvider source) {		
	}

	@Override
	public void notifyStateChanged(StateProvider source, DeviceState oldState,
			DeviceState newState, Object param) {
		// Any other device state leaves the slots unchanged.
		if (newState instanceof ErrorDisconnected){
			setErrorState(((ErrorDisconnected) newState).getException().getMessage());
		}
		else if (newState instanceof LiveView)
			setState(State.VIDEO);
		else if (newState instanceof Disconnected){
			setState(State.NOTEMPTY);
		}

	}

	public State getState() {
		return state;
	}
}
