/*
 * Text, image and parent-row access for rows in the devices tree.
 */
package ru.evvetro.cms.ui.tree;

import org.eclipse.swt.graphics.Image;

public interface MDPanelItem {

	public Image getImage();

	public String getText();

	public void setImage(Image image);

	public void setText(String text);
	
	public MDPanelItem getParentItem();
}
