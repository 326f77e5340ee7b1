/*
 * A leaf row under a device row that has no expand or buttons area, so its header holds only the
 * strip and the description.
 */
package ru.evvetro.cms.ui.tree;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

public class MDChannelPanelItem extends MDAbstractPanelItem {

	private MDDevicePanelItem parent;

	protected MDChannelPanelItem(Composite parent, int style) {
		super(parent, style);
	}

	/**
	 * Registering with the parent device sets this row's layout data, its 40-pixel indent and its
	 * initial visibility.
	 */
	public MDChannelPanelItem(MDDevicePanelItem parent) {
		this(parent, SWT.NONE);
		this.parent = parent;
		parent.addItem(this);
	}

	@Override
	public MDPanelItem getParentItem() {
		return parent;
	}

	@Override
	protected Composite createExpandCollapseArea(Composite parent) {
		return null;
	}

	@Override
	protected Composite createButtonsArea(Composite parent) {
		return null;
	}

}
