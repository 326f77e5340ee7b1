/*
 * A SplitScreen whose slots get a context menu. Both constructors build the screen, then attach a
 * SlotMenuInvoker with the screen as its control. On each menu request it builds a new menu for
 * the slot under the pointer and shows it only when items were added.
 */
package ru.evvetro.cms.liveview.widgets;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

import ru.evvetro.cms.core.data.SlotLayout;
import ru.evvetro.cms.splitscreen.SplitScreen;
import ru.evvetro.cms.splitscreen.slot.Slot;
import ru.evvetro.cms.ui.menu.MDMenu;
import ru.evvetro.cms.ui.menu.MDMenuInvoker;

/**
 * SplitScreen with LiveView MDMenu
 */

public class LiveViewSplitScreen extends SplitScreen {

	public LiveViewSplitScreen(Composite parent, SlotLayout layout) {
		super(parent, layout);
		initMenuInvoker();
	};

	public LiveViewSplitScreen(Composite parent, SplitScreen mainSplitScreen, SlotLayout layout) {
		super(parent, mainSplitScreen, layout);
		initMenuInvoker();
	};

	private void initMenuInvoker() {
		// The invoker is created but not kept in a field.
		new SlotMenuInvoker(this, new MDMenu(this));
	}
	
	/**
	 * Event for Slots to MDMenu
	 *
	 */
	private class SlotMenuInvoker extends MDMenuInvoker {

		public SlotMenuInvoker(Control control, MDMenu menu) {
			super(control, menu);
		}

		@Override
		protected void showMenu(int mouseX, int mouseY) {
			// A new menu is built per request, so items added for one slot do not carry over to
			// the next.
			MDMenu slotMenu = new MDMenu(LiveViewSplitScreen.this);
			Slot slot = getSlot(mouseX, mouseY); 
			if (slot!=null) {
				// notifyMenuShow gets the slot and the still-empty menu.
				notifyMenuShow(slot, slotMenu);
				// Nothing is shown when the pointer is outside every slot or no items were added.
				if (slotMenu.getItemCount()>0) {
					setMenu(slotMenu);
					super.showMenu(mouseX, mouseY);
				}
			}
		}

	}

}
