/*
 * Callback through which SplitScreen lets each registered listener fill a slot's menu.
 */
package ru.evvetro.cms.splitscreen;

import ru.evvetro.cms.splitscreen.slot.Slot;
import ru.evvetro.cms.ui.menu.MDMenu;

public interface MenuListener {
	
	public void createMenu(Slot slot, MDMenu menu);

}
