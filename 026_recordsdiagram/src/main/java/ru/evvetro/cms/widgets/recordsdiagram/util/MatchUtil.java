/*
 * Splits the diagram canvas's client area into layout regions and answers hit tests against them.
 * The layout puts a time-scale strip of the configured height across the top and a track-header
 * column of the configured width down the left. Each area method recomputes its region from the
 * current client area and properties on every call. The hit tests call those methods, and the
 * marker test compares a horizontal distance with the marker width.
 */
package ru.evvetro.cms.widgets.recordsdiagram.util;

import org.eclipse.swt.graphics.Rectangle;

import ru.evvetro.cms.widgets.recordsdiagram.RecordsDiagram;

public class MatchUtil {
    /**
     * Primary monitor bounds, read once in the constructor and not refreshed afterwards.
     */
    private final Rectangle mMonitorRect;
    /**
     * One reusable rectangle per region: each area method overwrites and returns the same object,
     * so a caller must copy it to keep values across calls.
     */
    private final Rectangle mScaleRect;
    private final Rectangle mLogoRect;
    private final Rectangle mMarkerRect;
    private final Rectangle mSectionsRect;
    private final Rectangle mTrackHeadersRect;
    private final Rectangle mGridRect;
    private final Rectangle mScaleWithSectionsRect;
    private RecordsDiagram mCanvas;
    private DiagramProperties mDiagramProperties;

    public MatchUtil(RecordsDiagram canvas, DiagramProperties diagramProperties) {
        this.mCanvas = canvas;
        this.mDiagramProperties = diagramProperties;

        this.mMonitorRect = mCanvas.getDisplay().getPrimaryMonitor().getBounds();
        this.mScaleRect = new Rectangle(0, 0, 0, 0);
        this.mLogoRect = new Rectangle(0, 0, 0, 0);
        this.mMarkerRect = new Rectangle(0, 0, 0, 0);
        this.mSectionsRect = new Rectangle(0, 0, 0, 0);
        this.mTrackHeadersRect = new Rectangle(0, 0, 0, 0);
        this.mGridRect = new Rectangle(0, 0, 0, 0);
        this.mScaleWithSectionsRect = new Rectangle(0, 0, 0, 0);
    }

    /**
     * Zero when the canvas reports no horizontal bar.
     */
    public int getHScrollBarHeight() {
        if (mCanvas.getCHorizontalBar() != null)
            return mCanvas.getCHorizontalBar().getSize().y;
        return 0;
    }

    public int getVScrollBarWidth() {
        if (mCanvas.getCVerticalBar() != null)
            return mCanvas.getCVerticalBar().getSize().x;
        return 0;
    }

    public Rectangle getMonitorArea() {
        return this.mMonitorRect;
    }

    /**
     * Example with a client area of (0, 0, 800, 600) and the defaults 192 and 72: scale (192, 0,
     * 608, 72), logo (0, 0, 192, 72), marker and scale-with-sections (192, 0, 608, 600), sections
     * (0, 72, 800, 528), track headers (0, 72, 192, 528), grid (192, 72, 608, 528).
     */
    public Rectangle getAreaForScale() {
        Rectangle rect = mCanvas.getClientArea();
        mScaleRect.x = rect.x + mDiagramProperties.getTrackHeaderWidth();
        mScaleRect.y = rect.y;
        // Clamped at zero, so a client area narrower than the header column yields an empty
        // rectangle instead of a negative width.
        mScaleRect.width = Math.max(rect.width - mDiagramProperties.getTrackHeaderWidth(), 0);
        mScaleRect.height = mDiagramProperties.getTimeScaleHeight();

        return this.mScaleRect;
    }

    public Rectangle getAreaForLogo() {
        Rectangle rect = mCanvas.getClientArea();
        mLogoRect.x = rect.x;
        mLogoRect.y = rect.y;
        mLogoRect.width = mDiagramProperties.getTrackHeaderWidth();
        mLogoRect.height = mDiagramProperties.getTimeScaleHeight();

        return this.mLogoRect;
    }

