/*
 * Shows one titled group of archive search results as an SWT panel: a header, a grid of thumbnail
 * controls for the current page, and a pagination bar that takes space only when there is more
 * than one page. Every result is kept in archiveSearchResults, while thumbnailsContainer holds
 * controls for one contiguous slice of that list. Paint events act as a resize hook: the column
 * count and page size are recomputed from the client width, and the visible slice is trimmed or
 * refilled. Page changes compare the old slice with the new one and add or dispose only the
 * controls that differ. A single ResizeListener is told whenever the group's preferred height may
 * have changed.
 */
package ru.evvetro.cms.archive.search.view.widgets.result;

import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Layout;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ru.evvetro.cms.archive.search.Activator;
import ru.evvetro.cms.archive.search.controllers.thumb.ThumbnailExtractor;
import ru.evvetro.cms.archive.search.service.FavoriteSearchResultService;
import ru.evvetro.cms.archive.search.view.widgets.result.thumb.SearchResultControl;
import ru.evvetro.cms.core.exceptions.service.favorite.FavoritesServiceException;
import ru.evvetro.cms.core.interfaces.playback.ArchiveSearchResult;
import ru.evvetro.cms.design.ArchiveDesignSettings;
import ru.evvetro.cms.design.DesignSettings;
import ru.evvetro.cms.ui.dialogs.MDMessageBox;

/**
 * Listens to its own paint and dispose events, to page changes from Pagination, to favorite
 * toggles from each thumbnail, and to changes in the shared favorites service.
 */
