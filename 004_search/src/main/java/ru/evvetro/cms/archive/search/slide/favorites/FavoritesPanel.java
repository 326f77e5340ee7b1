/*
 * Builds the favorites panel: a header row with a pin toggle and a bold caption, above a
 * vertically scrolling tree of saved search results. The tree is filled from the favorites service
 * and the playback provider registry, and this panel listens to it. Expanding a node resizes the
 * tree, removing an item deletes it from the service, and selecting one seeks basic playback to
 * that result's time. Pin clicks go to a single PinButtonListener that the owning slide sets.
 */
package ru.evvetro.cms.archive.search.slide.favorites;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ru.evvetro.cms.archive.search.Activator;
import ru.evvetro.cms.archive.search.view.widgets.favorites.FavTree;
import ru.evvetro.cms.archive.search.view.widgets.favorites.FavTreeListener;
import ru.evvetro.cms.core.data.archive.PlaybackStateControl;
import ru.evvetro.cms.core.exceptions.base.RecordAbsentException;
import ru.evvetro.cms.core.exceptions.service.favorite.FavoritesServiceException;
import ru.evvetro.cms.core.interfaces.playback.ArchiveSearchResult;
import ru.evvetro.cms.design.DesignSettings;
import ru.evvetro.cms.design.FavInPlaybackSettings;
import ru.evvetro.cms.playback.view.dialogs.RecordAbsentDialog;
import ru.evvetro.cms.ui.button.CButton;
import ru.evvetro.cms.ui.button.PinCBtnRenderer;
import ru.evvetro.cms.ui.composite.MDScrolledComposite;
import ru.evvetro.cms.ui.services.IRunnable;
import ru.evvetro.cms.ui.services.ProgressService;
import ru.evvetro.cms.ui.tree.playback.favorites.FavChildPanelItem;

public class FavoritesPanel extends Composite implements SelectionListener, FavTreeListener {
	private static final Logger logger = LoggerFactory.getLogger(FavoritesPanel.class);

	private CButton pinView;
	private PinButtonListener pinListener;
	private Label caption;
	private FavTree favTree;

	public FavoritesPanel(Composite parent) {
		super(parent, SWT.NONE);
		GridLayout layout = new GridLayout();
		layout.horizontalSpacing = 0;
		layout.verticalSpacing = 0;
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		// Only the bottom margin stays zero; the other three sides get the inner margin setting.
		layout.marginRight = layout.marginTop = layout.marginLeft = FavInPlaybackSettings.FAVORITES_SLIDE_INNER_MARGIN;
		setLayout(layout);

		// The header is created before the container, so it takes the first row of the one-column
		// grid.
		createTopButtons(this);
		createFavoritesContainer(this);
	}

	private void createTopButtons(Composite parent) {
		Composite topPanel = new Composite(parent, SWT.NONE);
		GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, false);
		topPanel.setLayoutData(gridData);
		// Two columns: the pin button at its natural size on the left, and the caption filling the
		// remaining width, right-aligned.
		GridLayout layout = new GridLayout(2, false);
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		topPanel.setLayout(layout);

		// Pin button
		pinView = new CButton(topPanel, SWT.TOGGLE);
		pinView.setButtonRenderer(PinCBtnRenderer.getInstance());
		// Every unselected state shows the pin image and every selected state the unpin image.
		pinView.setImages(DesignSettings.getPinImage(), DesignSettings.getPinImage(), DesignSettings.getPinImage());
		pinView.setSelectedImages(DesignSettings.getUnpinImage(), DesignSettings.getUnpinImage(), DesignSettings.getUnpinImage());
		GridData pinData = new GridData(SWT.LEFT, SWT.FILL, false, false);
		pinView.setLayoutData(pinData);
		pinView.addSelectionListener(this);

