/*
 * Paints the time marker as a vertical line, flanked by two thinner strips, over the track content
 * of each visible section of the diagram. draw first checks that the marker's strip span overlaps
 * the drawable area horizontally. It then asks the SectionProcessor for each track's areas, merges
 * a section's visible content rectangles into one bounding rectangle, and draws the line and
 * strips clipped to it. The model must be set through setModel before draw, and draw must not run
 * after dispose, because both the model and the marker are dereferenced there. The GC's colour,
 * line width and clipping are restored before draw returns true.
 */
package ru.evvetro.cms.widgets.recordsdiagram.view;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Display;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ru.evvetro.cms.widgets.recordsdiagram.model.DiagramModel;
import ru.evvetro.cms.widgets.recordsdiagram.model.Section;
import ru.evvetro.cms.widgets.recordsdiagram.model.internal.Marker;
import ru.evvetro.cms.widgets.recordsdiagram.util.DiagramProperties;
import ru.evvetro.cms.widgets.recordsdiagram.util.ResourceManager;
import ru.evvetro.cms.widgets.recordsdiagram.util.ScaleProcessor;
import ru.evvetro.cms.widgets.recordsdiagram.util.SectionProcessor;

public class TimeMarkerView {
    private static final Logger logger = LoggerFactory.getLogger(TimeMarkerView.class);
    /**
     * Resolved once at class initialisation through Display.getCurrent(), which returns null on a
     * thread without a display, so this class has to be loaded on the SWT UI thread.
     */
    private static final Color MARKER_COLOR = Display.getCurrent().getSystemColor(SWT.COLOR_WHITE);
    /**
     * Used instead of MARKER_COLOR while the marker is being dragged.
     */
    private static final Color DRAG_MARKER_COLOR = ResourceManager.getMarkerDragColor();
    private final DiagramProperties mDiagramProperties;
    private Marker mMarker;
    private final SectionProcessor mSectionProcessor;
    private DiagramModel mDiagramModel;

    public TimeMarkerView(DiagramProperties diagramProperties,
                          Marker marker, SectionProcessor sectionProcessor) {
        mDiagramProperties = diagramProperties;
        mMarker = marker;
        this.mSectionProcessor = sectionProcessor;
    }

    public void setModel(DiagramModel diagramModel) {
        mDiagramModel = diagramModel;
    }

