/*
 * Implements the top-level favorites row, which owns a list of FavChildPanelItem rows and shows or
 * hides them. Child rows add and remove themselves through addItem and removeItem, and each change
 * runs checkExpandAbility, which shows the expand button only while the list is non-empty. A press
 * on the indent area, the description or the expand button toggles setExpanded. That method flips
 * each child's GridData.exclude, swaps the button image, re-lays out the row and fires Expand or
 * Collapse.
 */
package ru.evvetro.cms.ui.tree.playback.favorites;

import java.util.LinkedList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;

import ru.evvetro.cms.design.DesignSettings;
import ru.evvetro.cms.design.FavInPlaybackSettings;
import ru.evvetro.cms.ui.tree.MDPanelItem;

public class FavNodePanelItem extends FavAbstractPanelItem {
	
	private Label expandButton;
	
	/**
	 * This initializer runs after the super constructor, which is harmless because header creation
	 * never reads the flag.
	 */
	private boolean isExpanded = false;
	
	/**
	 * Guarded by synchronized blocks on the list itself, while checkExpandAbility locks the item
	 * instead.
	 */
	private final List<FavChildPanelItem> subItems = new LinkedList<FavChildPanelItem>();
		
	/**
	 * Constructs favorites node panel item
	 */
	public FavNodePanelItem(Composite parent) {
		super(parent, SWT.NONE);
	}
	
	@Override
	public MDPanelItem getParentItem() {
		return null;
	}
	
	@Override
	protected Composite createExpandCollapseArea(Composite parent) {
		Composite container = new Composite(parent, SWT.NONE);
		container.setLayout(new FillLayout());	
		
		// The superclass's recursive listeners skip this area, so the label registers the mouse
		// listener itself.
		expandButton = new Label(container, SWT.PUSH);
		expandButton.setImage(getExpandImage());
		expandButton.addMouseListener(this);
		expandButton.setCursor(getDisplay().getSystemCursor(SWT.CURSOR_HAND));
		
		return container;
	}
	
	@Override
	protected Composite createButtonsArea(Composite parent) {
		return null;
	}

	@Override
	protected Font descriptionAreaFont() {
		return DesignSettings.BOLD_FONT;
	}
	
	@Override
	public void mouseDown(MouseEvent e) {
		// There is no super call, so a press toggles expansion and sends no selection event.
		setExpanded(!isExpanded());
	}
	
	public boolean hasChildren() {
		return !subItems.isEmpty();
	}
	
	protected void addItem(FavChildPanelItem childItem) {
		synchronized (subItems) {
			subItems.add(childItem);
			GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, false);
			// A child added while the node is collapsed is excluded from the layout and takes no
			// space.
			gridData.exclude = !isExpanded();
			childItem.setLayoutData(gridData);
			checkExpandAbility();
		}
	}
	
	protected void removeItem(FavChildPanelItem subItem) {
		synchronized (subItems) {
			subItems.remove(subItem);
			checkExpandAbility();
		}
	}
	
	protected void removeAll() {
		synchronized (subItems) {
			// disposing a child removes it from subItems, so iterate over a copy
			for (FavChildPanelItem item : new LinkedList<FavChildPanelItem>(subItems)) {
				item.dispose();
			}
			// clear drops any entries left over; checkExpandAbility then hides the button and
			// resets the node to collapsed.
			subItems.clear();
			checkExpandAbility();
		}
	}
	
	public boolean isExpanded() {
		return isExpanded;
	}
	
	public void setExpanded(boolean expanded) {
		synchronized (subItems) {
			// With no children nothing changes and no event fires.
			if (subItems.isEmpty()) {
				return;
			}
			for (FavChildPanelItem subItem : subItems) {
				if (subItem.getLayoutData() instanceof GridData) {
					GridData gridData = (GridData) subItem.getLayoutData();
					gridData.exclude = !expanded;
				}
			}
		}
		
		int eventType;
		if (expanded) {
			eventType = SWT.Expand;
			expandButton.setImage(getCollapseImage());
		} else {
			eventType = SWT.Collapse;
			expandButton.setImage(getExpandImage());
		}
		isExpanded = expanded;
		layout(false);
		
		Event event = new Event();
		event.item = this;
		notifyListeners(eventType, event);
	}
	
	/**
	 * Example: removing the last child hides the button, resets its image and marks the node
	 * collapsed without firing Collapse. checkWidget throws if the widget is disposed or is called
	 * off the UI thread.
	 */
	private synchronized void checkExpandAbility() {
		checkWidget();
		if (expandButton == null) {
			return;
		}
		
		boolean visible = !subItems.isEmpty();
		expandButton.setVisible(visible);		
		if (!visible) {
			expandButton.setImage(getExpandImage());
			isExpanded = false;
		}
	}
	
	protected Image getExpandImage() {
		return FavInPlaybackSettings.getExpandFavImage();
	}
	
	protected Image getCollapseImage() {
		return FavInPlaybackSettings.getCollapseFavImage();
	}
}
