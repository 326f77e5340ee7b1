/*
 * Composite that holds an on/off selection shown through its background colour and toggled by
 * mouse presses. setSelection changes the flag and colour only when the state really changes, and
 * can fire Selection and DefaultSelection with the item as event.item. The static helpers attach a
 * listener to a control and every descendant, so presses on child controls can reach the item as
 * their MouseListener, and widgetDisposed detaches the item from each control as it is disposed.
 */
package ru.evvetro.cms.ui.layoutpanel;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.MouseTrackListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;

import ru.evvetro.cms.design.LayoutPanelDesignSettings;

/**
 * Элемент панели с пресетами.
 */
public class SelectableItem extends Composite implements MouseListener, MouseTrackListener, DisposeListener {

	/**
	 * Выбран или нет.
	 */
	private boolean isSelected = false;

	/**
	 * Конструктор.
	 * @param parent - родитель.
	 * @param style - стиль.
	 */
	public SelectableItem(Composite parent, int style) {
		super(parent, style);
		// INHERIT_FORCE makes children draw this composite's background, so the normal and
		// selected colours cover the whole item.
		setBackgroundMode(SWT.INHERIT_FORCE);
		setBackground(LayoutPanelDesignSettings.ITEM_NORMAL_COLOR);
	}

	/**
	 * Установить флаг выбора.
	 * @param selection - флаг выбора.
	 * @param notify - нужно ли отсылать события.
	 */
	protected void setSelection(boolean selection, boolean notify) {
		// Если состояние не изменилось, value и фон не менять.
		if (isSelected == selection) {
			// Unchanged state returns early, so setSelection(true, true) called twice fires one
			// event, not two.
			return;
		}

		// Установка нового флага выбора.
		isSelected = selection;

		// И цвета фона.
		if (selection) {
			setBackground(LayoutPanelDesignSettings.ITEM_SELECTED_COLOR);
		}
		else {
			setBackground(LayoutPanelDesignSettings.ITEM_NORMAL_COLOR);
		}

		// Оповестить слушателей.
		if (notify) {
			Event event = new Event();
			event.display = this.getDisplay();
			// Listeners such as PresetsPanel.handleEvent identify the clicked item through
			// event.item.
			event.item = this;

			this.notifyListeners(SWT.Selection, event);
			this.notifyListeners(SWT.DefaultSelection, event);
		}
	}

	/**
	 * Получить флаг выбора.
	 * @return флаг выбора.
	 */
	public boolean getSelection() {
		return isSelected;
	}

	@Override
	public void widgetDisposed(DisposeEvent e) {
		// DisposeEvent.widget is a Widget; only a Control carries the mouse listeners to remove.
		if (e.widget instanceof Control) {
			((Control) e.widget).removeMouseListener(this);
			((Control) e.widget).removeMouseTrackListener(this);
			((Control) e.widget).removeDisposeListener(this);
		}
	}

	@Override
	public void mouseDoubleClick(MouseEvent e) {
	}

	@Override
	public void mouseDown(MouseEvent e) {
		// Each press flips the flag and notifies, so a second press on a selected item deselects
		// it and fires Selection again.
		setSelection(!getSelection(), true);
	}

	@Override
	public void mouseUp(MouseEvent e) {
	}

	/**
	 * Добавить рекурсивно слушателя мышинки.
	 */
	public static void addMouseListenerRecursively(Control control, MouseListener mouseListener) {
		// Depth-first: the control gets the listener before its children; controls created after
		// the call are not covered.
		control.addMouseListener(mouseListener);

		if (control instanceof Composite) {
			for (Control c : ((Composite) control).getChildren()) {
				addMouseListenerRecursively(c, mouseListener);
			}
		}
	}

	/**
	 * Добавить рекурсивно слушателя дестроера.
	 */
	public static void addDisposeListenerRecursively(Control control, DisposeListener disposeListener) {
		// Same walk as the mouse helper, so each control in the tree can report its own disposal.
		control.addDisposeListener(disposeListener);

		if (control instanceof Composite) {
			for (Control c : ((Composite) control).getChildren()) {
				addDisposeListenerRecursively(c, disposeListener);
			}
		}
	}

	@Override
	public void mouseEnter(MouseEvent e) {
	}

	@Override
	public void mouseExit(MouseEvent e) {
	}

	@Override
	public void mouseHover(MouseEvent e) {
	}

	/**
	 * Добавить рекурсивно слушателя ховера.
	 */
	public static void addMouseTrackListenerRecursively(Control control, MouseTrackListener mouseTrackListener) {
		// Same depth-first walk, applied to enter, exit and hover tracking.
		control.addMouseTrackListener(mouseTrackListener);

		if (control instanceof Composite) {
			for (Control c : ((Composite) control).getChildren()) {
				addMouseTrackListenerRecursively(c, mouseTrackListener);
			}
		}
	}
}
