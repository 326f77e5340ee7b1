/*
 * Lays out primary breadcrumb items in a single unwrapped row and tracks which one is selected.
 * The first primary item added is selected and given its expanded size, and later ones start at
 * their collapsed size. A click on a primary item goes through a wrapper listener: it deselects
 * the previous item, calls the caller's listener, then selects the clicked item. Secondary items
 * are built inside a primary item's own panel, which keeps its own selection.
 */
package ru.evvetro.cms.ui.breadcrumb;

import org.eclipse.jface.layout.RowLayoutFactory;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.RowData;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Composite;

public class BreadcrumbControl extends Composite {

	private PrimaryItem selectedPrimary;

	public BreadcrumbControl(Composite parent, int style) {
		super(parent, style);
		RowLayout layout = RowLayoutFactory.fillDefaults().wrap(false).create();
		// With fill set, a horizontal row makes every item as tall as the tallest one.
		layout.fill = true;
		setLayout(layout);
	}

	public PrimaryItem addPrimaryItem(String name, Image icon, SelectionListener listener) {
		PrimaryItem item = new PrimaryItem(this, name, icon);
		RowData data = new RowData();
		data.width = item.getCollapsedSize().x;
		data.height = item.getCollapsedSize().y;

		// The first item added becomes the selected one, so its layout data takes the expanded
		// size instead of the collapsed one.
		if (selectedPrimary == null) {
			selectedPrimary = item;
			item.select();

			data.width = item.getExpandedSize().x;
			data.height = item.getExpandedSize().y;
		}
		item.setLayoutData(data);

		// Wrapping the caller's listener keeps selectedPrimary in step with every click.
		item.addSelectionListener(new PrimaryItemSelectionListener(item, listener));
		return item;
	}

	public SecondaryItem addSeconadryItem(PrimaryItem item, String name, Image image) {
		SecondaryPanel panel = item.getSecondaryPanel();
		SecondaryItem secondaryItem = new SecondaryItem(panel, name, image);

		panel.addSecondaryItem(secondaryItem);

		return secondaryItem;
	}

	private class PrimaryItemSelectionListener extends SelectionAdapter {

		private PrimaryItem item;
		private SelectionListener listener;

		public PrimaryItemSelectionListener(PrimaryItem item, SelectionListener listener) {
			this.item = item;
			this.listener = listener;
		}

		@Override
		public void widgetSelected(SelectionEvent e) {
			if (selectedPrimary != null)
				selectedPrimary.deselect();
			// The caller's listener runs after the old item is deselected but before the new one
			// is selected, so during the callback selectedPrimary still points at the previous
			// item.
			listener.widgetSelected(e);
			item.select();
			selectedPrimary = item;
		}

	}
}
