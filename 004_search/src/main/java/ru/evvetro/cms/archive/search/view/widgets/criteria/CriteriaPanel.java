/*
 * Side panel in which the user builds an archive search from criteria and starts it. The top row
 * holds add, clear-all and pin-toggle buttons; the middle is a scrollable column of CriterionItem
 * cards; the bottom holds "New search". Each card wraps the controls of one ArchiveSearchModule
 * and stores that module as its widget data. Adding, closing and clearing update both the
 * controller's module list and the cards, then resize the column and refresh the button states.
 * The constructor empties the controller's list so it matches the empty column. "New search"
 * validates the modules, then either shows the errors or disables the controls and starts the
 * search; invalidate re-enables them according to the service's searching flag.
 */
package ru.evvetro.cms.archive.search.view.widgets.criteria;

import java.lang.reflect.InvocationTargetException;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ru.evvetro.cms.archive.search.Activator;
import ru.evvetro.cms.archive.search.controllers.ArchiveSearchController;
import ru.evvetro.cms.core.exceptions.DeviceException;
import ru.evvetro.cms.core.interfaces.playback.ArchiveSearchModule;
import ru.evvetro.cms.design.ArchiveDesignSettings;
import ru.evvetro.cms.design.DesignSettings;
import ru.evvetro.cms.ui.button.CButton;
import ru.evvetro.cms.ui.button.PinCBtnRenderer;
import ru.evvetro.cms.ui.button.SearchCBtnRendererMaroon;
import ru.evvetro.cms.ui.composite.MDScrolledComposite;
import ru.evvetro.cms.ui.dialogs.MDMessageBox;
import ru.evvetro.cms.ui.services.IRunnable;

