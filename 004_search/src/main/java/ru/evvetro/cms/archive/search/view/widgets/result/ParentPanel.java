/*
 * Lays out the archive search results area: a PanelSwitcher on top and, below it, a content
 * composite whose StackLayout shows one of a big in-progress animation, the ResultsRouter or a
 * lazily created FavoritesPanel. searchStarted, searchFinished, invalidate, the first result added
 * to an empty router and each switch go through selectTopControl. That method picks the visible
 * child from the favorites mode, the search service's searching flag and whether the router is
 * empty.
 */
package ru.evvetro.cms.archive.search.view.widgets.result;

import java.lang.reflect.InvocationTargetException;
import java.util.Collection;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

import ru.evvetro.cms.archive.search.Activator;
import ru.evvetro.cms.archive.search.service.FavoriteSearchResultService;
import ru.evvetro.cms.core.exceptions.service.favorite.FavoritesServiceException;
import ru.evvetro.cms.core.interfaces.playback.ArchiveSearchResult;
import ru.evvetro.cms.design.ArchiveDesignSettings;
import ru.evvetro.cms.ui.dialogs.MDMessageBox;
import ru.evvetro.cms.ui.services.IRunnable;

public class ParentPanel extends Composite implements PanelSwitcher.SwitcherListener {

	private final PanelSwitcher switcher;

	private final Composite content;

	private final ResultsRouter resultsRouter;

	private FavoritesPanel favoritesPanel;

	private final SearchInProgressBig searchInProgressBig;

	private final StackLayout layout;

	public ParentPanel(Composite parent) {
		super(parent, SWT.NONE);
		setBackgroundMode(SWT.INHERIT_FORCE);
		setBackground(ArchiveDesignSettings.RESULTS_PANEL_BG);
		
		GridLayout gridLayout = new GridLayout(1, false);
		gridLayout.verticalSpacing = 0;
		gridLayout.horizontalSpacing = 0;
		gridLayout.marginHeight = 20;
		gridLayout.marginWidth = 20;
		setLayout(gridLayout);

		switcher = new PanelSwitcher(this);
		GridData gridData1 = new GridData(SWT.FILL,
				SWT.FILL, true, false);
		switcher.setLayoutData(gridData1);
		switcher.setSwitcherListener(this);

		content = new Composite(this, SWT.NONE);
		GridData gridData2 = new GridData(SWT.FILL,
				SWT.FILL, true, true);
		content.setLayoutData(gridData2);
		layout = new StackLayout();
		content.setLayout(layout);

		searchInProgressBig = new SearchInProgressBig(content, SWT.NONE);

		resultsRouter = new ResultsRouter(content);

		// The router is shown first; searchInProgressBig stays behind it until a search has no
		// results yet.
		layout.topControl = resultsRouter;
	}

	public void searchStarted() {
		resultsRouter.clearSearchResults();
		selectTopControl();
	}

	public void searchFinished() {
		selectTopControl();
		// The router hears of the finish only when it is on top, which excludes favorites mode.
		if (layout.topControl == resultsRouter)
			resultsRouter.searchFinished();
	}

	public void invalidate() {
		selectTopControl();
	}

	public void addSearchResult(ArchiveSearchResult searchResult) {
		// Emptiness is checked before routing, so only the first result of a search swaps the big
		// animation for the router.
		boolean wasEmpty = resultsRouter.isEmpty();
		resultsRouter.routeArchiveSearchResult(searchResult);
		if (wasEmpty)
			selectTopControl();
	}

	private void selectTopControl() {
		boolean isSearching = Activator.getArchiveSearchService().isSearching();

		// The big animation is stopped before choosing and restarted only if it is chosen again.
		if (layout.topControl == searchInProgressBig)
			searchInProgressBig.doAnimation(false);

		// With favorites active the small strip reflects searching. When idle, the router shows
		// without the strip. While searching with an empty router, the big animation shows alone.
		// While searching with results, the router shows with the strip.
		if (switcher.isFavoritesActive()) {
			layout.topControl = getFavoritesPanel();
			switcher.setSearchInProgressVisible(isSearching);
		} else if (!isSearching) {
			layout.topControl = resultsRouter;
			switcher.setSearchInProgressVisible(isSearching);

		} else if (resultsRouter.isEmpty()) {
			searchInProgressBig.doAnimation(true);
			layout.topControl = searchInProgressBig;
			switcher.setSearchInProgressVisible(false);
		} else {
			layout.topControl = resultsRouter;
			switcher.setSearchInProgressVisible(true);
		}

		content.layout();
	}

	public void clear() {
		resultsRouter.clearSearchResults();
		// Unlike selectTopControl, this only returns from the big animation to the router, or
		// otherwise hides the strip.
		if (layout.topControl == searchInProgressBig) {
			searchInProgressBig.doAnimation(false);
			layout.topControl = resultsRouter;
			content.layout();
		} else
			switcher.setSearchInProgressVisible(false);
	}

	public void switched() {
		selectTopControl();
	}
	
	private FavoritesPanel getFavoritesPanel() {
		// The panel is created once and cached even when loading fails, so later switches reuse it
		// without reloading. Loading runs under the busy cursor: a service failure shows an error
		// box, an interruption is ignored, and in both cases the panel stays empty.
		if (favoritesPanel == null) {
			favoritesPanel = new FavoritesPanel(content);
			FavoritesRunnable runnable = new FavoritesRunnable();
			try {
				Activator.getProgressService().busyCursorWhile(runnable);
				if (runnable.getAll() != null)
					favoritesPanel.setAllFavorites(runnable.getAll());
			} catch (InvocationTargetException e) {
				MDMessageBox box = new MDMessageBox(getShell(), SWT.OK | SWT.ICON_ERROR);
				box.open("Error", "An error occured while initializing favorites");
			} catch (InterruptedException e) {}
		}
		return favoritesPanel;
	}
	
	private static class FavoritesRunnable implements IRunnable {
		
		private Collection<ArchiveSearchResult> all;

		@Override
		public void run() throws InvocationTargetException, InterruptedException {
			try {
				FavoriteSearchResultService favoriteSearchResultService = Activator.getFavoriteSearchResultService();
				all = favoriteSearchResultService.getAll();
			} catch (FavoritesServiceException e) {
				// Wrapping lets busyCursorWhile's InvocationTargetException carry the service
				// failure, and all then stays null.
				throw new InvocationTargetException(e);
			}
		}
		
		public Collection<ArchiveSearchResult> getAll() {
			return all;
		}
		
	}
}
