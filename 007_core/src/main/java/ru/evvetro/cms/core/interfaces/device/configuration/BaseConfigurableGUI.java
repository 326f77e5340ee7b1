/*
 * An abstract SWT composite that holds a device's settings pages, which can sit in nested tab
 * folders. Subclasses build tabs with createSubItem and register each page with addPage. apply
 * asks every registered page to commit its values and reports failure as a whole. Switching tabs,
 * or calling updateInitialPage once, makes the visible page reload its content through
 * updateContent.
 */
package ru.evvetro.cms.core.interfaces.device.configuration;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

import ru.evvetro.cms.core.configuration.DeviceConfiguration;
import ru.evvetro.cms.core.exceptions.DeviceException;

public abstract class BaseConfigurableGUI extends Composite {

	/**
	 * Pages in the order they were registered. apply visits each one, and only pages added through
	 * addPage take part.
	 */
	List<IPreferencePage> preferencePages = new ArrayList<IPreferencePage>();

	public BaseConfigurableGUI(Composite parent) {
		super(parent, SWT.NONE);
	}

	public void apply() throws IllegalArgumentException, DeviceException {
		// The loop does not stop at the first failure, so every page still gets performOk. For
		// example, with three pages where the second returns false, all three run and then the
		// exception is thrown.
		boolean isError = false;
		for (IPreferencePage preferencePage : preferencePages) {
			if (!preferencePage.performOk()) {
				isError = true;
			}
		}
		if (isError) {
			throw new IllegalArgumentException();
		}
	}

	/**
	 * Given a CTabFolder, this adds a tab whose control is a new FillLayout composite and returns
	 * that composite. Given any other composite, it creates a bordered tab folder with the refresh
	 * listener and returns the folder. A null parent returns null.
	 */
	protected Composite createSubItem(Composite parent, String text, Image image) {
		if (parent instanceof CTabFolder) {
			CTabFolder tabFolder = (CTabFolder) parent;
			tabFolder.setSelection(0);
			CTabItem item = new CTabItem(tabFolder, SWT.NONE);
			if (text != null) {
				item.setText(text);
			}
			if (image != null) {
				item.setImage(image);
			}
			Composite composite = new Composite(tabFolder, SWT.NONE);
			composite.setLayout(new FillLayout());
			item.setControl(composite);
			return composite;
		} else if (parent instanceof Composite) {
			CTabFolder tabFolder = new CTabFolder(parent, SWT.BORDER);
			tabFolder.setSelection(0);
			// Refreshes the newly selected page each time the user switches tabs.
			tabFolder.addSelectionListener(new TabSelectionListener(tabFolder));
			return tabFolder;
		}
		return null;
	}

	private class TabSelectionListener extends SelectionAdapter {

		private final CTabFolder tabFolder;

		public TabSelectionListener(CTabFolder tabFolder) {
			this.tabFolder = tabFolder;
		}

		public void widgetSelected(SelectionEvent e) {
			handleSelected(tabFolder);
		}
	}

	protected void addPage(IPreferencePage preferencePage) {
		preferencePages.add(preferencePage);
	}

	/**
	 * Call this after the tabs are built so the page shown first also gets updateContent, because
	 * the listener reacts only to selection events.
	 */
	protected void updateInitialPage(Composite root) {
		if (root instanceof CTabFolder) {
			handleSelected((CTabFolder) root);
		}
	}

	/**
	 * Expects a selected tab whose control is a composite with at least one child; otherwise this
	 * fails at runtime. That first child is refreshed if it is a page. If it is a nested folder,
	 * its selected tab's first child is refreshed instead. No deeper levels are searched.
	 */
	private void handleSelected(CTabFolder tabFolder) {
		Composite composite = (Composite) tabFolder.getSelection().getControl();
		Control child = composite.getChildren()[0];
		if (child instanceof PreferencePage) {
			updatePage((PreferencePage) child);
		} else if (child instanceof CTabFolder) {
			CTabFolder childTabFolder = (CTabFolder) child;
			Control page = ((Composite) childTabFolder.getSelection().getControl()).getChildren()[0];
			if (page instanceof PreferencePage) {
				updatePage((PreferencePage) page);
			}
		}
	}

	private void updatePage(PreferencePage page) {
		page.updateContent();
	}

	public abstract DeviceConfiguration getConfiguration();

	public abstract void setConfiguration(DeviceConfiguration cfg);
}
