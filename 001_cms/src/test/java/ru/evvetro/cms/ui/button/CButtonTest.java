/*
 * Drives CButton and AutoClickingButton with synthetic mouse events on the shared test shell and
 * counts selections through the single counter listener. Each test creates its widget before
 * open() and sends input only after it, then checks the count or the toggle state.
 */
package ru.evvetro.cms.ui.button;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.atomic.AtomicInteger;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.junit.Test;

import ru.evvetro.cms.ui.SwtTest;
import ru.evvetro.cms.ui.calendar.dropdown.AutoClickingButton;

public class CButtonTest extends SwtTest {
	/**
	 * Incremented from widgetSelected; counter is the one listener the tests add and remove, so
	 * the count is the number of selections delivered.
	 */
	private final AtomicInteger selections = new AtomicInteger();
	private final SelectionAdapter counter = new SelectionAdapter() {
		@Override
		public void widgetSelected(SelectionEvent e) {
			selections.incrementAndGet();
		}
	};

	@Test
	public void clickFiresSelectionOnlyWhenReleasedOverTheButton() {
		CButton button = new CButton(shell, SWT.PUSH);
		button.setText("OK");
		button.addSelectionListener(counter);
		open(100, 40);
		click(button, 5, 5);
		assertEquals(1, selections.get());
		// A press inside and a release at x = -5, left of the button, is not a click, so the count
		// must stay at 1.
		send(button, SWT.MouseDown, 5, 5);
		send(button, SWT.MouseUp, -5, 5);
		assertEquals(1, selections.get());
		// After removal a full click inside must no longer reach counter.
		button.removeSelectionListener(counter);
		click(button, 5, 5);
		assertEquals(1, selections.get());
	}

	@Test
	public void toggleButtonFlipsItsSelection() {
		CButton button = new CButton(shell, SWT.TOGGLE);
		open(100, 40);
		click(button, 5, 5);
		assertTrue(button.getSelection());
		click(button, 5, 5);
		assertFalse(button.getSelection());
	}

	@Test
	public void autoClickingButtonRepeatsWhileHeld() {
		AutoClickingButton button = new AutoClickingButton(shell, SWT.PUSH);
		button.setRepeatDelay(20);
		button.addSelectionListener(counter);
		open(100, 40);
		send(button, SWT.MouseDown, 5, 5);
		// The press alone already delivers one selection, before any repeat starts.
		assertEquals(1, selections.get());
		// Holding the press through run(700) with a 20 ms repeat delay must yield more than three
		// selections in total.
		run(700);
		send(button, SWT.MouseUp, 5, 5);
		int held = selections.get();
		assertTrue("repeated: " + held, held > 3);
		// 200 ms more after the release must add nothing, because repeating ends at MouseUp.
		run(200);
		assertEquals(held, selections.get());
	}
}