		caption = new Label(topPanel, SWT.NONE);
		caption.setFont(DesignSettings.BOLD_HEADER_FONT);
		caption.setText("Favorites");
		caption.setAlignment(SWT.RIGHT);
		GridData capData = new GridData(SWT.FILL, SWT.FILL, true, true);
		caption.setLayoutData(capData);
	}

	private void createFavoritesContainer(Composite parent) {
		// Scrollable container
		MDScrolledComposite scrolled = new MDScrolledComposite(parent, SWT.V_SCROLL);
		GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, true);
		// The minimum width keeps the tree column from shrinking below the favorites panel minimum
		// when the slide is narrow.
		gridData.minimumWidth = FavInPlaybackSettings.FAV_PANEL_MIN_WIDTH;
		scrolled.setLayoutData(gridData);
		scrolled.setExpandHorizontal(true);

		// Tree
		favTree = new FavTree(scrolled);
		scrolled.setContent(favTree);

		fillPanelWithFavorites(favTree);

		// The listener is added after the model is set, so only later tree events reach this
		// panel.
		favTree.addFavTreeListener(this);
	}

	private void fillPanelWithFavorites(FavTree favTree) {
		favTree.setModel(Activator.getFavoriteSearchResultService(), Activator.getPlaybackProviderRegistry());
		// The tree is sized to its own preferred size, and the scrolled container scrolls over
		// that size; it has to be recomputed whenever the content changes, as favNodeExpanded and
		// invalidate do.
		favTree.setSize(favTree.computeSize(SWT.DEFAULT, SWT.DEFAULT));
		favTree.layout();
	}

	public void setPinListener(PinButtonListener pinListener, boolean initialSlideState) {
		this.pinListener = pinListener;
		// The toggle starts in the slide's pinned state; later clicks reach the listener through
		// widgetSelected.
		pinView.setSelection(initialSlideState);
	}

	public void widgetSelected(SelectionEvent e) {
		// With no listener, either before setPinListener or after dispose, a click changes only
		// the button.
		if (pinListener != null) {
			pinListener.pinToggled(pinView.getSelection());
		}
	}

	public void widgetDefaultSelected(SelectionEvent e) {
		// Nothing to do
	}

	@Override
	public void favNodeExpanded() {
		favTree.setSize(favTree.computeSize(SWT.DEFAULT, SWT.DEFAULT));
		favTree.layout();
	}

	@Override
	public void favItemRemoved(FavChildPanelItem item, final ArchiveSearchResult searchResult) {
		try {
			// Only the service is told here; a failure is logged and nothing else reacts to it.
			Activator.getFavoriteSearchResultService().remove(searchResult);
		} catch (FavoritesServiceException e) {
			logger.error("An error occurred while removing search result", e);
		}
	}

	@Override
	public void favItemSelected(final ArchiveSearchResult searchResult) {
		ProgressService progressService = Activator.getProgressService();
		try {
			// run may throw only InvocationTargetException, so a missing record is wrapped in one
			// and unwrapped below to show RecordAbsentDialog; other causes are just logged.
			progressService.busyCursorWhile(new IRunnable() {

				public void run() throws InvocationTargetException {
					try {
						PlaybackStateControl playbackStateControl = Activator.getPlaybackFactory()
								.getPlaybackState("ru.evvetro.cms.playback.state.basic");
						playbackStateControl.go(searchResult.getTime());
						playbackStateControl.forward();
					} catch (RecordAbsentException e) {
						throw new InvocationTargetException(e);
					}
				}
			});
		} catch (InterruptedException e) {
			logger.error("Error", e);
		} catch (InvocationTargetException e) {
			if (e.getCause() instanceof RecordAbsentException) {
				RecordAbsentDialog.show();
			} else {
				logger.error("Error", e);
			}
		}
	}

	@Override
	public void invalidate() {
		favTree.setSize(favTree.computeSize(SWT.DEFAULT, SWT.DEFAULT));
		favTree.layout();
	}

	@Override
	public void dispose() {
		// Dropping the listener stops pin events reaching the slide once the panel is gone.
		pinListener = null;
		super.dispose();
	}

	public interface PinButtonListener {
		void pinToggled(boolean selection);
	}
}
