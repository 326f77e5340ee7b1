/*
 * Builds the header of the results area: a title label on the left and a clickable label on the
 * right that toggles between favorites and search-results mode. Above them is a full-width strip
 * with a small waiting animation, a progress text and a Stop button. A mouse press on the toggle
 * flips favoritesActive, rewrites both texts and notifies the SwitcherListener. The strip
 * subscribes to the shared small waiting animation while visible and releases it when hidden or
 * disposed, so the strip's visibility records whether a subscription is held.
 */
package ru.evvetro.cms.archive.search.view.widgets.result;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

import ru.evvetro.cms.archive.search.Activator;
import ru.evvetro.cms.design.ArchiveDesignSettings;
import ru.evvetro.cms.design.DesignSettings;
import ru.evvetro.cms.ui.button.CButton;
import ru.evvetro.cms.ui.button.SearchCBtnRendererMaroon;
import ru.evvetro.cms.ui.resources.AnimationImage;
import ru.evvetro.cms.ui.resources.AnimationListener;

public class PanelSwitcher extends Composite implements MouseListener,
		AnimationListener, SelectionListener, DisposeListener {

	public interface SwitcherListener {
		void switched();
	}
	
	private Composite searchInProgressPanel;

	/**
	 * false means search-results mode; mouseDown toggles it and actualizeButtonsState renders it.
	 */
	private boolean favoritesActive = false;

	/**
	 * Называние поиска
	 * */
	private CLabel leftButton;
	/**
	 * Switches between favorites and search results
	 * */
	private CLabel rightButton;

	private final Cursor handCursor = getDisplay().getSystemCursor(
			SWT.CURSOR_HAND);

	private CLabel progressImg;

	private CButton stopButton;

	private SwitcherListener listener;

	public PanelSwitcher(Composite parent) {
		super(parent, SWT.NONE);
		addDisposeListener(this);

		GridLayout layout = new GridLayout(2, false);
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		layout.verticalSpacing = ArchiveDesignSettings.SMALL_ANIMATION_VS_CONTENT_V_SPACE;
		setLayout(layout);

		createSearchInProgressPanel(this);
		createNavigation(this);
	}

	public boolean isFavoritesActive() {
		return this.favoritesActive;
	}

	public void setSearchInProgressVisible(boolean isVisible) {
		// Returning on an unchanged state keeps each addAnimationListener paired with exactly one
		// remove and release, which widgetDisposed also relies on.
		if (isVisible == searchInProgressPanel.getVisible())
			return;

		if (isVisible) {
			progressImg.setImage(ArchiveDesignSettings
					.getSmallWaitingAnimation().getImage());
			ArchiveDesignSettings.getSmallWaitingAnimation()
					.addAnimationListener(this);
		} else {
			ArchiveDesignSettings.getSmallWaitingAnimation()
					.removeAnimationListener(this);
			ArchiveDesignSettings.releaseSmallWaitingAnimation();
			progressImg.setImage(null); // the released frames are disposed with the animation
		}
		GridData gData = (GridData) searchInProgressPanel.getLayoutData();
		// exclude stops the grid from reserving space for the hidden strip; the parent is laid out
		// because the switcher's own height changes with it.
		gData.exclude = !isVisible;

		searchInProgressPanel.setVisible(isVisible);

		getParent().layout();
	}

	protected void createSearchInProgressPanel(Composite parent) {
		searchInProgressPanel = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout(2, false);
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		layout.horizontalSpacing = ArchiveDesignSettings.SMALL_ANIMATION_H_SPACING;
		searchInProgressPanel.setLayout(layout);

		progressImg = new CLabel(searchInProgressPanel, SWT.NONE);
		// The animation spans both rows on the left, with the text bottom-aligned in the first row
		// and Stop top-aligned in the second, so the pair meets at the middle beside it.
		GridData imgData = new GridData(SWT.FILL,
				SWT.FILL, false, true);
		imgData.verticalSpan = 2;
		progressImg.setLayoutData(imgData);

		Label text = new Label(searchInProgressPanel, SWT.NONE);
		text.setForeground(ArchiveDesignSettings.TEXT_COLOR);
		text.setFont(DesignSettings.HEADER_FONT);
		text.setText("Search in progress...");
		GridData textData = new GridData(SWT.LEFT,
				SWT.BOTTOM, true, true);
		text.setLayoutData(textData);

		stopButton = new CButton(searchInProgressPanel, SWT.PUSH);

		stopButton.setForeground(ArchiveDesignSettings.TEXT_COLOR);
		stopButton.setFont(DesignSettings.BOLD_FONT);
		stopButton.setButtonRenderer(SearchCBtnRendererMaroon.getInstance());
		stopButton.setText("Stop");

		GridData stopData = new GridData(SWT.LEFT,
				SWT.TOP, false, true);
		stopButton.setLayoutData(stopData);
		stopButton.addSelectionListener(this);

		GridData gridData = new GridData(SWT.FILL,
				SWT.FILL, true, false);
		gridData.horizontalSpan = 2;
		searchInProgressPanel.setLayoutData(gridData);
		// The strip starts excluded and hidden, matching the first getVisible() check in
		// setSearchInProgressVisible.
		gridData.exclude = true;
		searchInProgressPanel.setVisible(false);

	}

	protected void createNavigation(Composite parent) {

		leftButton = new CLabel(parent, SWT.NONE);
		leftButton.setForeground(ArchiveDesignSettings.TEXT_COLOR);
		leftButton.setFont(DesignSettings.BOLD_HEADER_FONT);

		GridData resData = new GridData(SWT.LEFT,
				SWT.FILL, true, true);
		leftButton.setLayoutData(resData);
		
		rightButton = new CLabel(parent, SWT.NONE);
		rightButton.setForeground(ArchiveDesignSettings.TEXT_COLOR);
		rightButton.setCursor(handCursor);
		rightButton.addMouseListener(this);
		rightButton.setImage(ArchiveDesignSettings.getThumbsImage());

		GridData favData = new GridData(SWT.RIGHT,
				SWT.FILL, true, true);
		rightButton.setLayoutData(favData);

		// Sets the initial texts; both labels exist by now, which actualizeButtonsState requires.
		actualizeButtonsState();
	}

	protected void actualizeButtonsState() {
		// In each mode the left label names the current list and the right one offers the other;
		// layout() refits the changed texts.
		if (favoritesActive) {
			leftButton.setText("Favorites:");
			rightButton.setText("Search results");
		} else {
			leftButton.setText("Search results:");
			rightButton.setText("Favorites");
		}
		layout();
	}

	public void setSwitcherListener(SwitcherListener listener) {
		this.listener = listener;
	}

	public void nextImage(AnimationImage animation, Image image) {
		// setImage on a disposed SWT widget throws, so frames are dropped once the label is gone.
		if (!progressImg.isDisposed())
			progressImg.setImage(image);
	}

	public void mouseDoubleClick(MouseEvent e) {
	}

	public void mouseDown(MouseEvent e) {
		// Only rightButton registers this listener, so any mouse button pressed on it toggles the
		// mode.
		favoritesActive = !favoritesActive;
		actualizeButtonsState();
		if (listener != null)
			listener.switched();
	}

	public void mouseUp(MouseEvent e) {
	}

	public void widgetSelected(SelectionEvent e) {
		// This only stops the search through the controller; the strip is not hidden here.
		if (e.widget.equals(stopButton))
			Activator.getArchiveSearchController().stopSearch();
	}

	public void widgetDefaultSelected(SelectionEvent e) {
	}

	@Override
	public void widgetDisposed(DisposeEvent e) { // also when the view closes: SWT then calls no dispose() of its widgets
		// The animation is released only when the strip is visible, which by
		// setSearchInProgressVisible is exactly when a subscription is held.
		if (searchInProgressPanel.getVisible()) {
			ArchiveDesignSettings.getSmallWaitingAnimation()
					.removeAnimationListener(this);
			ArchiveDesignSettings.releaseSmallWaitingAnimation();
		}
		stopButton.removeSelectionListener(this);
		listener = null;
		rightButton.removeMouseListener(this);
	}
}
