// Stand-in for SWT's TableTree, which SWT removed after 3.5: JFace 3.5's OpenStrategy, used by every
// structured viewer, refers to it in an instanceof check. No CMS code creates one.
package org.eclipse.swt.custom;

import org.eclipse.swt.widgets.Composite;

public class TableTree extends Composite {

	/**
	 * Private, unlike SWT's public constructor, so nothing can create one.
	 */
	private TableTree(Composite parent, int style) {
		super(parent, style);
	}
}
