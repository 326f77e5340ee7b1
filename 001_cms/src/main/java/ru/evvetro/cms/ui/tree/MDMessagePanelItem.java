/*
 * A non-selectable text row appended under a device panel to show a message; it registers itself
 * with that device and has no expand/collapse area or buttons.
 */
package ru.evvetro.cms.ui.tree;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

public class MDMessagePanelItem extends MDAbstractPanelItem {

	private MDPanelItem parent;
	
	
	protected MDMessagePanelItem(Composite parent, int style) {
		super(parent, style);
	}

	public MDMessagePanelItem(MDDevicePanelItem parent) {
		this(parent, SWT.NONE);
		
		this.parent = parent;
		
		parent.addItem(this);
		
		setSelectable(false);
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
