/*
 * Lays out a vertically scrolling diagram of sections stacked top to bottom, and maps mouse
 * coordinates back to the section, track or header button under them. Each section has a header,
 * followed by a loading/error strip, a row per track, or nothing when collapsed. Every rectangle
 * is computed on demand from the model, the per-section states in the persister and the sizes in
 * DiagramProperties. The only cached state is the pixel scroll offset and the last scrollbar
 * selection and maximum, which processVScrollBarEvent keeps in step with the scrollbar. setModel
 * must come before the layout methods that read the model without a null check, and
 * refreshVScrollbar is rerun whenever the content height may have changed.
 */
package ru.evvetro.cms.widgets.recordsdiagram.util;

import org.eclipse.swt.graphics.Rectangle;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ru.evvetro.cms.ui.scrollbar.CScrollBar;
import ru.evvetro.cms.widgets.recordsdiagram.cont.ScrollBarState;
import ru.evvetro.cms.widgets.recordsdiagram.model.DiagramModel;
import ru.evvetro.cms.widgets.recordsdiagram.model.Section;
import ru.evvetro.cms.widgets.recordsdiagram.model.Track;
import ru.evvetro.cms.widgets.recordsdiagram.model.internal.SectionState;
import ru.evvetro.cms.widgets.recordsdiagram.model.internal.SectionStatePersister;

/**
 * Processes sections and related elements
 * <p>
 * This class is responsible for:
 * 1) getting instant model
 * 2) getting and outputting section header area
 * 3) getting and outputting section loading message area
 */
public class SectionProcessor {
    
    private static final Logger logger = LoggerFactory.getLogger(SectionProcessor.class); 

    /**
     * Null until setModel is called; isInitialized reports this, and methods that do not check it
     * expect a model to be set.
     */
    private DiagramModel mDiagramModel = null;
    /**
     * May be null from the constructor and is cleared by dispose, so both scrollbar methods return
     * early in that case.
     */
    private CScrollBar vScrollBar;
    
    private final DiagramProperties mDiagramProperties;
    private final MatchUtil mMatchUtil;
    private final SectionStatePersister mSectionStatePersister;
    
    /**
     * Always selection * getSingleStepSize(), so with a step of 3 a selection of 10 means 30
     * pixels; every rectangle's y is shifted up by this amount.
     */
    private int mScrolledByY = 0; // number of pixels scrolled along y
    /**
     * The selection and maximum last applied by processVScrollBarEvent; they let it skip unchanged
     * events and let refreshVScrollbar rescale the selection when the maximum changes.
     */
    private int mVScrollBarCurrentSelection = 0; // current vertical scrollbar selection
    private int mVScrollBarCurrentMax = 0; // current vertical scrollbar maximum
 
    public SectionProcessor(CScrollBar vScrollBar, DiagramProperties diagramProperties, MatchUtil matchUtil, SectionStatePersister sectionStatePersister) {
        this.vScrollBar = vScrollBar;
        this.mDiagramProperties = diagramProperties;
        this.mMatchUtil = matchUtil;
        this.mSectionStatePersister = sectionStatePersister;
    }
    
    /**
     * The total content height depends on the model, so the scrollbar range is recomputed right
     * away.
     */
    public void setModel(DiagramModel diagramModel) {
        this.mDiagramModel = diagramModel;
        refreshVScrollbar();
    }
    
