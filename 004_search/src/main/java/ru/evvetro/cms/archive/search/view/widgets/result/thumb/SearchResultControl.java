/*
 * A tile showing one archive search result: a favorite toggle button, a thumbnail and a date-range
 * label. Pressing the mouse on the thumbnail enlarges this tile and shrinks the previously
 * enlarged one; a single static field shared by all tiles tracks which one that is.
 * Double-clicking jumps playback to the result's start time. Favorite clicks and selections go to
 * an optional FavoritesListener, and the listener is expected to call setFavoriteState, since
 * clicking the button does not change the state here. The constructor calls the overridable init,
 * so subclasses build their own widget tree there.
 */
package ru.evvetro.cms.archive.search.view.widgets.result.thumb;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ru.evvetro.cms.archive.search.Activator;
import ru.evvetro.cms.core.exceptions.base.RecordAbsentException;
import ru.evvetro.cms.core.exceptions.service.favorite.FavoritesServiceException;
import ru.evvetro.cms.core.interfaces.playback.ArchiveSearchResult;
import ru.evvetro.cms.design.ArchiveDesignSettings;
import ru.evvetro.cms.ui.button.CButton;

public class SearchResultControl extends Composite implements MouseListener, SelectionListener {

    private static final Logger logger = LoggerFactory.getLogger(SearchResultControl.class);
    /**
     * Static, so at most one tile of this class or its subclasses is enlarged at a time.
     */
    private static SearchResultControl selected = null;
    
    /**
     * Public static, non-final pixel sizes; changing one affects every tile and both
     * getDefaultSize methods.
     */
    public static int SMALL_WIDTH = 200;
    public static int SMALL_HEIGHT = 150;
    public static int DEFAULT_WIDTH = 352;
    public static int DEFAULT_HEIGHT = 288;
    public static int LAYOUT_SPACING = 4;
    
    /**
     * Changed only by setFavoriteState. It decides which listener method a button click calls and
     * whether setImage writes the image back to the favorites service.
     */
    private boolean isInFavorites;
    protected CButton favor;
    protected SearchThumbnail img;
    protected GridData imgGd;
    protected Label dateRange;
    
    protected ArchiveSearchResult searchResult;
    
    private FavoritesListener listener;
    
    public interface FavoritesListener {
        public void addToFavorites(ArchiveSearchResult result, SearchResultControl rc);
        public void removeFromFavorites(ArchiveSearchResult result, SearchResultControl rc);
        public void selected(ArchiveSearchResult result, SearchResultControl rc);
    }
    
    public SearchResultControl(Composite parent, int style) {
        super(parent, style);
        // init runs inside the constructor, before any subclass field initializers, so fields it
        // assigns in a subclass must not have initializers.
        init();
    }
    
    protected void init() {
        GridLayout layout = new GridLayout(1, false);
        layout.marginWidth = 0;
        layout.marginHeight = 0;
        layout.verticalSpacing = LAYOUT_SPACING;
        setLayout(layout);
        
        favor = new CButton(this, SWT.PUSH);
        favor.setCursor(getDisplay().getSystemCursor(SWT.CURSOR_HAND));
        // Called after favor exists, because it sets the button's image.
        setFavoriteState(false);
        favor.addSelectionListener(this);
        GridData favorData = new GridData(SWT.END, SWT.FILL, true, false);
        favor.setLayoutData(favorData);
        
        img = new SearchThumbnail(this, SWT.NONE);
        imgGd = new GridData(SMALL_WIDTH, SMALL_HEIGHT);

        img.setLayoutData(imgGd);
        dateRange = new Label(this, SWT.NONE);
        dateRange.setForeground(ArchiveDesignSettings.TEXT_COLOR);
        // SearchThumbnail also forwards this listener to its inner thumbnail widget, so clicks on
        // the picture itself reach mouseDown.
        img.addMouseListener(this);
    }
    
    public static Point getDefaultSize(GC gc) {
        Point defaultFontExtent = gc.stringExtent("A");
        // Width is the small thumbnail width; height is the thumbnail plus spacing plus one text
        // line for the date label.
        Point size = new Point(SMALL_WIDTH, SMALL_HEIGHT + LAYOUT_SPACING + defaultFontExtent.y);
        return size;
    }
    
    public void setFavoritesListener(FavoritesListener listener) {
        this.listener = listener;
    }
    
