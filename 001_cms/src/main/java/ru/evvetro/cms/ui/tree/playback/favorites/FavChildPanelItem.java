/*
 * Defines the leaf row under a favorites node: an indented, hand-cursor description label plus a
 * remove button. The public constructor creates the row as an SWT child of its node and registers
 * it with addItem, and dispose unregisters it, so the node's list tracks its live children. A
 * click on the remove button fires a Selection event whose detail differs from the ones
 * setSelection sends. The mouse handlers make the label bold while pressed and switch the row
 * background on hover.
 */
package ru.evvetro.cms.ui.tree.playback.favorites;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;

import ru.evvetro.cms.design.DesignSettings;
import ru.evvetro.cms.design.FavInPlaybackSettings;
import ru.evvetro.cms.ui.button.CButton;
import ru.evvetro.cms.ui.tree.MDPanelItem;

/**
 * Child panel item of the favorites panel. 
 */
public class FavChildPanelItem extends FavAbstractPanelItem implements SelectionListener {
	/**
	 * Set only by the public constructor. It is null when the protected one is used directly,
	 * which is why dispose checks it.
	 */
	private FavNodePanelItem parent;
	
	/**
	 * Assigned from createButtonsArea during the super constructor; the field has no initializer,
	 * so that value is kept.
	 */
	private CButton removeFromFavorites;
	
	/**
	 * Protected constructor. Do not use directly!
	 * @param parent {@link Composite}
	 * @param style <code>int</code> SWT style bits
	 */
	protected FavChildPanelItem(Composite parent, int style) {
		super(parent, style);
		setHorizontalIndentation(FavInPlaybackSettings.FAV_LEFT_INDENT_OF_CHILD_ITEM);
	}
	
	/**
	 * Constructs favorites child panel item
	 * @param parent {@link FavNodePanelItem} items parent
	 */
	public FavChildPanelItem(FavNodePanelItem parent) {
		this(parent, SWT.NONE);
		this.parent = parent;
		// addItem gives this row layout data that follows the node's expanded state.
		this.parent.addItem(this);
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
	protected Composite createDescriptionArea(Composite parent) {
		Composite area = super.createDescriptionArea(parent);
		area.setCursor(getDisplay().getSystemCursor(SWT.CURSOR_HAND));
		return area;
	}

	@Override
	protected Composite createButtonsArea(Composite parent) {
		Composite container = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout(1, false);
		layout.verticalSpacing = 0;
		layout.horizontalSpacing = 0;
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		layout.marginLeft = 5;
		container.setLayout(layout);
				
		removeFromFavorites = new CButton(container, SWT.PUSH);
		removeFromFavorites.setImage(FavInPlaybackSettings.getRemoveFavImage());
		removeFromFavorites.setVisible(true);
		removeFromFavorites.addSelectionListener(this);
		// Sizes the button to exactly its image.
		removeFromFavorites.setLayoutData(new GridData(removeFromFavorites.getImageSize().x, removeFromFavorites.getImageSize().y));
		removeFromFavorites.setCursor(getDisplay().getSystemCursor(SWT.CURSOR_HAND));
		return container;
	}
	
	private void removeClicked() {
		Event event = new Event();
		event.item = this;
		// The nonzero detail lets listeners tell a remove request from an ordinary selection,
		// whose Event.detail stays zero.
		event.detail = 64;
		notifyListeners(SWT.Selection, event);
	}

	@Override
	protected Font descriptionAreaFont() {
		return DesignSettings.DEFAULT_FONT;
	}
	
	@Override
	public void mouseDown(MouseEvent e) {
		// The label is bold while the button is pressed and is restored in mouseUp; super sends
		// the selection events.
		setFont(DesignSettings.BOLD_FONT);
		super.mouseDown(e);
	}
	
	@Override
	public void mouseUp(MouseEvent e) {
		setFont(descriptionAreaFont());
		super.mouseUp(e);
	}
	
	@Override
	public void mouseEnter(MouseEvent e) {
		setFont(descriptionAreaFont());
		setBackground(FavInPlaybackSettings.CHILD_ITEM_HOVER);
	}
	
	@Override
	public void mouseExit(MouseEvent e) {
		setFont(descriptionAreaFont());
		setBackground(FavInPlaybackSettings.PANEL_BG);
	}
	
	@Override
	public void dispose() {
		if (removeFromFavorites != null) {
			removeFromFavorites.removeSelectionListener(this);
		}
		// Unregistering first keeps the node's list and expand button in step; this is skipped
		// when the node is already disposed.
		if (parent != null && (!parent.isDisposed())) {
			parent.removeItem(this);
		}
		super.dispose();
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		removeClicked();
	}

	@Override
	public void widgetDefaultSelected(SelectionEvent e) {	
		
	}
}
