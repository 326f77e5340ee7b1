/*
 * State of a slot with no content: every callback is a no-op, so applying or releasing it creates
 * and frees nothing.
 */
package ru.evvetro.cms.splitscreen.slot.states;

import ru.evvetro.cms.splitscreen.slot.Slot;
import ru.evvetro.cms.ui.menu.MDMenu;

/**
 * Состояние пустого слота
 */
public class EmptyState implements SlotState {

	@Override
	public void release() {
	}

	@Override
	public void update() {

	}

	@Override
	public void apply(Slot slot) {
		
	}

	@Override
	public void createMenu(MDMenu slotMenu) {
		
	}

}