    public Rectangle getAreaForMarker() {
        Rectangle rect = mCanvas.getClientArea();
        mMarkerRect.x = rect.x + mDiagramProperties.getTrackHeaderWidth();
        mMarkerRect.y = rect.y;
        mMarkerRect.width = Math.max(rect.width - mDiagramProperties.getTrackHeaderWidth(), 0);
        mMarkerRect.height = rect.height;

        return this.mMarkerRect;
    }

    public Rectangle getAreaForSections() {
        Rectangle rect = mCanvas.getClientArea();
        mSectionsRect.x = rect.x;
        mSectionsRect.y = rect.y + mDiagramProperties.getTimeScaleHeight();
        mSectionsRect.width = rect.width;
        mSectionsRect.height = Math.max(rect.height - mDiagramProperties.getTimeScaleHeight(), 0);

        return this.mSectionsRect;
    }

    public Rectangle getAreaForTrackHeaders() {
        Rectangle rect = mCanvas.getClientArea();
        mTrackHeadersRect.x = rect.x;
        mTrackHeadersRect.y = rect.y + mDiagramProperties.getTimeScaleHeight();
        mTrackHeadersRect.width = mDiagramProperties.getTrackHeaderWidth();
        mTrackHeadersRect.height = Math.max(rect.height - mDiagramProperties.getTimeScaleHeight(), 0);

        return this.mTrackHeadersRect;
    }

    public Rectangle getAreaForGrid() {
        Rectangle rect = mCanvas.getClientArea();
        mGridRect.x = rect.x + mDiagramProperties.getTrackHeaderWidth();
        mGridRect.y = rect.y + mDiagramProperties.getTimeScaleHeight();
        mGridRect.width = Math.max(rect.width - mDiagramProperties.getTrackHeaderWidth(), 0);
        mGridRect.height = Math.max(rect.height - mDiagramProperties.getTimeScaleHeight(), 0);

        return this.mGridRect;
    }

    public Rectangle getAreaForScaleWithSections() {
        Rectangle rect = mCanvas.getClientArea();
        mScaleWithSectionsRect.x = rect.x + mDiagramProperties.getTrackHeaderWidth();
        mScaleWithSectionsRect.y = rect.y;
        mScaleWithSectionsRect.width = Math.max(rect.width - mDiagramProperties.getTrackHeaderWidth(), 0);
        mScaleWithSectionsRect.height = rect.height;

        return this.mScaleWithSectionsRect;
    }

    /**
     * SWT's contains includes the left and top edges but not the right and bottom ones, so an area
     * of zero width or height matches no point.
     */
    public boolean isMatchScaleArea(int x, int y) {
        Rectangle rect = getAreaForScale();
        return rect.contains(x, y);
    }

    public boolean isMatchTracksHeaderArea(int x, int y) {
        return getAreaForTrackHeaders().contains(x, y);
    }

    public boolean isMatchMarkerPosition(int lastMarkerPosition, int x) {
        return isMatchMarkerPosition((long) lastMarkerPosition, x);
    }

    /**
     * Matches within the marker width on either side, inclusive: a marker at 100 with width 2
     * matches x from 98 to 102. The difference is computed in long.
     */
    public boolean isMatchMarkerPosition(long lastMarkerPosition, int x) {
        if (Math.abs(lastMarkerPosition - x) <= mDiagramProperties.getTimeMarkerWidth()) {
            return true;
        }
        return false;
    }

    public boolean isMatchMarkerArea(int x, int y) {
        Rectangle rect = getAreaForMarker();
        return rect.contains(x, y);
    }

    /**
     * Drops the canvas and properties references; the area, scroll-bar and hit-test methods throw
     * NullPointerException if called afterwards.
     */
    public void dispose() {
        this.mCanvas = null;
        this.mDiagramProperties = null;
    }
}
