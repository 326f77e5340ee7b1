/*
 * Lays out a primary item's secondary items in a row and tracks the selected one. The first item
 * added is selected and laid out at its expanded size, and later items start collapsed. A click on
 * an item deselects the previous one and selects the clicked one.
 */
package ru.evvetro.cms.ui.breadcrumb;

import org.eclipse.jface.layout.RowLayoutFactory;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.RowData;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Composite;

import ru.evvetro.cms.design.BreadcrumbDesignSettings;

public class SecondaryPanel extends Composite {

	private SecondaryItem selected;
	/**
	 * A field initializer runs before the constructor body, so the layout already exists when
	 * center is set.
	 */
	private RowLayout layout = RowLayoutFactory.fillDefaults().create();
	

	public SecondaryPanel(PrimaryItem primary, int style) {
		super(primary, style);
		layout.center = true;
		setLayout(layout);
		// Uses the pressed colour, the same one a selected primary item shows.
		setBackground(BreadcrumbDesignSettings.C_PRIMARY_PRESSED);
	}
	
	public void addSecondaryItem(SecondaryItem secondaryItem) {
		if (selected == null) {
			selected = secondaryItem;
			selected.setLayoutData(new RowData(secondaryItem.getExpandedSize()));
			selected.select();
		} else {
			secondaryItem.setLayoutData(new RowData(secondaryItem.getCollapsedSize()));
		}

		secondaryItem.addSelectionListener(new SecondaryItemSelectionListener(secondaryItem));

		// Set on every add but always to the same value, so a panel with no items keeps the zero
		// right margin from fillDefaults.
		layout.marginRight = BreadcrumbDesignSettings.SECONDARY_PANEL_RIGHT_MARGIN;
	}
	
	private class SecondaryItemSelectionListener extends SelectionAdapter {
		private SecondaryItem item;
		
		public SecondaryItemSelectionListener(SecondaryItem item) {
			this.item = item;
		}

		@Override
		public void widgetSelected(SelectionEvent e) {
			if (selected != null)
				selected.deselect();
			// The item is stored before select is called, so getSelected already returns it when
			// select runs.
			selected = item;
			item.select();
		}
	}
	
	/**
	 * Returns null until the first item is added.
	 */
	public SecondaryItem getSelected() {
		return selected;
	}

}
