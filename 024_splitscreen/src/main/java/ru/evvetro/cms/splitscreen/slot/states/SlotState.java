/*
 * Lifecycle of a slot's content: apply builds it, update refreshes it and release tears it down.
 */
package ru.evvetro.cms.splitscreen.slot.states;

import ru.evvetro.cms.splitscreen.slot.Slot;
import ru.evvetro.cms.ui.menu.MDMenu;

/**
 * Состояние слота
 */
public interface SlotState {

	public void apply(Slot slot);
	
	public void release();
	
	public void update();
	
	public void createMenu(MDMenu slotMenu);
	
}