public class CriteriaPanel extends Composite implements SelectionListener,
		CriterionItem.CriterionListener {
	/**
	 * Part of Pin/Unpin button logic to provide a means for widgets inside this
	 * panel to be informed about state changes of that button.
	 * 
	 */
	public interface PinButtonListener {
		/**
		 * Receives the pin button's new selection state.
		 */
		void pinToggled(boolean slidePanelVisible);
	}

	private final static Logger logger = LoggerFactory
			.getLogger(CriteriaPanel.class);
	/**
	 * Minimum width of the scrolled criteria area; V_SPACING serves for the gaps and margins
	 * throughout the panel.
	 */
	private static final int MIN_WIDTH = 240;
	private static final int V_SPACING = 10;

	private Composite criteriaContainer;
	private final ArchiveSearchController archiveSearchController;
	private CButton addNewCriteria;

	private CButton clearAll;
	private CButton pinView;
	private CButton newSearchButton;
	/**
	 * A system cursor is owned by the display, so this panel never disposes it.
	 */
	private final Cursor handCursor = getDisplay().getSystemCursor(
			SWT.CURSOR_HAND);
	private PinButtonListener pinListener;

	public CriteriaPanel(Composite parent, int style) {
		super(parent, style);
		// INHERIT_FORCE makes children paint with this panel's background.
		setBackgroundMode(SWT.INHERIT_FORCE);

		setBackground(ArchiveDesignSettings.CRITERIA_PANEL_BG);
		GridLayout layout = new GridLayout();
		layout.horizontalSpacing = 0;
		layout.verticalSpacing = CriteriaPanel.V_SPACING;
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		layout.marginBottom = CriteriaPanel.V_SPACING;
		layout.marginTop = CriteriaPanel.V_SPACING;
		// There is no right margin here; the inner panels add it through marginRight so the scroll
		// bar stays flush.
		layout.marginLeft = CriteriaPanel.V_SPACING;
		setLayout(layout);

		createTopButtons(this);
		createCriteriaContainer(this);
		createBottomButtons(this);

		archiveSearchController = Activator.getArchiveSearchController();
		// Starting from an empty module list keeps the controller in step with the new, empty
		// criteria column.
		archiveSearchController.removeAllArchiveSearchModules();

	}

	/**
	 * Adjusts states of components in this view according to state of the App.
	 * There are desired that buttons are disabled while search in action.
	 * 
	 * @see ArchiveSearchService#isSearching()
	 */
	public void invalidate() {
		// While a search runs, every control stays disabled; otherwise the buttons follow whether
		// any criteria exist.
		boolean isSearching = Activator.getArchiveSearchService().isSearching();
		setControlsEnabled(!isSearching);
	}

	protected void createTopButtons(Composite parent) {
		Composite topPanel = new Composite(parent, SWT.NONE);
		GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, false);
		topPanel.setLayoutData(gridData);

		// Three columns: add, clear and pin. Pin grabs the spare width and aligns right, which
		// pushes it to the far edge.
		GridLayout layout = new GridLayout(3, false);
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		layout.marginRight = CriteriaPanel.V_SPACING;
		topPanel.setLayout(layout);

		addNewCriteria = new CButton(topPanel, SWT.PUSH);
		addNewCriteria.setImage(ArchiveDesignSettings.getAddCriteriaImage());
		addNewCriteria.setDisabledImage(ArchiveDesignSettings
				.getAddCriteriaImage());
		addNewCriteria.setButtonRenderer(PinCBtnRenderer.getInstance());
		addNewCriteria.setCursor(handCursor);
		GridData gridData1 = new GridData(SWT.LEFT, SWT.FILL, false, true);
		addNewCriteria.setLayoutData(gridData1);
		addNewCriteria.addSelectionListener(this);

		clearAll = new CButton(topPanel, SWT.PUSH);
		clearAll.setImage(ArchiveDesignSettings.getClearAllImage());
		clearAll.setDisabledImage(ArchiveDesignSettings.getClearAllImage());
		clearAll.setButtonRenderer(PinCBtnRenderer.getInstance());
		clearAll.setCursor(handCursor);
		GridData gridData2 = new GridData(SWT.LEFT, SWT.FILL, false, true);
		clearAll.setLayoutData(gridData2);
		clearAll.addSelectionListener(this);
		// No criteria exist yet; refreshButtonsState enables this once the first one is added.
		clearAll.setEnabled(false);

		// A toggle keeps its selected state; it shows the pin image when unselected and the unpin
		// image when selected.
		pinView = new CButton(topPanel, SWT.TOGGLE);
		pinView.setButtonRenderer(PinCBtnRenderer.getInstance());
		pinView.setImages(DesignSettings.getPinImage(),
				DesignSettings.getPinImage(), DesignSettings.getPinImage());
		pinView.setSelectedImages(DesignSettings.getUnpinImage(),
				DesignSettings.getUnpinImage(), DesignSettings.getUnpinImage());
		GridData gridData3 = new GridData(SWT.RIGHT, SWT.FILL, true, true);
		pinView.setLayoutData(gridData3);
		pinView.addSelectionListener(this);
	}

	protected void createCriteriaContainer(Composite parent) {
		MDScrolledComposite scrolled = new MDScrolledComposite(parent,
				SWT.V_SCROLL);
		GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, true);
		// GridData.minimumWidth keeps the scrolled area at least 240 pixels wide.
		gridData.minimumWidth = CriteriaPanel.MIN_WIDTH;
		scrolled.setLayoutData(gridData);
		scrolled.setExpandHorizontal(true);

		criteriaContainer = new Composite(scrolled, SWT.NONE);
		// The container is sized explicitly with setSize(computeSize(...)) after every change,
		// which is why each add, remove, close and minimize repeats that call.
		scrolled.setContent(criteriaContainer);

		GridLayout layout = new GridLayout(1, false);
		layout.horizontalSpacing = 0;
		layout.verticalSpacing = CriteriaPanel.V_SPACING;
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		layout.marginRight = CriteriaPanel.V_SPACING;
		criteriaContainer.setLayout(layout);
	}

	protected void createBottomButtons(Composite parent) {
		Composite bottomPanel = new Composite(parent, SWT.NONE);
		GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, false);
		bottomPanel.setLayoutData(gridData);

		GridLayout layout = new GridLayout(1, false);
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		layout.marginRight = CriteriaPanel.V_SPACING;
		bottomPanel.setLayout(layout);

		newSearchButton = new CButton(bottomPanel, SWT.PUSH);
		newSearchButton.setText("New search");
		GridData nsbData = new GridData(SWT.LEFT, SWT.FILL, false, false);
		newSearchButton.setLayoutData(nsbData);
		newSearchButton.setForeground(ArchiveDesignSettings.TEXT_COLOR);
		newSearchButton.setButtonRenderer(SearchCBtnRendererMaroon
				.getInstance());
		newSearchButton.setFont(DesignSettings.BOLD_FONT);
		newSearchButton.setCursor(handCursor);

		newSearchButton.addSelectionListener(this);
		// Disabled until at least one criterion exists.
		newSearchButton.setEnabled(false);
	}

	/**
	 * Show search configuration dialog and add search module component into. If
	 * dialog was canceled at any point then no new CriterionItem created.
	 */
	public void addCriterion() {
		final ArchiveSearchModule searchModule = archiveSearchController
				.invokeSearchModuleDialog(getShell());
		// A cancelled dialog returns null, so nothing is created and the controller is left
		// unchanged.
		if (searchModule == null) {
			return;
		}
		try {
			// Runs module initialisation under a busy cursor. A DeviceException is wrapped in
			// InvocationTargetException so it can leave IRunnable.run; it lands in the catch below
			// and skips creating the card.
			Activator.getProgressService().busyCursorWhile(new IRunnable() {
				public void run() throws InvocationTargetException,
						InterruptedException {
					try {
						searchModule.initBeforeGetCriteriaComposite();
					} catch (DeviceException e) {
						throw new InvocationTargetException(e);
					}
				}
			});
			// The card is created only after initialisation has succeeded.
			CriterionItem item = new CriterionItem(criteriaContainer);
			item.setHeaderText(archiveSearchController
					.getDevicesName(searchModule.getPlaybackProvider()));
			item.setData(searchModule);// Remember criterion object to remove
			// from list when it gets closed
			item.setCriterionListener(this);

			// The module builds its own criteria controls inside the card's body.
			searchModule.getCriteriaComposite(item.getBody());
			item.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
			// The module joins the controller only after its controls exist, so an earlier failure
			// leaves the controller unchanged.
			archiveSearchController.addSearchModule(searchModule);

			getParent().layout();
			// Resizes the container to its new preferred size so the scroll range covers the added
			// card.
			criteriaContainer.setSize(criteriaContainer.computeSize(SWT.DEFAULT,
					SWT.DEFAULT));
			criteriaContainer.layout();

			// With at least one card present, "New search" and "Clear all" become enabled.
			refreshButtonsState();
		} catch (InvocationTargetException e) {
			// Both failures are only logged; no card is added and the user sees no message.
			logger.error("Error while creating search criteria composite", e);
		} catch (InterruptedException e) {
			logger.error("Error while creating search criteria composite", e);
		}
	}

	protected void removeAllCriteria() {
		// The controller is cleared before the cards are disposed. The disposal checks let this
		// run while the panel is being torn down.
		archiveSearchController.removeAllArchiveSearchModules();
		if (!criteriaContainer.isDisposed()) {
			for (Control ctlCriterion : criteriaContainer.getChildren()) {
				if (!ctlCriterion.isDisposed()) {
					ctlCriterion.setData(null);// Remove one-to-one reference
												// between search module and
												// composite representing it

					ctlCriterion.dispose();
				}
			}

			criteriaContainer.setSize(criteriaContainer.computeSize(SWT.DEFAULT,
					SWT.DEFAULT));
			criteriaContainer.layout();
			getParent().layout();
		}
		// Runs even when the container is disposed; refreshButtonsState then returns at once.
		refreshButtonsState();
	}

	public void clear() {
		removeAllCriteria();
	}

	/**
	 * Disables 'New Search' and 'Clear All' buttons if no criteria added.
	 * Enables them otherwise.
	 */
	private void refreshButtonsState() {
		if (criteriaContainer.isDisposed()) {
			return;
		}

		final boolean hasCriteria = criteriaContainer.getChildren().length != 0;
		// setEnabled is called only when the state actually changes.
		if (!newSearchButton.isDisposed()
				&& newSearchButton.isEnabled() != hasCriteria) {
			newSearchButton.setEnabled(hasCriteria);
		}
		if (!clearAll.isDisposed() && clearAll.isEnabled() != hasCriteria) {
			clearAll.setEnabled(hasCriteria);
		}
	}

	public void setControlsEnabled(boolean enabled) {
		// Disabling covers every card. Enabling does not turn the two buttons on blindly but
		// defers to refreshButtonsState, so with zero cards they stay disabled.
		for (Control control : criteriaContainer.getChildren()) {
			control.setEnabled(enabled);
		}
		addNewCriteria.setEnabled(enabled);
		if (!enabled) {
			newSearchButton.setEnabled(enabled);
			clearAll.setEnabled(enabled);
		} else {
			refreshButtonsState();
		}

	}

	public void setPinListener(PinButtonListener listener,
			boolean initialSlideState) {
		this.pinListener = listener;
		// Sets the toggle so its pin or unpin image matches the slide panel's initial state.
		pinView.setSelection(initialSlideState);
	}

	@Override
	public void dispose() {
		// Unhooks all four buttons and drops the pin listener before the widget tree is disposed.
		addNewCriteria.removeSelectionListener(this);
		clearAll.removeSelectionListener(this);
		newSearchButton.removeSelectionListener(this);
		pinView.removeSelectionListener(this);
		pinListener = null;

		super.dispose();
	}

	@Override
	public void widgetSelected(SelectionEvent e) {

		// One listener serves all four buttons and dispatches on the source widget.
		if (e.widget.equals(addNewCriteria)) {
			addCriterion();

		} else if (e.widget.equals(clearAll)) {
			removeAllCriteria();

		} else if (e.widget.equals(newSearchButton)) {
			if (!archiveSearchController.hasSearchModules()) {
				return;
			}
			// Each string is one validation message. A non-empty list is shown one message per
			// line using the platform line separator, and the search is not started.
			List<String> list = archiveSearchController.validateSearchModules();
			if (!list.isEmpty()) {
				/*
				 * Show panel with all errors that occurred at validation stage
				 */
				MDMessageBox messageBox = new MDMessageBox(this.getShell(),
						SWT.ICON_WARNING);
				messageBox.setText("Invalid search parameters");
				StringBuilder sb = new StringBuilder();
				for (String s : list) {
					sb.append(s).append(
							System.getProperty("line.separator"));
				}
				messageBox.setMessage(sb.toString());
				messageBox.open();
				return;
			}
			// The controls stay disabled until setControlsEnabled(true) runs or invalidate finds
			// no search running.
			setControlsEnabled(false);// Disable components
			
			archiveSearchController.search();

		} else if (e.widget.equals(pinView)) {
			if (pinListener != null) {
				// Passes on the button's new selection; without a listener, toggling only changes
				// the image.
				pinListener.pinToggled(pinView.getSelection());
			}
		}
	}

	@Override
	public void widgetDefaultSelected(SelectionEvent e) {
	}

	@Override
	public void criterionClosed(CriterionItem criterionItem) {
		// The widget data is the module stored in addCriterion, so closing a card removes exactly
		// its own module from the controller.
		ArchiveSearchModule module = (ArchiveSearchModule) criterionItem
				.getData();
		archiveSearchController.removeArchiveSearchModule(module);
		criterionItem.setData(null);
		criterionItem.dispose();

		criteriaContainer.setSize(criteriaContainer.computeSize(SWT.DEFAULT,
				SWT.DEFAULT));
		criteriaContainer.layout();
		getParent().layout();

		refreshButtonsState();
	}

	@Override
	public void criterionMinimized(CriterionItem criterionItem) {
		// After the body is shown or hidden, the container is resized to its new preferred height
		// so the scroll range grows or shrinks with it.
		criterionItem.toggleMinMax();

		criteriaContainer.setSize(criteriaContainer.computeSize(SWT.DEFAULT,
				SWT.DEFAULT));
		criteriaContainer.layout();
		getParent().layout();
	}

}
