// Stand-in for SWT's TableTreeItem, which SWT removed after 3.5: JFace 3.5's OpenStrategy refers to it.
// No CMS code creates one.
package org.eclipse.swt.custom;

import org.eclipse.swt.widgets.Item;

public class TableTreeItem extends Item {

	/**
	 * Private, unlike SWT's public constructor, so no item can be made.
	 */
	private TableTreeItem(TableTree parent, int style) {
		super(parent, style);
	}
}
