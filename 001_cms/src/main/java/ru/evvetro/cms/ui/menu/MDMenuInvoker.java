package ru.evvetro.cms.ui.menu;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

/**
 * A class, that binds MDMenu to its parent Control.<br>
 * It is responsible for displaying the MDMenu associated with this Control at the right coordinates
 * on the right event, and also for catching MouseEvents outside the Menu, to hide it.
 *
 */
public class MDMenuInvoker implements MouseListener, DisposeListener, Listener {
	private final Control control;
	private MDMenu menu;
	
	public MDMenuInvoker(Control control, MDMenu menu) {
		this.control = control;
		this.menu = menu;
		control.addDisposeListener(this);
		control.addMouseListener(this);
		// A display filter sees every MouseDown in the application, used to close the menu on
		// clicks outside it.
		control.getDisplay().addFilter(SWT.MouseDown, this);
	}

	@Override
	public void mouseDoubleClick(MouseEvent e) {
		
	}

	@Override
	public void mouseDown(MouseEvent e) {
		
	}

	@Override
	public void mouseUp(MouseEvent e) {
		// Right button opens popup menus at the cursor; left button toggles drop-down menus.
		if (e.button == 3 && ((menu.getStyle() & SWT.POP_UP) == SWT.POP_UP)) {
			showMenu(e.x, e.y);
		} else
			if (e.button == 1 && ((menu.getStyle() & SWT.DROP_DOWN) == SWT.DROP_DOWN)) { 
				if (menu.isVisible()) {
					menu.hideRecursively();
				} else {
					// The control's location is relative to its parent; without a parent it is
					// already in display coordinates.
					Point p = control.getLocation(); 
					Rectangle rect = new Rectangle(0, 0,
							control.getBounds().width,
							control.getBounds().height);
					if (control.getParent() != null) {
						/* if Control is inside some composite, then the position should be computed relative to this parent */
						p = control.getParent().toDisplay(p);
						rect.x = p.x;
						rect.y = p.y;
					}
					showMenu(rect);
				}
			}
	}
	
	/**
	 * Override to show menu in a different position.<br>
	 * @param x
	 * @param y position in control coordinate system
	 * */
	protected void showMenu(int x, int y) {
		// Mouse coordinates are relative to the control and are converted to display coordinates.
		menu.show(control.toDisplay(x, y));
	}
	
	/**
	 * Override to show menu in a different position.<br>
	 * @param rect A rectangle bounding the Control in the display coordinate system
	 * */
	protected void showMenu(Rectangle rect) {
		menu.show(rect);
	}
	

	public void widgetDisposed(DisposeEvent e) {
		control.removeMouseListener(this);
		control.removeDisposeListener(this);
		// The filter is removed only while the control can still reach its display.
		if (!control.isDisposed()) {
			control.getDisplay().removeFilter(SWT.MouseDown, this);
		}
		// The invoker owns the menu and disposes it with the control.
		menu.dispose();
	}

	@Override
	public void handleEvent(Event event) {
		switch (event.type) {
		case SWT.MouseDown:
			if (event.widget instanceof Control) {
				Control c = (Control)event.widget;
				// Event coordinates are relative to the widget that got the click.
				Point p = c.toDisplay(event.x, event.y);
				if ((menu.getStyle() & SWT.DROP_DOWN) == SWT.DROP_DOWN) {
					// Clicks on the owning control are skipped here, so the mouseUp toggle alone
					// decides whether a drop-down opens or closes.
					if (((Control)event.widget).equals(control) || menu.containsRecursively(p)) break;
					menu.hideRecursively();
				} else 
					if (!menu.containsRecursively(p)) menu.hideRecursively();
			}
		}
	}
	
	public void setMenu(MDMenu menu) {
		this.menu = menu;
	}


}
