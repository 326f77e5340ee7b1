/*
 * Shows favourite archive search results as a grid of FavoriteResultControl thumbnails, using
 * inherited ResultsGroup state such as thumbnailsContainer, thumbsLimit and the thumbnail
 * extractor. Favorites are loaded in bulk through setAllFavorites and then updated one at a time
 * by favoriteAdded and favoriteRemoved. A control's own remove action goes through
 * removeFromFavorites, which also disposes that control. The header, the favourite check and the
 * add action are overridden with empty final bodies.
 */
package ru.evvetro.cms.archive.search.view.widgets.result;

import java.text.SimpleDateFormat;
import java.util.Collection;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;

import ru.evvetro.cms.archive.search.Activator;
import ru.evvetro.cms.archive.search.view.widgets.result.thumb.FavoriteResultControl;
import ru.evvetro.cms.archive.search.view.widgets.result.thumb.SearchResultControl;
import ru.evvetro.cms.core.interfaces.playback.ArchiveSearchResult;

public class FavoritesPanel extends ResultsGroup {

	public FavoritesPanel(Composite parent) {
		super(parent, null);
	}

	protected final void createHeader(Composite parent) {
	}

	@Override
	protected Point getDefaultThumbSize(GC gc) {
		return FavoriteResultControl.getDefaultFavoriteSize(gc);
	}

	@Override
	protected void refreshThumbsLimit(Point thumbSize) {
		// Thumbs limit is whole columns times whole rows, each clamped to at least 1. For example,
		// a width minus MARGIN_WIDTH of 500 with thumbSize.x plus SPACING_HORIZONTAL of 120 gives
		// 4 per row. A height, after the 10-pixel reserve and PAGINATION_HEIGHT, of 300 with
		// thumbSize.y plus SPACING_VERTICAL of 140 gives 2 rows, so thumbsLimit becomes 8.
		int originalWidth = lastClientRectangle.width - MARGIN_WIDTH;
		int originalHeight = lastClientRectangle.height - 10;

		int thumbsInRow = Math.max(1, originalWidth / (thumbSize.x + SPACING_HORIZONTAL));
		int thumbsInColumn = (originalHeight - PAGINATION_HEIGHT)
				/ (thumbSize.y + SPACING_VERTICAL);

		if (thumbsInColumn < 1)
			thumbsInColumn = 1;

		if (thumbsInColumn * thumbsInRow != thumbsLimit)
			thumbsLimit = thumbsInColumn * thumbsInRow;
	}

	@Override
	protected final void checkResultInFavorites(SearchResultControl control,
			ArchiveSearchResult res) {
	}

	@Override
	protected SearchResultControl addThumbnail(ArchiveSearchResult searchResult) {
		FavoriteResultControl favResultControl = new FavoriteResultControl(
				thumbnailsContainer);

		GridData gridData = new GridData();
		favResultControl.setLayoutData(gridData);

		favResultControl.setResult(searchResult);

		favResultControl.setDeviceName(Activator.getPlaybackProviderRegistry()
				.getDeviceName(searchResult.getChannel().getDevice()));
		favResultControl.setChannelName(searchResult.getChannel().getName());

		// When the two times compare equal under == a single stamp is shown; otherwise it reads
		// "start - end", both in day.month.year 24-hour form.
		SimpleDateFormat fmt = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");
		if (searchResult.getEndTime() == searchResult.getTime())
			favResultControl.setDateRange(fmt.format(searchResult.getTime()));
		else
			favResultControl.setDateRange(new StringBuilder(fmt
					.format(searchResult.getTime())).append(" - ")
					.append(fmt.format(searchResult.getEndTime())).toString());

		favResultControl.setFavoritesListener(this);

		// Only controls without an image are queued with the extractor; removeControl unregisters
		// them again before disposal.
		if (!favResultControl.hasImage())
			extractor.addThumbnailWaiter(favResultControl);

		return favResultControl;
	}

	@Override
	public final void addToFavorites(ArchiveSearchResult result,
			SearchResultControl emitter) {
	}

	@Override
	public void removeFromFavorites(ArchiveSearchResult result,
			SearchResultControl emitter) {
		super.removeFromFavorites(result, emitter);
		removeControl(emitter);
	}

	public void setAllFavorites(Collection<ArchiveSearchResult> favs) {
		for (ArchiveSearchResult asr : favs)
			addSearchResult(asr);
	}

	private void removeControl(SearchResultControl c) {
		if (c != null) {

			// Preferred size is measured before and after disposal, so the container is relaid and
			// the resize listener notified only when the grid's size actually changes.
			Point sizeBefore = thumbnailsContainer.computeSize(SWT.DEFAULT,
					SWT.DEFAULT);
			extractor.removeThumbnailWaiter(c);
			c.dispose();
			Point sizeAfter = thumbnailsContainer.computeSize(SWT.DEFAULT,
					SWT.DEFAULT);

			if (!sizeBefore.equals(sizeAfter)) {
				thumbnailsContainer.layout();
				notifyResizeListener();
			}
		}
	}

	public void favoriteAdded(ArchiveSearchResult searchResult) {
		addSearchResult(searchResult);
	}

	public void favoriteRemoved(ArchiveSearchResult searchResult) {
		ArchiveSearchResult toRemove = null;

		// Returns early once the panel is disposed, since the container and controls it would
		// touch are gone.
		if (isDisposed())
			return;

		// The same instance is preferred; otherwise findEquals supplies a match, and nothing
		// happens when neither finds one.
		if (hasSearchResult(searchResult))
			toRemove = searchResult;
		else
			toRemove = findEquals(searchResult);

		if (toRemove != null) {
			archiveSearchResults.remove(toRemove);
			SearchResultControl c = findControl(toRemove);
			removeControl(c);
		}
	}
}
