/*
 * Base for menus that pick one value of T: the constructor adds a radio item per value, each
 * carrying its value as item data, and subclasses supply current and select to read and change the
 * bound setting. The checks are synced from current again on every show, so changes made elsewhere
 * appear the next time the menu opens.
 */
package ru.evvetro.cms.widgets.recordsdiagram.cont;

import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

/** Fills a menu with one radio item per value; the item of the current value is checked when shown. */
abstract class RadioMenuController<T> {

	RadioMenuController(final Menu menu, List<T> values) {
		for (final T value : values) {
			final MenuItem item = new MenuItem(menu, SWT.RADIO);
			// The item text comes from toString, so the toString of each value decides what the
			// user reads.
			item.setText(value.toString());
			item.setData(value);
			item.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					// SWT fires selection for the radio item being unchecked as well as for the
					// one being checked; getSelection keeps only the latter, and equals skips
					// reselecting the current value.
					if (item.getSelection() && !value.equals(current())) {
						select(value);
					}
				}
			});
		}
		menu.addListener(SWT.Show, new Listener() {
			public void handleEvent(Event event) {
				for (MenuItem item : menu.getItems()) {
					// Matches by equals against the item data, so T needs an equals that matches
					// what current returns.
					item.setSelection(item.getData().equals(current()));
				}
			}
		});
	}

	protected abstract T current();

	protected abstract void select(T value);
}
