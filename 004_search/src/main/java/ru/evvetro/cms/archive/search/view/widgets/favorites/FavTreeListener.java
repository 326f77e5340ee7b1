package ru.evvetro.cms.archive.search.view.widgets.favorites;

import ru.evvetro.cms.core.interfaces.playback.ArchiveSearchResult;
import ru.evvetro.cms.ui.tree.playback.favorites.FavChildPanelItem;

/**
 * The listener for interested parts of application for the widget FavTree
 * 
 */
public interface FavTreeListener {
    /**
     * Called when some node in tree is expanded or collapsed
     */
    void favNodeExpanded();

    /**
     * Called when removal of some item is requested from tree
     */
    void favItemRemoved(FavChildPanelItem favChildPanelItem, ArchiveSearchResult result);

    /**
     * Called when some item is added to or removed from the tree, so listeners
     * should invalidate their caches
     */
    void invalidate();

    /**
     * Called when some item is selected
     */
    void favItemSelected(ArchiveSearchResult result);
}