public class ResultsGroup extends Composite implements
		PaintListener, DisposeListener,
		Pagination.PaginationListener,
		SearchResultControl.FavoritesListener,
		FavoriteSearchResultService.ModificationListener
{
	private static final Logger logger = LoggerFactory.getLogger(ResultsGroup.class);
	
	/**
	 * Results in arrival order. Page ranges and thumbnail positions are computed as indices into
	 * this list, and lookups use equals() through contains and indexOf.
	 */
	protected final List<ArchiveSearchResult> archiveSearchResults = new LinkedList<ArchiveSearchResult>();
	
	static final int PAGINATION_HEIGHT = 30;
	static final int MARGIN_WIDTH = 0;
	static final int MARGIN_HEIGHT = 5;
	static final int SPACING_HORIZONTAL = 15;
	static final int SPACING_VERTICAL = 15;
	/**
	 * Client area seen by the last handled paint. It starts empty, so the first paint with a real
	 * size triggers a recalculation.
	 */
	protected Rectangle lastClientRectangle = new Rectangle(0, 0, 0, 0);
	/**
	 * Thumbnails per page, kept equal to columns times rowsLimit by refreshThumbsLimit. Until the
	 * first paint it is 20, which matches five columns of four rows.
	 */
	protected int thumbsLimit = 20;
	protected int rowsLimit = 4;
	protected Composite thumbnailsContainer;
	private Pagination pagination;
	protected final ThumbnailExtractor extractor;
	private final String title;
	private GridData paginationData;
	private ResizeListener listener;

	public ResultsGroup(Composite parent, String title) {
		super(parent, SWT.NONE);
		this.title = title;
		GridLayout layout = new GridLayout(1, false);
		layout.marginWidth = MARGIN_WIDTH;
		layout.marginHeight = MARGIN_HEIGHT;
		layout.horizontalSpacing = 0;
		layout.verticalSpacing = SPACING_VERTICAL;
		setLayout(layout);
		createControls(this);
		addPaintListener(this);
		FavoriteSearchResultService favoriteSearchResultService =
				Activator.getFavoriteSearchResultService();
		// This registration is paired with removeModificationListener in widgetDisposed.
		favoriteSearchResultService.addModificationListener(this);
		extractor = new ThumbnailExtractor();
		addDisposeListener(this);
	}
	
	private void createControls(Composite parent) {
		createHeader(parent);
		thumbnailsContainer = new Composite(parent, SWT.NONE);
		GridData thData = new GridData(GridData.FILL_HORIZONTAL
				| GridData.FILL_VERTICAL);
		thData.grabExcessHorizontalSpace = true;
		thData.grabExcessVerticalSpace = true;
		thumbnailsContainer.setLayoutData(thData);
		
		// The children are created in order, so the grid shows the header, then the thumbnails,
		// then pagination from top to bottom.
		pagination = new Pagination(parent);
		paginationData = new GridData(SWT.CENTER, SWT.FILL, true, false);
		paginationData.heightHint = PAGINATION_HEIGHT;
		// An excluded control takes no layout space. recalculatePageCount clears this flag only
		// when there are two or more pages.
		paginationData.exclude = true;
		pagination.setLayoutData(paginationData);
		pagination.setPaginationListener(this);
	}
	
	protected void createHeader(Composite parent) {
		Composite header = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout();
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		layout.verticalSpacing = 0;
		header.setLayout(layout);
		CLabel caption = new CLabel(header, SWT.NONE);
		caption.setText(title);
		caption.setFont(DesignSettings.HEADER_FONT);
		caption.setForeground(ArchiveDesignSettings.TEXT_COLOR);
		GridData cData = new GridData(SWT.FILL, SWT.FILL, false, true);
		caption.setLayoutData(cData);
		Label separator = new Label(header, SWT.SEPARATOR | SWT.HORIZONTAL);
		GridData sData = new GridData(SWT.FILL, SWT.FILL, true, false);
		separator.setLayoutData(sData);
		header.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
	}
	
	protected Point getDefaultThumbSize(GC gc) {
		return SearchResultControl.getDefaultSize(gc);
	}
	
	/**
	 * Returns false and keeps the current layout when it is already a GridLayout with the
	 * requested column count. Otherwise it installs a new grid and returns true.
	 */
	protected boolean applyThumbsLayout(int columns) {
		Layout currentLayout = thumbnailsContainer.getLayout();
		if (currentLayout != null
				&& currentLayout instanceof GridLayout) {
			GridLayout currentGrid = (GridLayout) currentLayout;
			if (currentGrid.numColumns == columns) {
				return false;
			}
		}
		logger.trace("Thumbs in row: {}, group: {}", columns, title);
		GridLayout layout = new GridLayout(columns, false);
		layout.horizontalSpacing = SPACING_HORIZONTAL;
		layout.verticalSpacing = SPACING_VERTICAL;
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		thumbnailsContainer.setLayout(layout);
		return true;
	}
	
	protected void refreshThumbsLimit(Point thumbSize) {
		// Множим на кол-во результатов в ряду
		int originalWidth = lastClientRectangle.width - MARGIN_WIDTH;
		// The width is divided by one thumbnail plus its gap, with at least one column. Example:
		// width 700 and thumb width 160 give 700 / 175 = 4 columns, so the limit becomes 4 * 4 =
		// 16.
		int thumbsInRow = Math.max(1, originalWidth / (thumbSize.x + SPACING_HORIZONTAL));
		if (thumbsInRow * rowsLimit != thumbsLimit) {
			thumbsLimit = thumbsInRow * rowsLimit;
		}
	}
	
	/**
	 * Recomputes the grid columns and page size from lastClientRectangle, then fits the visible
	 * thumbnails to the new page size.
	 */
	protected void recalculate(GC gc) {
		Point oneSize = getDefaultThumbSize(gc);
		
		int originalWidth = lastClientRectangle.width - MARGIN_WIDTH;
		int thumbsInRow = originalWidth / (oneSize.x + SPACING_HORIZONTAL);
		refreshThumbsLimit(oneSize);
		
		applyThumbsLayout(thumbsInRow);
		
		// Nothing is adjusted while the page is empty. The first thumbnails come from
		// addSearchResult or pageSelected.
		int numOfThumbs = thumbnailsContainer.getChildren().length;
		if (numOfThumbs > 0) {
			recalculatePageCount();
			// Удаляем лишнее
			int diff = numOfThumbs - thumbsLimit;
			// The page shrank. Example: 20 shown and a new limit of 16 give diff 4, so children 16
			// to 19 are detached from the extractor and disposed.
			if (diff > 0) {
				Control[] arr = thumbnailsContainer.getChildren();
				for (int i = numOfThumbs - diff; i < numOfThumbs; ++i) {
					Control c = arr[i];
					if (c instanceof SearchResultControl) {
						extractor.removeThumbnailWaiter(c);
						c.dispose();
					}
				}
			} else {
				// The page size did not shrink, so reselecting the same page lets
				// smartPageSelection fill any newly freed slots.
				pageSelected(pagination.getCurrentPageNum());
			}
			thumbnailsContainer.layout();
			// If the laid-out height no longer matches the preferred height, the owner is asked to
			// resize.
			if (thumbnailsContainer.getBounds().height != thumbnailsContainer
					.computeSize(SWT.DEFAULT, SWT.DEFAULT).y)
				notifyResizeListener();
		}
	}
	
	
	public void paintControl(PaintEvent e) {
		// Ordinary repaints with an unchanged client area return here without recalculating.
		if (getClientArea().equals(lastClientRectangle)) {
			return;
		}
		lastClientRectangle = getClientArea();
		recalculate(e.gc);
	}
	
	/**
	 * Only ever sets the favorite state to true. If the service lookup throws, a warning is logged
	 * and the control is left as it is.
	 */
	protected void checkResultInFavorites(SearchResultControl searchResultControl,
			ArchiveSearchResult searchResult) {
		FavoriteSearchResultService favoriteSearchResultService =
				Activator.getFavoriteSearchResultService();
		try {
			if (favoriteSearchResultService.contains(searchResult)) {
				searchResultControl.setFavoriteState(true);
			}
		} catch (FavoritesServiceException e) {
			logger.warn("Cannot check incoming search result in favorites", e);
		}
	}
	
	/**
	 * The new control is appended as the last child. Callers that insert at the head move it with
	 * moveAbove afterwards.
	 */
	protected SearchResultControl addThumbnail(ArchiveSearchResult searchResult) {
		SearchResultControl searchResultControl =
				new SearchResultControl(thumbnailsContainer, SWT.NONE);
		GridData gridData = new GridData();
		searchResultControl.setLayoutData(gridData);
		searchResultControl.setResult(searchResult);
		SimpleDateFormat fmt = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");
		// When getEndTime() and getTime() compare equal with ==, a single timestamp is shown.
		// Otherwise the text is "start - end".
		if (searchResult.getEndTime() == searchResult.getTime()) {
			searchResultControl.setDateRange(fmt.format(searchResult.getTime()));
		} else {
			searchResultControl.setDateRange(
					fmt.format(searchResult.getTime())
					+ " - "
					+ fmt.format(searchResult.getEndTime())
					);
		}
		searchResultControl.setFavoritesListener(this);
		checkResultInFavorites(searchResultControl, searchResult);
		// Registers the control as a waiter with the extractor. removeThumbnail undoes this before
		// disposing.
		extractor.addThumbnailWaiter(searchResultControl);
		return searchResultControl;
	}

	private int recalculatePageCount() {
		final int thumbs = thumbsLimit;
		int numPages = archiveSearchResults.size();
		// Ceiling division. Example: 45 results with a limit of 20 give 2 + 1 = 3 pages, and 0
		// results give 0 pages.
		numPages = numPages / thumbs + (numPages % thumbs == 0 ? 0 : 1);
		if (pagination.getPageCount() != numPages) {
			pagination.setPageCount(numPages);
			// A pager that is still at page 0 is moved to page 1 once there are pages to show.
			if (pagination.getCurrentPageNum() == 0) {
				pagination.setCurrentPageNum(1);
			}
			if (numPages > 1) {
				// The resize listener is notified only when the pagination bar switches between
				// hidden and shown.
				if (paginationData.exclude) {
					paginationData.exclude = false;
					layout();
					notifyResizeListener();
				} else {
					layout();
				}
			} else {
				if (!paginationData.exclude) {
					paginationData.exclude = true;
					layout();
					notifyResizeListener();
				}
				
			}
		}
		return numPages;
	}

	/**
	 * Appends the result to the list. A thumbnail is built only if the pager is on the last page
	 * after the count update. Example: with a limit of 20 and page 1 of 1 full, the 21st result
	 * creates page 2, page 1 stays current, and no control is added.
	 */
	public void addSearchResult(ArchiveSearchResult searchResult) {
		archiveSearchResults.add(searchResult);
		recalculatePageCount();
		if (pagination.getCurrentPageNum() == pagination.getPageCount()) {
			Point sizeBefore = thumbnailsContainer.computeSize(SWT.DEFAULT, SWT.DEFAULT);
			addThumbnail(searchResult);
			Point sizeAfter = thumbnailsContainer.computeSize(SWT.DEFAULT, SWT.DEFAULT);
			thumbnailsContainer.layout();
			// Preferred sizes are compared before and after adding, so a resize is requested only
			// when the new thumbnail changed the grid's size.
			if (!sizeBefore.equals(sizeAfter)) {
				notifyResizeListener();
			}
		}
	}

	public boolean hasSearchResults() {
		return !archiveSearchResults.isEmpty();
	}
	
	public boolean hasSearchResult(ArchiveSearchResult searchResult) {
		return archiveSearchResults.contains(searchResult);
	}

	protected void removeThumbnail(SearchResultControl c) {
		extractor.removeThumbnailWaiter(c);
		c.dispose();
	}
	
	/**
	 * from and to are inclusive child indices. The controls are collected first because disposing
	 * them shifts the indices in getChildren(). Every child in the range must be a
	 * SearchResultControl, or the cast fails.
	 */
	protected void removeThumbnail(int from, int to) {
		Collection<SearchResultControl> toRemove =
				new HashSet<SearchResultControl>();
		for (int i = from; i <= to; ++i) {
			toRemove.add((SearchResultControl)
					thumbnailsContainer.getChildren()[i]);
		}
		for (SearchResultControl c : toRemove) {
			removeThumbnail(c);
		}
	}
	
	private void clearThumbnails() {
		for (Control c : thumbnailsContainer.getChildren()) {
			if (c instanceof SearchResultControl) {
				removeThumbnail((SearchResultControl) c);
			}
		}
	}
	
	/**
	 * With the list empty, the page count drops to 0. A resize is requested here only when that
	 * count actually changed.
	 */
	public void clearSearchResults() {
		archiveSearchResults.clear();
		clearThumbnails();
		int before = pagination.getPageCount();
		int after = recalculatePageCount();
		if (before != after) {
			notifyResizeListener();
		}
	}

	public void setResizeListener(ResizeListener listener) {
		this.listener = listener;
	}

	protected void notifyResizeListener() {
		if (listener != null) {
			listener.doResize();
		}
	}
	
	/**
	 * from and to give the new inclusive list range, and oldFrom and oldTo give the range
	 * currently shown. Child index equals list index minus oldFrom, which explains expressions
	 * such as to + 1 - oldFrom.
	 */
	private void smartPageSelection(ArchiveSearchResult[] arr, int from, int to, int oldFrom, int oldTo) {
		if (oldFrom == from && oldTo == to) {
			return;
		}
		// The ranges overlap. Example for the first branch: old 10..29 and new 0..19 dispose
		// children 10..19 (list items 20..29), then add items 9 down to 0, each moved to the
		// front, so the final order is 0..19.
		if (!(to < oldFrom || from > oldTo)) {
			// Новый диапазон пересекается со старым
			
			// 1. Старая начальная точка больше новой
			if (from < oldFrom && to <= oldTo) {
				// В хвосте
				removeThumbnail(to + 1 - oldFrom, oldTo - oldFrom);
				// В голове
				for (int i = oldFrom - 1; i >= from; --i) {
					SearchResultControl newControl = addThumbnail(arr[i]);
					// Inserting in descending order and moving each one to the front keeps the
					// head in ascending list order.
					newControl.moveAbove(thumbnailsContainer.getChildren()[0]);
				}
				return;
			}
			
			// 2. Новая конечная точка больше старой
			if (from >= oldFrom  && to > oldTo) {
				// В голове
				removeThumbnail(oldFrom - oldFrom, from - 1 - oldFrom);
				// В хвосте
				for (int i = oldTo + 1; i <= to; ++i) {
					// Example for this branch: old 0..19 and new 5..24 dispose children 0..4 and
					// append items 20..24.
					addThumbnail(arr[i]);
				}
				return;
			}
			
			// 3. Новый диапазон уложился в старый
			if (from >= oldFrom && to <= oldTo) {
				// В голове
				removeThumbnail(oldFrom - oldFrom, from - 1 - oldFrom);
				// В хвосте
				removeThumbnail(to + 1 - oldFrom, oldTo - oldFrom);
			}
			
			// 4. Новый диапазон - больше старого
			if (from <= oldFrom && to >= oldTo) {
				// В голове
				for (int i = oldFrom - 1; i >= from; --i) {
					SearchResultControl newControl = addThumbnail(arr[i]);
					newControl.moveAbove(thumbnailsContainer.getChildren()[0]);
				}
				// В хвосте
				for (int i = oldTo + 1; i <= to; ++i) {
					addThumbnail(arr[i]);
				}
				return;
			}
		} else {
			// Диапазоны не пересекаются - перестраиваем целиком
			clearThumbnails();
			// Disjoint ranges, such as old 0..19 and new 20..39, are rebuilt from scratch.
			for (int i = from; i <= to; ++i) {
				addThumbnail(arr[i]);
			}
		}
	}
	
	/**
	 * Pages are 1-based. Example: page 2 with a limit of 20 gives from 20 and to 39, and a list of
	 * 25 clamps to to 24. Page 0 gives the range 0..0. An empty list leaves to at -1, so no
	 * thumbnail is added.
	 */
	public void pageSelected(int pageNumber) {
		int to = pageNumber * thumbsLimit - 1;
		if (to < 0) to = 0;
		int from = to - thumbsLimit + 1;
		if (from < 0) from = 0;
		ArchiveSearchResult[] arr =
				archiveSearchResults.toArray(new ArchiveSearchResult[0]);
		if (to > archiveSearchResults.size() - 1) to = archiveSearchResults.size() - 1;
		int before = thumbnailsContainer.getChildren().length;
		if (before <= 0) {
			for (int i = from; i <= to; ++i) {
				addThumbnail(arr[i]);
			}
		} else {
			// The slice shown now is identified by the list positions of its first and last
			// results.
			ArchiveSearchResult oldBegin =
					((SearchResultControl) thumbnailsContainer.getChildren()[0]).getResult();
			ArchiveSearchResult oldEnd =
					((SearchResultControl) thumbnailsContainer.getChildren()[before - 1]).getResult();
			int oldFrom = archiveSearchResults.indexOf(oldBegin);
			int oldTo = archiveSearchResults.indexOf(oldEnd);
			
			smartPageSelection(arr, from, to, oldFrom, oldTo);
		}
		int after = thumbnailsContainer.getChildren().length;
		thumbnailsContainer.layout();
		// The owner is notified only when the number of shown thumbnails changed.
		if (before != after) {
			notifyResizeListener();
		}
	}
	
	public void addToFavorites(ArchiveSearchResult searchResult,
			SearchResultControl emitter) {
		try {
			Activator.getFavoriteSearchResultService().add(searchResult);
			// The star is set only after the service accepts the result. A failure shows an error
			// box and leaves the state unchanged.
			emitter.setFavoriteState(true);
		} catch (FavoritesServiceException e) {
			MDMessageBox box = new MDMessageBox(getShell(), SWT.ICON_ERROR | SWT.OK);
			box.open("Error", "An error occurred while adding search result to favorites");
		}
	}
	
	public void removeFromFavorites(ArchiveSearchResult searchResult,
			SearchResultControl emitter) {
		try {
			FavoriteSearchResultService favoriteSearchResultService =
					Activator.getFavoriteSearchResultService();
			// This group is off the service's listener list during its own remove call and is put
			// back afterwards. The emitter is then cleared directly.
			favoriteSearchResultService.removeModificationListener(this);
			favoriteSearchResultService.remove(searchResult);
			favoriteSearchResultService.addModificationListener(this);
			emitter.setFavoriteState(false);
		} catch (FavoritesServiceException e) {
			MDMessageBox box = new MDMessageBox(getShell(), SWT.ICON_ERROR | SWT.OK);
			box.open("Error", "An error occurred while removing search result from favorites");
		}
	}
	
	public void selected(ArchiveSearchResult searchResult,
			SearchResultControl emitter) {
		// Selecting a thumbnail only asks the owner to re-layout.
		notifyResizeListener();
	}

	/**
	 * Deliberately empty. addToFavorites already sets the state on the emitting control.
	 */
	public void favoriteAdded(ArchiveSearchResult searchResult) { }

	/**
	 * Returns the first stored result that the service's compare() reports as equal to asr, or
	 * null if there is none.
	 */
	protected ArchiveSearchResult findEquals(ArchiveSearchResult asr) {
		FavoriteSearchResultService favoriteSearchResultService =
				Activator.getFavoriteSearchResultService();
		for (ArchiveSearchResult candidate : archiveSearchResults) {
			if (favoriteSearchResultService.compare(asr, candidate) == 0) {
				return candidate;
			}
		}
		return null;
	}
	
	/**
	 * Matches by reference and searches only the thumbnails of the current page. It returns null
	 * when the result is not on screen.
	 */
	protected SearchResultControl findControl(ArchiveSearchResult asr) {
		Control[] arr = thumbnailsContainer.getChildren();
		for (int i = 0; i < arr.length; ++i) {
			Control c = arr[i];
			if (c instanceof SearchResultControl) {
				if (((SearchResultControl) c).getResult() == asr) {
					return (SearchResultControl) c;
				}
			}
		}
		return null;
	}
	
	/**
	 * Changes can arrive after disposal, and this guard stops them from touching disposed widgets.
	 */
	public void favoriteRemoved(ArchiveSearchResult searchResult) {
		ArchiveSearchResult toRemove = null;
		if (isDisposed()) {
			return;
		}
		// An equal stored result is preferred. Otherwise the service's comparison finds the
		// matching entry, and its visible thumbnail, if any, loses the star.
		if (hasSearchResult(searchResult)) {
			toRemove = searchResult;
		} else {
			toRemove = findEquals(searchResult);
		}
		if (toRemove != null) {
			SearchResultControl c = findControl(toRemove);
			if (c != null) {
				c.setFavoriteState(false);
			}
		}
	}

	
	@Override
	public void widgetDisposed(DisposeEvent e) { // also when the view closes: SWT then calls no dispose() of its widgets
		// Releases everything set up in the constructor and in setResizeListener: the extractor,
		// the resize listener, the paint hook and the service registration.
		extractor.stop();
		listener = null;
		removePaintListener(this);
		Activator.getFavoriteSearchResultService()
			.removeModificationListener(this);
	}
	
	/**
	 * Single callback set by setResizeListener. It is called whenever the group's preferred height
	 * may have changed, such as when pagination appears or the thumbnail count changes.
	 */
	public interface ResizeListener {
		void doResize();
	}
}