    public boolean isInitialized() {
        if (mDiagramModel == null) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Uses the current sections area from MatchUtil; the overload below takes it from the caller.
     */
    public Rectangle getSectionHeaderArea(int sectionIndex) {
        Rectangle areaForSections = mMatchUtil.getAreaForSections();
        return getSectionHeaderArea(areaForSections, sectionIndex);
    }
    
    /**
     * y works out to areaForSections.y + consumed - scrolled; e.g. area y 20, 100 pixels of
     * sections above and 30 scrolled gives y 90. The height is the header height whatever the
     * section's state.
     */
    public Rectangle getSectionHeaderArea(Rectangle areaForSections, int sectionIndex) {
        int consumedVSpace = getConsumedVerticalSpaceAbove(sectionIndex);
        return new Rectangle( areaForSections.x,
                areaForSections.y - (mScrolledByY - consumedVSpace),
                areaForSections.width,
                mDiagramProperties.getSectionHeaderHeight() );
    }
    
    /**
     * Returns loading and error message area for given section index
     * @param sectionIndex
     * @return loading area. {@code null} if section is collapsed or is neither loading nor failed
     */
    public Rectangle getSectionLoadingArea(int sectionIndex) {
        // A section with no stored state is treated like one with nothing to report, so no strip
        // is shown.
        SectionState sectionState = mSectionStatePersister.getSectionState(mDiagramModel.getSection(sectionIndex));
        if (sectionState == null) {
            return null;
        }
        
        if (sectionState.isCollapsed()) {
            return null;
        }
        
        if (!sectionState.isLoading() && !sectionState.isError()) {
            return null;
        }
        
        // The strip starts directly below the header, which is why getConsumedVerticalSpaceAbove
        // counts it in place of track rows.
        Rectangle sectionHeader = getSectionHeaderArea(sectionIndex);
        return new Rectangle(sectionHeader.x,
                sectionHeader.y + mDiagramProperties.getSectionHeaderHeight(),
                sectionHeader.width,
                mDiagramProperties.getSectionLoadingAreaHeight() );
    }
    
    /**
     * Returns a clickable area intended for section expanding and collapsing
     * @param sectionHeaderArea
     * @return
     */
    public Rectangle getCollapseButtonArea(Rectangle sectionHeaderArea) {
        // A square inset by 4 pixels from the header's top-left corner; a 24-pixel header gives a
        // 16x16 button at (x+4, y+4).
        int gap = 4;
        int h = sectionHeaderArea.height;
        Rectangle res = new Rectangle(sectionHeaderArea.x + gap, sectionHeaderArea.y + gap, h - 2*gap, h - 2*gap);
        return res;
    }

    /**
     * Starts right after the collapse button and is inset by 2 pixels vertically, so a 24-pixel
     * header at x 0 gives a 20x20 icon at x 20.
     */
    public Rectangle getDeviceIconArea(Rectangle sectionHeaderArea) {
        int gap = 2;
        Rectangle collapseButtonArea = getCollapseButtonArea(sectionHeaderArea);
        int h = sectionHeaderArea.height;
        Rectangle res = new Rectangle(collapseButtonArea.x + collapseButtonArea.width, sectionHeaderArea.y + gap, h - 2*gap, h - 2*gap);
        return res;
    }

    
    public Rectangle getReloadButtonArea(Rectangle sectionHeaderArea) {
        // Placed one pixel to the left of the disconnect button with the same size; with
        // disconnect at x 283 and side 16, reload lands at x 266.
        Rectangle rect = getDisconnectButtonArea(sectionHeaderArea);
        Rectangle res = new Rectangle(rect.x - rect.width - 1, rect.y, rect.width, rect.height);
        return res;
    }    
    
    public Rectangle getDisconnectButtonArea(Rectangle sectionHeaderArea) {
        // Same size and y as the collapse button, but flush with the header's right edge minus one
        // pixel; a header at x 0 and 300 wide with a 16-pixel side gives x 283.
        Rectangle rect = getCollapseButtonArea(sectionHeaderArea);
        Rectangle res = new Rectangle(sectionHeaderArea.x + sectionHeaderArea.width - rect.width - 1, rect.y, rect.width, rect.height);
        return res;
    }    
    
    /**
     * Gets fully clickable and visible area: [0] is a header area, [1] is a content area 
     * @param areaForSections total diagram area for sections
     * @param sectionIndex
     * @param trackIndex
     * @return {@code null} if section is collapsed, loading or failed
     */
    public Rectangle[] getTrackAreas(Rectangle areaForSections, int sectionIndex, int trackIndex) {
        // The opposite test from getSectionLoadingArea: track rows exist only for an expanded
        // section that is neither loading nor failed.
        SectionState sectionState = mSectionStatePersister.getSectionState(mDiagramModel.getSection(sectionIndex));
        if (sectionState == null) {
            return null;
        }
        
        if (sectionState.isCollapsed()) {
            return null;
        }
        
        if (sectionState.isLoading() || sectionState.isError()) {
            return null;            
        }
        
        int consumedVSpace = getConsumedVerticalSpaceAbove(sectionIndex);
        // Adds the section header and the rows above this track; e.g. 100 above, header 24, track
        // height 20 and trackIndex 2 give an offset of 164.
        consumedVSpace += trackIndex * mDiagramProperties.getTrackHeight() + mDiagramProperties.getSectionHeaderHeight();
        
        Rectangle headerArea = new Rectangle( areaForSections.x,
                areaForSections.y - (mScrolledByY - consumedVSpace),
                mDiagramProperties.getTrackHeaderWidth(),
                mDiagramProperties.getTrackHeight() );
        
        // The content part starts after the fixed-width track header column, and its width is
        // clamped to 0 when the area is narrower than that column.
        Rectangle contentArea = new Rectangle( areaForSections.x + mDiagramProperties.getTrackHeaderWidth(),
                areaForSections.y - (mScrolledByY - consumedVSpace),
                Math.max(areaForSections.width - mDiagramProperties.getTrackHeaderWidth(), 0),
                mDiagramProperties.getTrackHeight() );
        
        return new Rectangle[] {headerArea, contentArea};
    }
    
    /**
     * Lowest Y that can be scrolled automatically if mouse is over this Y
     * @param areaForSections
     * @return
     */
    public int getLowestPossibleY(Rectangle areaForSections) {
        // Bottom of all content measured without the scroll offset, so it does not move as the
        // user scrolls.
        if (!this.isInitialized()) {
            return areaForSections.y;
        }
        if (mDiagramModel.getSectionCount() == 0) {
            return areaForSections.y;
        }
        return areaForSections.y + getOverallConsumedVerticalSpace();
    }
    
    /**
     * Same bottom edge but with the scroll offset applied, i.e. where the last section actually
     * ends on screen.
     */
    public int getEffectiveLowestY(Rectangle areaForSections) {
        if (!this.isInitialized()) {
            return areaForSections.y;
        }
        if (mDiagramModel.getSectionCount() == 0) {
            return areaForSections.y;
        }
        return areaForSections.y - (mScrolledByY - getOverallConsumedVerticalSpace());
    }    
    
    /**
     * Must be called from main thread
     */
    public void refreshVScrollbar() {
        if (vScrollBar == null) {
            return;
        }
        int singleStep = getSingleStepSize();
        // Height of the visible sections area; the range below is measured in steps of
        // getSingleStepSize pixels.
        int clientHeight = mMatchUtil.getAreaForSections().height;
        long overallHeight = getOverallConsumedVerticalSpace();
        // With no visible height there is nothing to scroll, so the range shrinks to 1, which also
        // hides the bar further down.
        if (clientHeight == 0) {
            vScrollBar.setMaximum(1);
            vScrollBar.setSelection(0);
        } else {
            // Integer division is 0 only when the content is shorter than the visible area, e.g.
            // 300 / 400, so no scrolling is needed.
            if (overallHeight / clientHeight == 0) {
                vScrollBar.setMaximum(1);
                vScrollBar.setSelection(0);
            } else {
                // Subtracts (clientHeight - hScrollBarHeight), leaving the scrollable pixels plus
                // room for the horizontal bar; 1000 content, 400 client and a 15-pixel bar give
                // 615, which at 3 pixels per step is 205 steps.
                overallHeight -= clientHeight - mMatchUtil.getHScrollBarHeight();
                int numberOfSingleThumbs = (int)(overallHeight / singleStep);
                if (logger.isInfoEnabled()) {
                    logger.info("Single vStep: {}, overallHeight: {}, clientHeight: {}, numOfThumbs: {}, residual: {}", singleStep, overallHeight, clientHeight, numberOfSingleThumbs, overallHeight % singleStep);                    
                }
                // Keeps the maximum above the minimum even when the scrollable rest is smaller
                // than one step.
                if (numberOfSingleThumbs > vScrollBar.getMinimum()) {
                    vScrollBar.setMaximum(numberOfSingleThumbs);
                } else {
                    vScrollBar.setMaximum(vScrollBar.getMinimum() + 1);
                }
            }
        }
        
        // Scale the previous selection to the new maximum
        if (mVScrollBarCurrentMax != vScrollBar.getMaximum()) {
            // Keeps the same relative position: old 50 of 100 with a new maximum of 200 gives 100.
            // While the stored maximum is still 0, the float division yields infinity or NaN,
            // which Math.round turns into Integer.MAX_VALUE or 0.
            int w = Math.round((float)(vScrollBar.getMaximum() * mVScrollBarCurrentSelection)/mVScrollBarCurrentMax);
            vScrollBar.setSelection(w);
            if (logger.isTraceEnabled()) {
                logger.trace("Scale vscrollbar position. Prev Sel/Max: {}/{}, new Sel/Max: {}/{}", mVScrollBarCurrentSelection, mVScrollBarCurrentMax, vScrollBar.getSelection(), vScrollBar.getMaximum());
            }
        }

        vScrollBar.setData( new ScrollBarState(vScrollBar) ); // will be used to restore position after scrollbar becomes invisible and visible again
        
        // The thumb is set to one step only once the range is larger than a step, and only if it
        // differs.
        if (vScrollBar.getMaximum() > getSingleStepSize() && vScrollBar.getThumb() != getSingleStepSize()) {
            vScrollBar.setThumb(getSingleStepSize());
        }
        
        // A maximum below 2 comes from the no-scroll branches above, which set it to 1, so the bar
        // is hidden then and shown otherwise.
        if (vScrollBar.getMaximum() < 2) {
            if (vScrollBar.isVisible()) {
                vScrollBar.setVisible(false);
            }
            
        } else {
            if (!vScrollBar.isVisible()) {
                vScrollBar.setVisible(true);
            }
        }
        
        // Brings mScrolledByY in line with the selection and maximum just set, so the layout uses
        // the new scroll position.
        processVScrollBarEvent();
    }
    
    /**
     * Does not work with visibility and max/min properties
     */
    public void processVScrollBarEvent() {
        if (vScrollBar == null) {
            return;
        }
        // Skips the update when neither the selection nor the maximum changed since the last call.
        if (vScrollBar.getSelection() == mVScrollBarCurrentSelection && mVScrollBarCurrentMax == vScrollBar.getMaximum()) {
            return;
        }
        
        // Converts the scrollbar position from steps to pixels; all layout methods read this
        // value.
        mScrolledByY = vScrollBar.getSelection() * getSingleStepSize();
        if (logger.isDebugEnabled()) {
            logger.debug("VERT SCROLL EVENT. StartY: {}, selection: {}/{}", mScrolledByY, vScrollBar.getSelection(), vScrollBar.getMaximum());    
        }
        mVScrollBarCurrentSelection = vScrollBar.getSelection();
        mVScrollBarCurrentMax = vScrollBar.getMaximum();
    }
    
    public Section getMatchedSection(Rectangle areaForSections, int x, int y) {
        if (mDiagramModel == null) {
            return null;
        }
        
        // Headers are visited top to bottom with growing y, so once y lies above the current
        // header no later header can contain it.
        for (int i = 0; i < mDiagramModel.getSectionCount(); i++) {
            Rectangle headerRect = getSectionHeaderArea(areaForSections, i);
            if ( y < headerRect.y ) {
                // no more tries to find matched section
                return null;
            }
            if (headerRect.contains(x, y)) {
                return mDiagramModel.getSection(i);
            }
        }
        return null;
    }
    
    public Track getMatchedTrack(Rectangle areaForSections, int x, int y) {
        // Returns only the track from the [track, section] pair.
        Object[] result = getMatchedTrackWithSection(areaForSections, x, y);
        if (result != null) {
            return (Track)result[0];
        }
        return null;
    }
    
    /**
     * @return array where [0] is a matched track, [1] is a matched track section 
     */    
    public Object[] getMatchedTrackWithSection(Rectangle areaForSections, int x, int y) {
        if (mDiagramModel == null) {
            return null;
        }
        
        for (int i = 0; i < mDiagramModel.getSectionCount(); i++) {
            Section section = mDiagramModel.getSection(i);
            for (int j = 0; j < section.getTrackCount(); j++) {
                // A null result means the section shows no track rows, so the loop moves on to the
                // next section.
                Rectangle[] areas = getTrackAreas(areaForSections, i, j); 
                if (areas == null) {
                    // section is collapsed, no more tries for that section
                    break;
                }
                Rectangle headerRect = areas[0];
                // Rows are visited in screen order, so a point above the current row header
                // matches none of the later rows.
                if (y < headerRect.y) {
                    return null;
                }
                if (headerRect.contains(x, y)) {
                    return new Object[] {section.getTrack(j), section};
                }
            }
        }
        return null;
    }
    
    /**
     * Tests the collapse button of every section whatever its state, since the header stays
     * visible while collapsed or loading.
     */
    public Section getMatchedSectionForCollapseButton(int x, int y) {
        if (mDiagramModel == null) {
            return null;
        }
        
        int n = mDiagramModel.getSectionCount();
        for (int i = 0; i < n; i++) {
            Section section = mDiagramModel.getSection(i);
            Rectangle headerRect = getCollapseButtonArea( getSectionHeaderArea(i) );
            if (y < headerRect.y) {
                return null;
            }
            if (headerRect.contains(x, y)) {
                return section;
            }
        }
        return null;
    }
    
    public Section getMatchedSectionForReloadButton(int x, int y) {
        if (mDiagramModel == null) {
            return null;
        }
        
        int n = mDiagramModel.getSectionCount();
        for (int i = 0; i < n; i++) {
            Section section = mDiagramModel.getSection(i);
            // Expects every section to have a stored state, and skips collapsed or loading
            // sections, so their reload button is not hit-tested.
            SectionState sectionState = mSectionStatePersister.getSectionState(section);
            if (sectionState.isCollapsed() || sectionState.isLoading()) {
                continue;
            }
            
            Rectangle headerRect = getReloadButtonArea( getSectionHeaderArea(i) );
            if (y < headerRect.y) {
                return null;
            }
            if (headerRect.contains(x, y)) {
                return section;
            }
        }
        return null;
    }
    
    public Section getMatchedSectionForDisconnectButton(int x, int y) {
        if (mDiagramModel == null) {
            return null;
        }
        
        int n = mDiagramModel.getSectionCount();
        for (int i = 0; i < n; i++) {
            Section section = mDiagramModel.getSection(i);
            // Same rule as the reload button: collapsed or loading sections are skipped, and a
            // state is expected for each section.
            SectionState sectionState = mSectionStatePersister.getSectionState(section);
            if (sectionState.isCollapsed() || sectionState.isLoading()) {
                continue;
            }

            Rectangle headerRect = getDisconnectButtonArea( getSectionHeaderArea(i) );
            if (y < headerRect.y) {
                return null;
            }
            if (headerRect.contains(x, y)) {
                return section;
            }
        }
        return null;
    }       
    
    public void dispose() {
        // Once cleared, refreshVScrollbar and processVScrollBarEvent do nothing.
        this.vScrollBar = null;
    }
    
    /**
     * Sums, for each section before sectionIndex, its header plus a loading strip, its track rows
     * or nothing when collapsed, plus the bottom separator; header 24, three 20-pixel tracks and a
     * 2-pixel separator give 86 for one expanded section.
     */
    private int getConsumedVerticalSpaceAbove(int sectionIndex) {
        int verticalSpace = 0;
        int sectionHeaderHeight = mDiagramProperties.getSectionHeaderHeight();
        int trackHeight = mDiagramProperties.getTrackHeight();
        int loadingAreaHeight = mDiagramProperties.getSectionLoadingAreaHeight();
        int sectionBottomSeparator = mDiagramProperties.getSectionBottomSeparatorHeight(); 
        for (int i = 0; i < sectionIndex; i++) {
            Section section = mDiagramModel.getSection(i);
            verticalSpace += sectionHeaderHeight;
            
            SectionState sectionState = mSectionStatePersister.getSectionState(section);
            // A section without state contributes only its header; continue also skips its
            // separator.
            if (sectionState == null) {
                continue;
            }
            if (!sectionState.isCollapsed()) {
                if (sectionState.isLoading() || sectionState.isError()) {
                    verticalSpace += loadingAreaHeight;
                } else if (!sectionState.isLoading() && !sectionState.isError()) {
                    int numOfTracks = section.getTrackCount();
                    verticalSpace += numOfTracks * trackHeight;
                }
            }
            verticalSpace += sectionBottomSeparator;
        }
        return verticalSpace;
    }
    
    /**
     * The same sum as getConsumedVerticalSpaceAbove taken over all sections, giving 0 when no
     * model is set.
     */
    private int getOverallConsumedVerticalSpace() {
        int verticalSpace = 0;
        int sectionHeaderHeight = mDiagramProperties.getSectionHeaderHeight();
        int trackHeight = mDiagramProperties.getTrackHeight();
        int loadingAreaHeight = mDiagramProperties.getSectionLoadingAreaHeight();
        int sectionBottomSeparator = mDiagramProperties.getSectionBottomSeparatorHeight();
        
        int n = mDiagramModel == null ? 0 : mDiagramModel.getSectionCount();
        for (int i = 0; i < n; i++) {
            Section section = mDiagramModel.getSection(i);            
            verticalSpace += sectionHeaderHeight;

            SectionState sectionState = mSectionStatePersister.getSectionState(section);
            if (sectionState == null) {
                continue;
            }
            if (!sectionState.isCollapsed()) {
                if (sectionState.isLoading() || sectionState.isError()) {
                    verticalSpace += loadingAreaHeight;
                } else if (!sectionState.isLoading() && !sectionState.isError()) {
                    int numOfTracks = section.getTrackCount();
                    verticalSpace += numOfTracks * trackHeight;
                }
            }
            verticalSpace += sectionBottomSeparator;
        }
        
        return verticalSpace;        
    }
    
    /**
     * @return number of pixels to scroll with a click or step of scrollbar cursor
     */
    protected int getSingleStepSize() {
        return 3;
    }
    
}
