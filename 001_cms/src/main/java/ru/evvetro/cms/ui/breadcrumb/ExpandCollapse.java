/*
 * Describes a widget with collapsed and expanded sizes and a selection state.
 */
package ru.evvetro.cms.ui.breadcrumb;

import org.eclipse.swt.graphics.Point;

public interface ExpandCollapse {
	public Point getExpandedSize();
	public Point getCollapsedSize();
	
	public boolean isSelected();
}
