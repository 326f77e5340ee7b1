/*
 * Keeps one display state shared by a set of slots and puts a matching slot state object on each
 * slot whenever that shared state changes. Device events drive it: a disconnect error shows its
 * message in every slot, and entering live view switches every slot to video. A slot added later
 * gets the current state, or the stored error text while the state is ERROR.
 */
package ru.evvetro.cms.playback.controllers;

import ru.evvetro.cms.core.data.states.DeviceState;
import ru.evvetro.cms.core.data.states.ErrorDisconnected;
import ru.evvetro.cms.core.data.states.LiveView;
import ru.evvetro.cms.core.interfaces.device.StateObserver;
import ru.evvetro.cms.core.interfaces.device.StateProvider;
import ru.evvetro.cms.splitscreen.controllers.SlotsImmutableArray;
import ru.evvetro.cms.splitscreen.slot.Slot;
import ru.evvetro.cms.splitscreen.slot.states.EmptyState;
import ru.evvetro.cms.splitscreen.slot.states.ErrorState;
import ru.evvetro.cms.splitscreen.slot.states.NoRecordState;
import ru.evvetro.cms.splitscreen.slot.states.NotEmptyState;
import ru.evvetro.cms.splitscreen.slot.states.VideoState;
import ru.evvetro.cms.splitscreen.slot.states.WaitState;

public class SlotStatesController implements StateObserver {
	
	public enum State {
		NOTEMPTY,
		WAIT,
		VIDEO,
		ERROR,
		SIGNAL_LOST,
		NORECORD,
		EMPTY
	}
	
	private final SlotsImmutableArray slots;
	private final ChannelsToSlotsController controller;

	private State state;
	private String status;
	

	public SlotStatesController(SlotsImmutableArray slots, ChannelsToSlotsController controller) {
		this.slots = slots;
		state = State.NOTEMPTY;
		this.controller = controller;
	}
	
	public void addSlot(Slot slot) {
		if(state == State.ERROR) {
			ErrorState errorState = new ErrorState(status);
			slot.setState(errorState);		
		}
		else {
			setSlotState(slot);
		}
	}


	public void setState(State newState) {
		// Asking for the current state again does nothing, so the slots are not reassigned. After
		// setErrorState, setState(ERROR) is ignored the same way.
		if(newState == state)
			return;
		
		state = newState;
		for(Slot slot: slots.getSlots()) {
			setSlotState(slot);
		}		
	}

	/**
	 * Unlike setState, this always reapplies, so a new status text replaces the old one in every
	 * slot. The text is also kept for slots added later.
	 */
	public void setErrorState(String status) {
		this.status = status;
		
		for(Slot slot: slots.getSlots()) {
			ErrorState errorState = new ErrorState(status);
			slot.setState(errorState);
		}
		this.state = State.ERROR;
	}

	/**
	 * ERROR and SIGNAL_LOST fall to default and leave the slot's state unchanged. Error slots are
	 * set only by setErrorState or addSlot.
	 */
	private void setSlotState(Slot slot) {
		switch (state) {
		case NOTEMPTY:
			NotEmptyState notEmptyState = new NotEmptyState();
			slot.setState(notEmptyState);		
			break;
			
		case WAIT:
			WaitState waitState = new WaitState("Connecting...");
			slot.setState(waitState);	
			break;

		case VIDEO:
			VideoState videoState = new VideoState();
			slot.setState(videoState);
			// Each new VideoState gets the channel controller as its zoom listener, so zooming in
			// any video slot reaches that controller.
			videoState.addZoomListener(controller);
			break;
			
		case NORECORD:
			NoRecordState noRecordState = new NoRecordState("No records");
			slot.setState(noRecordState);
			break;
			
		case EMPTY:
			EmptyState state = new EmptyState();
			slot.setState(state);
			break;
			
		default:
			break;	
		}
	}

	@Override
	public void notifyStateChanged(StateProvider source, DeviceState oldState,
			DeviceState newState, Object reason) {
		// Only these two device states act on the slots; any other new state leaves them as they
		// are.
		if(newState instanceof ErrorDisconnected) {
			setErrorState(((ErrorDisconnected) newState).getException().getMessage());			
		}
		else if(newState instanceof LiveView) {
			setState(State.VIDEO);	
		}
	}
	
	public State getState() {
		return state;
	}

	@Override
	public void notifyBusy(StateProvider source) {

	}

	@Override
	public void notifyFree(StateProvider source) {

	}

}
