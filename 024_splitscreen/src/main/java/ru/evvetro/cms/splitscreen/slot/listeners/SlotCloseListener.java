package ru.evvetro.cms.splitscreen.slot.listeners;

import ru.evvetro.cms.splitscreen.slot.Slot;

/**
 * SlotImpl calls this on a copy of its list, so close may remove the listener.
 */
public interface SlotCloseListener {

	/**
	 * Вызывается, если пользователь закрыл слот.
	 * 
	 * @param slot
	 *            данный слот.
	 */
	public void close(Slot slot);

}
