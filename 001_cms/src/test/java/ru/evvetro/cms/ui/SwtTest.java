/*
 * Opens a fresh Shell with a FillLayout on the default Display before each test and disposes it
 * after. Helpers pump the event loop for a set time, open the shell at a size, deliver mouse
 * events straight to a control's listeners, and search the widget tree.
 */
package ru.evvetro.cms.ui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.junit.After;
import org.junit.Before;

/** A shell on the default display (Xvfb in CI), events sent the way SWT sends them. */
public abstract class SwtTest {
	protected Display display;
	protected Shell shell;

	@Before
	public void openShell() {
		display = Display.getDefault();
		shell = new Shell(display);
		shell.setLayout(new FillLayout());
	}

	@After
	public void closeShell() {
		shell.dispose();
	}

	protected void open(int width, int height) {
		shell.setSize(width, height);
		shell.open();
		shell.layout(true, true);
		// Pumping events for 100 ms lets the opened shell lay out and paint before a test goes on.
		run(100);
	}

	/**
	 * Timer runnables and posted events run only inside this loop; it sleeps 5 ms whenever the
	 * queue is empty and stops at the deadline or on interrupt.
	 */
	protected void run(long millis) {
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end) {
			if (!display.readAndDispatch()) {
				try {
					Thread.sleep(5);
				} catch (InterruptedException e) {
					return;
				}
			}
		}
	}

	protected static void send(Control control, int type, int x, int y) {
		Event e = new Event();
		e.button = 1;
		e.x = x;
		e.y = y;
		e.count = -3;
		control.notifyListeners(type, e);
	}

	protected static void click(Control control, int x, int y) {
		send(control, SWT.MouseDown, x, y);
		// A click is a left-button MouseDown then MouseUp at the same point.
		send(control, SWT.MouseUp, x, y);
	}

	/**
	 * Searches depth first, checking each child before its descendants, and returns the first
	 * match or null.
	 */
	protected static <T> T find(Composite root, Class<T> type) {
		for (Control c : root.getChildren()) {
			if (type.isInstance(c)) return type.cast(c);
			T found = c instanceof Composite ? find((Composite) c, type) : null;
			if (found != null) return found;
		}
		return null;
	}
}