    /**
     * Returns true when the marker's strip span overlaps the area, even if no track turned out to
     * be visible; on false the GC is left untouched.
     */
    public boolean draw(GC gc, Rectangle drawableArea) {
        final int markerWidth = mDiagramProperties.getTimeMarkerWidth();

        long x = mMarker.getCurrentXPosition();
        long xleft = mMarker.getLeftStripXPosition();
        long xright = mMarker.getRightStripXPosition();

        if (logger.isDebugEnabled()) {
            logger.debug("Marker date: {}, computed x: {}, width: {}", new Object[] {
                    ScaleProcessor.dateFormat.format(mMarker.getCurrentPosition().getTime()), x,
                    markerWidth });
        }

        // Inclusive overlap test of the strip span against the area: for an area with x 100 and
        // width 200, a span of 290..310 passes and a span of 305..320 does not.
        if (xright >= drawableArea.x
                && xleft <= (drawableArea.x + drawableArea.width)) {
            final Color oldColor = gc.getForeground();
            final int oldLineWidth = gc.getLineWidth();
            if (mMarker.isInDragMode()) {
                gc.setForeground(DRAG_MARKER_COLOR);
            } else {
                gc.setForeground(MARKER_COLOR);
            }

            gc.setLineWidth(markerWidth);

            Rectangle oldClippingArea = gc.getClipping();
            // Clip to the whole area first; the clip is narrowed for each section below and reset
            // to the saved clip afterwards.
            gc.setClipping(drawableArea);

            Rectangle trackContentRect = null;
            Rectangle innerSectionArea = null;
            Rectangle[] array = null;

            boolean exceeds = false;
            // Once exceeds is set, both loops end and no later section or track is examined; the
            // section being processed is still drawn below with the tracks gathered so far.
            for (int i = 0; i < mDiagramModel.getSectionCount() && !exceeds; i++) {
                final Section section = mDiagramModel.getSection(i);
                array = null;
                for (int j = 0; j < section.getTrackCount(); j++)
                {
                    array = mSectionProcessor.getTrackAreas(drawableArea,
                            i, j);
                    if (array != null)
                    {
                        // Element 1 of the returned array is taken as the track's content
                        // rectangle; no other element is used here.
                        trackContentRect = array[1];

                        // A track that misses the area ends the scan only when it starts below the
                        // area's bottom; a track above the area is simply skipped.
                        if (!drawableArea.intersects(trackContentRect))
                        {
                            if (trackContentRect.y > (drawableArea.y + drawableArea.height))
                            {
                                exceeds = true;
                                break;
                            }
                        }
                        else
                        {
                            // Tracks that are fully inside are merged as they are, and others are
                            // first cut down to their part inside the area, so the merged
                            // rectangle never reaches past the area.
                            if (drawableArea.contains(trackContentRect.x,
                                    trackContentRect.y)
                                    && drawableArea.contains(trackContentRect.x
                                    + trackContentRect.width,
                                    trackContentRect.y + trackContentRect.height))
                            {
                                // union yields the bounding rectangle, so the line also runs
                                // across any gaps between a section's tracks.
                                if (innerSectionArea == null)
                                    innerSectionArea = trackContentRect;
                                else
                                    innerSectionArea = innerSectionArea.union(trackContentRect);
                            }
                            else
                            {
                                trackContentRect = drawableArea.intersection(trackContentRect);
                                if (innerSectionArea == null)
                                    innerSectionArea = trackContentRect;
                                else
                                    innerSectionArea = innerSectionArea.union(trackContentRect);
                            }
                        }
                    }
                }
                if (innerSectionArea != null)
                {
                    // Narrow the clip to this section's merged track area so the line and strips
                    // stop at its top and bottom edges.
                    gc.setClipping(innerSectionArea);
                    drawBoundStrips(gc, innerSectionArea);
                    gc.drawLine((int) x, innerSectionArea.y, (int) x, innerSectionArea.y
                            + innerSectionArea.height);
                }
                // Reset so each section is merged and drawn on its own instead of spanning into
                // the next one.
                innerSectionArea = null;
            }

            gc.setClipping(oldClippingArea);
            gc.setForeground(oldColor);
            gc.setLineWidth(oldLineWidth);
            return true;
        }
        return false;
    }

    /**
     * Draw strip around main line (to call attention)
     */
    protected void drawBoundStrips(GC gc, Rectangle rect) {
        final long x = mMarker.getCurrentXPosition();
        long xleft = mMarker.getLeftStripXPosition();
        long xright = mMarker.getRightStripXPosition();
        final int markerWidth = mDiagramProperties.getTimeMarkerWidth();
        // Strips are half as wide as the line but at least 1 px, so a 1 px marker still gets 1 px
        // strips.
        int stripWidth = markerWidth / 2;
        if (stripWidth <= 0) {
            stripWidth = 1;
        }
        // Both strips sit at the larger of the two strip offsets, and at least stripWidth/2 +
        // markerWidth/2 + 2 from the line. Example: marker width 4 (strip width 2) with strips 3
        // px either side moves them to x-5 and x+5, and the left one then to x-6 because the width
        // is even.
        long minDistance = Math.max(x - xleft, xright - x);
        // add some gap
        if (minDistance < (stripWidth / 2 + markerWidth / 2 + 2)) {
            minDistance = stripWidth / 2 + markerWidth / 2 + 2;
        }
        xleft = x - minDistance;
        xright = x + minDistance;
        if (markerWidth % 2 == 0) {
            xleft -= 1;
        }
        int oldLineWidth = gc.getLineWidth();
        gc.setLineWidth(stripWidth);
        // Each strip is drawn only if it lies strictly inside the rectangle horizontally; a strip
        // on or past an edge is left out.
        if (xleft > rect.x) {
            gc.drawLine((int) xleft, rect.y, (int) xleft, rect.y + rect.height);
        }
        if (xright < (rect.x + rect.width)) {
            gc.drawLine((int) xright, rect.y, (int) xright, rect.y + rect.height);
        }
        gc.setLineWidth(oldLineWidth);
    }

    /**
     * Drops the marker reference; draw and drawBoundStrips dereference it, so they must not be
     * called after this.
     */
    public void dispose() {
        if (mMarker != null) {
            mMarker = null;
        }
    }
}