    public void setFavoriteState(boolean isFavorite) {
        if (!isFavorite) {
            favor.setImage(ArchiveDesignSettings.getAddToFavorImage());
        } else {
            favor.setImage(ArchiveDesignSettings.getRemoveFromFavorImage());
        }
        this.isInFavorites = isFavorite;
    }
    
    public void setDateRange(String date) {
        dateRange.setText(date);
    }
    
    // Enlarges this control; shrinks the previously selected one, and clicking the selected one again deselects it
    protected void select() {
        // A disposed tile can still be the static selection, for example after its results were
        // cleared. It is dropped without touching its layout data.
        if (selected != null) {
            if (selected.isDisposed()) {
                selected = null;
            } else {
                selected.imgGd.widthHint = SMALL_WIDTH;
                selected.imgGd.heightHint = SMALL_HEIGHT;
                selected.hidePlayButton();
                selected.layout();
                // Clicking the already enlarged tile again shrinks it above, lays out the parent
                // and clears the selection, leaving no tile enlarged.
                if (selected == this) {
                    selected.getParent().layout();
                    selected = null;
                    return;
                }
            }
        }
        imgGd.widthHint = DEFAULT_WIDTH;
        imgGd.heightHint = DEFAULT_HEIGHT;
        layout();
        // The parent must also be laid out, because this tile's preferred size changed and sibling
        // tiles need repositioning.
        this.getParent().layout();
        showPlayButton();
        selected = this;
    }
    
    /**
     * Empty hooks called by select; subclasses may override them to show or hide playback
     * controls.
     */
    protected void showPlayButton() {
        
    }
    
    protected void hidePlayButton() {
        
    }
    
    public ArchiveSearchResult getResult() {
        return this.searchResult;
    }
    
    public void setResult(ArchiveSearchResult result) {
        this.searchResult = result;
        // The thumbnail is built only when stored image data exists; otherwise the current
        // content, such as the wait animation, stays.
        if (searchResult.getThumbImageData() != null) {
            this.img.setSearchResultImage(new Image(getDisplay(), searchResult.getThumbImageData()), searchResult.getEvents());
        }
    }
    
    public void setWait() {
        this.img.setWait();
    }
    
    public void setImage(Image image) {
        // The events are passed only when a result is set, so the event markers can be drawn over
        // the image.
        this.img.setSearchResultImage(image, getResult() != null ? getResult().getEvents() : null);
        if (image == null)
            return;
        if (getResult() != null) {
            // The pixel data is copied back into the result so it travels with it. For a favorite,
            // the stored entry is also updated; a service failure is only logged.
            getResult().setThumbImageData(image.getImageData());
            if (isInFavorites) {
                try {
                    Activator.getFavoriteSearchResultService().update(getResult());
                } catch (FavoritesServiceException e) {
                    logger.error("Cannot update image data in favorites", e);
                }
            }
        }
    }
    
    public boolean hasImage() {
        return this.img.hasImage();
    }

    @Override
    public void mouseDoubleClick(MouseEvent e) {
        try {
            // Requires setResult to have run, because it reads the result's start time. A missing
            // record is logged and playback is left unchanged.
            Activator.getPlaybackFactory().getPlaybackState("ru.evvetro.cms.playback.state.basic").go(searchResult.getTime());
        } catch (RecordAbsentException e1) {
            logger.error("Error when selecting search result", e1);
        }
    }

    @Override
    public void mouseDown(MouseEvent e) {
        // The tile is enlarged before the listener hears of it, so the listener sees the updated
        // selection.
        select();
        if (listener != null) {
            listener.selected(searchResult, this);
        }
    }

    @Override
    public void mouseUp(MouseEvent e) {
        
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        // Only clicks on the favorite button act; the cast to Object makes equals compare the
        // widget references.
        if (((Object) e.widget).equals(favor)) {
            if (isInFavorites) {
                if (listener != null) {
                    listener.removeFromFavorites(searchResult, this);
                }
            } else {
                if (listener != null) {
                    listener.addToFavorites(searchResult, this);
                }
            }
        }
    }
    
    @Override
    public void widgetDefaultSelected(SelectionEvent e) {
        
    }
    
    @Override
    public void dispose() {
        // The mouse listener is removed from the thumbnail and the favorites listener dropped
        // before the widget tree is disposed.
        this.img.removeMouseListener(this);
        this.listener = null;
        super.dispose();
    }
}
