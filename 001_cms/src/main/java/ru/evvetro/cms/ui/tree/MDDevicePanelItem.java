/*
 * A top-level row in the devices tree that owns channel rows. The rows are created as its
 * children, kept in a list, and shown or hidden by flipping their GridData exclude flags and
 * laying out again. An expand label, visible only while sub-items exist, toggles expansion and
 * fires Expand or Collapse. A disconnect button, hidden at first, fires a Selection event with a
 * marked detail value. Changes to the sub-item list synchronize on the list itself.
 */
package ru.evvetro.cms.ui.tree;

import java.util.LinkedList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;

import ru.evvetro.cms.design.DevicesTreeDesignSettings;
import ru.evvetro.cms.ui.button.CButton;
import ru.evvetro.cms.ui.button.PinCBtnRenderer;

public class MDDevicePanelItem extends MDAbstractPanelItem implements SelectionListener {

	private volatile boolean isExpanded = false;
	private Label expandButton;
	private CButton disconnectButton;
	/**
	 * Insertion order matters: selectSubItem looks items up by their position in this list.
	 */
	private final List<MDAbstractPanelItem> subItems = new LinkedList<MDAbstractPanelItem>();
	
	private static final int channelItemIndent = 40;

	public MDDevicePanelItem(MDDevicesTree parent) {
		super(parent, SWT.NONE);
		setBackgroundMode(SWT.INHERIT_FORCE);
		this.setBackground(DevicesTreeDesignSettings.NORMAL_BG_COLOR);
		
		// Runs after the superclass built the expand label, so the label starts hidden while there
		// are no sub-items.
		checkExpandAbility();
	}

	@Override
	public MDPanelItem getParentItem() {
		return null;
	}

	protected void addItem(MDAbstractPanelItem subItem) {
		synchronized (subItems) {
			subItems.add(subItem);
			GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, false);
			// A new item starts excluded from layout when the row is collapsed, matching its
			// siblings.
			gridData.exclude = !isExpanded();
			subItem.setLayoutData(gridData);
			subItem.setHorizontalIndentation(channelItemIndent);
			checkExpandAbility();
		}
	}

	protected void removeItem(MDAbstractPanelItem subItem) {
		synchronized (subItems) {
			subItems.remove(subItem);
			// When the last item goes, checkExpandAbility hides the expand label and resets the
			// row to collapsed.
			subItem.dispose();
			checkExpandAbility();
		}
	}

	protected boolean removeAll() {
		synchronized (subItems) {
			for (MDAbstractPanelItem item : subItems)
				item.dispose();
			// Returns true only if at least one item was removed.
			boolean res = !subItems.isEmpty();
			subItems.clear();
			checkExpandAbility();
			return res;
		}
	}

	/**
	 * Locks on this row, not on the sub-item list. With no sub-items it resets the image and the
	 * expanded flag without firing Collapse.
	 */
	private synchronized void checkExpandAbility() {
		// checkWidget throws SWTException when called off the UI thread or after disposal.
		checkWidget();
		if (expandButton == null)
			return;
		boolean visible = !subItems.isEmpty();
		expandButton.setVisible(visible);

		if (!visible) {
			expandButton.setImage(getExpandImage());
			isExpanded = false;
		}
	}

	/**
	 * With no sub-items nothing changes and no event fires. Otherwise the exclude flags, image and
	 * flag are updated, the row is laid out, and Expand or Collapse fires even if the state was
	 * already the same.
	 */
	public void setExpanded(boolean expanded) {
		synchronized (subItems) {
			if (subItems.isEmpty())
				return;
			for (MDAbstractPanelItem subItem : subItems)
				if (subItem.getLayoutData() instanceof GridData) {
					GridData gridData = (GridData) subItem.getLayoutData();
					gridData.exclude = !expanded;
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

	public boolean isExpanded() {
		return isExpanded;
	}

	@Override
	protected Composite createExpandCollapseArea(Composite parent) {
		Composite container = new Composite(parent, SWT.NONE);
		container.setLayout(new FillLayout());

		expandButton = new Label(container, SWT.PUSH);
		expandButton.setImage(getExpandImage());
		// A Label sends no selection events, so its clicks reach this row through mouseDown.
		expandButton.addMouseListener(this);
		return container;
	}

	@Override
	protected Composite createButtonsArea(Composite parent) {
		Composite container = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout(1, false);
		layout.verticalSpacing = 0;
		layout.horizontalSpacing = 0;
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		container.setLayout(layout);

		disconnectButton = new CButton(container, SWT.PUSH);
		disconnectButton.setImage(DevicesTreeDesignSettings.getDisconnectImage());
		disconnectButton.setButtonRenderer(PinCBtnRenderer.getInstance());
		disconnectButton.setVisible(false);
		disconnectButton.addSelectionListener(this);
		// The layout data is sized exactly to the disconnect image.
		disconnectButton.setLayoutData(new GridData(disconnectButton.getImageSize().x, disconnectButton.getImageSize().y));
		return container;
	}

	@Override
	protected Font descriptionAreaFont() {
		return DevicesTreeDesignSettings.DEVICE_NAME_FONT;
	}

	public void selectSubItems(boolean select) {
		synchronized (subItems) {
			for (MDAbstractPanelItem item : subItems)
				item.setSelection(select, false, 0);
		}
	}

	/**
	 * id is the sub-item's position in insertion order; selecting this way sends no events.
	 */
	public void selectSubItem(int id, boolean select) {
		synchronized (subItems) {
			if (subItems.get(id) != null)
				subItems.get(id).setSelection(select, false, 0);
		}
	}

	public void setDisconnectButtonVisible(boolean visible) {
		if (disconnectButton.isDisposed())
			return;
		if (visible != disconnectButton.isVisible())
			disconnectButton.setVisible(visible);
	}

	public boolean isDisconnectButtonVisible() {
		return disconnectButton.isVisible();
	}

	/**
	 * A row selection sends detail 0, so listeners can tell a disconnect click apart by its
	 * detail.
	 */
	private void disconnectClicked() {
		Event event = new Event();
		event.item = this;
		// detail marks the selection as a disconnect request
		event.detail = 64;
		notifyListeners(SWT.Selection, event);
	}

	protected Image getExpandImage() {
		return DevicesTreeDesignSettings.getExpandImage();
	}

	protected Image getCollapseImage() {
		return DevicesTreeDesignSettings.getCollapseImage();
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		if (e.widget.equals(expandButton)) {
			setExpanded(!isExpanded());
		} else if (e.widget.equals(disconnectButton)) {
			disconnectClicked();
		}
	}

	@Override
	public void widgetDefaultSelected(SelectionEvent e) {
	}

	@Override
	public void mouseDown(MouseEvent e) {
		// A press on the expand label toggles expansion instead of selection; presses elsewhere
		// fall through to the selection toggle.
		if (e.widget.equals(expandButton)) {
			setExpanded(!isExpanded());
		} else if (e.widget.equals(disconnectButton)) {
			disconnectClicked();
		} else
			super.mouseDown(e);
	}

	@Override
	public void mouseDoubleClick(MouseEvent e) {
		// Double clicks on the expand label are not forwarded.
		if (e.widget.equals(expandButton))
			return;
		super.mouseDoubleClick(e);
	}

	@Override
	public void dispose() {
		if (expandButton != null)
			expandButton.removeMouseListener(this);
		if (disconnectButton != null)
			disconnectButton.removeMouseListener(this);
		// The list is only cleared here; the items are children of this composite, so SWT disposes
		// them along with it.
		subItems.clear();
		super.dispose();
	}
}
