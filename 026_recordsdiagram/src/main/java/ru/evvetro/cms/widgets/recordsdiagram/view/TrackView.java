/*
 * Paints the track area of the records diagram onto a caller's GC: the content column is first
 * filled with the separator color, then every section's tracks get a header and a content
 * rectangle supplied by SectionProcessor. The fill for each track is chosen from the section's
 * enabled state and from whether the TrackAndSectionSelector contains the track. setModel must be
 * called before draw paints anything. Any color left null keeps whatever color the GC already has.
 * Each GC attribute that is changed is restored before the method returns.
 */
package ru.evvetro.cms.widgets.recordsdiagram.view;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;

import ru.evvetro.cms.widgets.recordsdiagram.model.DiagramModel;
import ru.evvetro.cms.widgets.recordsdiagram.model.Section;
import ru.evvetro.cms.widgets.recordsdiagram.model.Track;
import ru.evvetro.cms.widgets.recordsdiagram.model.internal.TrackAndSectionSelector;
import ru.evvetro.cms.widgets.recordsdiagram.util.DiagramProperties;
import ru.evvetro.cms.widgets.recordsdiagram.util.SectionProcessor;

public class TrackView {

    private Color mTrackHeaderBgColor;

    private Color mTrackContentBgColor;

    private Color mTrackSelectedHeaderBgColor;

    private Color mTrackSelectedContentBgColor;

    private Color mDisabledTrackBgColor;

    /**
     * Element 0 is the gradient's start color (GC foreground) and element 1 its end color (GC
     * background); the array is used only for unselected headers of enabled sections.
     */
    private Color[] mTrackHeaderGradient;

    private Color mTrackSeparatorLineColor;

    private final DiagramProperties mDiagramProperties;

    private final SectionProcessor mSectionProcessor;

    private final TrackAndSectionSelector mSelector;

    private DiagramModel mDiagramModel;

    private static final int RIGHT_GAP = 8;

    /**
     * Reloaded from the properties at the start of each draw; drawTrackHeader reads whatever value
     * the last draw left here, or 1 before any draw.
     */
    private int separatorLineWidth = 1;

    public TrackView(final DiagramProperties diagramProperties, final SectionProcessor sectionProcessor, TrackAndSectionSelector trackAndSectionSelector) {
        mDiagramProperties = diagramProperties;
        mSectionProcessor = sectionProcessor;
        mSelector = trackAndSectionSelector;
    }

    public void setModel(final DiagramModel diagramModel) {
        mDiagramModel = diagramModel;
    }

    public void setTrackHeaderColor(Color trackHeaderColor) {
        mTrackHeaderBgColor = trackHeaderColor;
        // A gradient is checked before the plain header color, so clearing it here is what makes a
        // new plain color visible; calling setTrackHeaderGradient afterwards brings the gradient
        // back.
        mTrackHeaderGradient = null;
    }

    public void setTrackContentColor(Color trackContentColor) {
        mTrackContentBgColor = trackContentColor;
    }

    public void setSelectedTrackHeaderColor(Color selectedTrackHeaderColor) {
        mTrackSelectedHeaderBgColor = selectedTrackHeaderColor;
    }

    public void setSelectedTrackContentColor(Color selectedTrackContentColor) {
        mTrackSelectedContentBgColor = selectedTrackContentColor;
    }

    public void setDisabledTrackColor(Color disabledTrackColor) {
        mDisabledTrackBgColor = disabledTrackColor;
    }

    public void setTrackHeaderGradient(Color[] gradient) {
        mTrackHeaderGradient = gradient;
    }

    public void setTrackSeparatorLineColor(Color trackSeparatorLineColor) {
        mTrackSeparatorLineColor = trackSeparatorLineColor;
    }

    public void draw(final GC gc, final Rectangle drawableArea) {
        // Without a model nothing is painted, not even the overall background.
        if (mDiagramModel == null) {
            return;
        }

        // draws separator lines
        fillOverallBg(gc, drawableArea);

        separatorLineWidth = mDiagramProperties.getTrackSeparatorLineHeight();
        Rectangle trackContentRect = null;
        Rectangle[] array = null;
        boolean exceeds = false;
        Color oldColor = gc.getBackground();
        // The content color is set once up front and restored at the end of each track, so
        // disabled or selected colors do not carry over to the next track.
        if (mTrackContentBgColor != null) {
            gc.setBackground(mTrackContentBgColor);
        }
        final Rectangle oldClip = gc.getClipping();
        for (int i = 0; i < mDiagramModel.getSectionCount() && !exceeds; ++i) {
            Section section = mDiagramModel.getSection(i);
            array = null;

            for (int j = 0; j < section.getTrackCount(); ++j) {
                Track track = section.getTrack(j);
                // Element 0 is the header rectangle and element 1 the content rectangle; a null
                // result skips the track.
                array = mSectionProcessor.getTrackAreas(drawableArea, i, j);
                if (array != null) {
                    // Draw the track header.
                    drawTrackHeader(gc, drawableArea, array[0], track);
                    trackContentRect = array[1];

                    // The header is drawn even when the content is off-screen. Content starting
                    // below the bottom edge sets exceeds, which ends both loops, so later tracks
                    // are never visited; content above the area is simply skipped.
                    if (!drawableArea.intersects(trackContentRect)) {
                        if (trackContentRect.y > drawableArea.y + drawableArea.height) {
                            exceeds = true;
                            break;
                        }
                        continue;
                    }
                    Rectangle clippingRect;
                    // When both corners lie inside, the content rectangle itself is the clip;
                    // otherwise the visible part is used. Example: area (0,0,100,50) and content
                    // (0,40,100,20) give the clip (0,40,100,10).
                    if (drawableArea.contains(trackContentRect.x, trackContentRect.y) && drawableArea.contains(trackContentRect.x + trackContentRect.width, trackContentRect.y + trackContentRect.height)) {
                        clippingRect = trackContentRect;
                    } else {
                        clippingRect = drawableArea.intersection(trackContentRect);
                    }

                    gc.setClipping(clippingRect);
                    // A disabled section takes precedence over selection, so a selected track in a
                    // disabled section still gets the disabled color.
                    if (!section.isEnabled()) {
                        if (mDisabledTrackBgColor != null) {
                            gc.setBackground(mDisabledTrackBgColor);
                        }
                    } else if (mSelector.contains(track)) {
                        if (mTrackSelectedContentBgColor != null) {
                            gc.setBackground(mTrackSelectedContentBgColor);
                        }
                    }
                    // The whole rectangle is filled, but the clip limits the paint to its visible
                    // part.
                    gc.fillRectangle(trackContentRect);

                    int oldWidth = gc.getLineWidth();
                    gc.setLineWidth(separatorLineWidth);
                    Color oldForeColor = gc.getForeground();
                    if (mTrackSeparatorLineColor != null) {
                        gc.setForeground(mTrackSeparatorLineColor);
                    }
                    // The separator is drawn along the top edge of the content rectangle, using
                    // the configured line width and color.
                    gc.drawLine(trackContentRect.x, trackContentRect.y, trackContentRect.x + trackContentRect.width, trackContentRect.y);
                    if (mTrackSeparatorLineColor != null) {
                        gc.setForeground(oldForeColor);
                    }
                    gc.setLineWidth(oldWidth);

                    if (mTrackContentBgColor != null && !gc.getBackground().equals(mTrackContentBgColor)) {
                        gc.setBackground(mTrackContentBgColor);
                    }

                }
            }
        }

        // The clip and background that the caller set are restored after all tracks.
        gc.setClipping(oldClip);
        gc.setBackground(oldColor);
    }

    /**
     * Fills the content column to the right of the headers with the separator color. Any part of
     * it that no track fill covers therefore shows as separator. Nothing is filled when no
     * separator color is set.
     */
    protected void fillOverallBg(final GC gc, final Rectangle drawableArea) {
        final Color oldColor = gc.getBackground();

        if (mTrackSeparatorLineColor != null) {
            gc.setBackground(mTrackSeparatorLineColor);
            int trackHeaderWidth = mDiagramProperties.getTrackHeaderWidth();
            // Example: an area with x=0, width=500 and a header width of 120 gives a rectangle at
            // x=120 with width 380.
            Rectangle rect = new Rectangle(drawableArea.x + trackHeaderWidth, drawableArea.y, drawableArea.width - trackHeaderWidth, drawableArea.height);
            gc.fillRectangle(rect);
        }

        gc.setBackground(oldColor);
    }

    /**
     * Fill precedence is disabled, then selected, then gradient, then plain color. A disabled or
     * selected state whose color is null leaves the header unfilled rather than falling through to
     * the next case.
     */
    protected void drawTrackHeader(final GC gc, final Rectangle areaForSections, final Rectangle trackHeaderRect, final Track track) {
        if (!areaForSections.intersects(trackHeaderRect)) {
            return;
        }
        Rectangle clippingRect;
        if (areaForSections.contains(trackHeaderRect.x, trackHeaderRect.y) && areaForSections.contains(trackHeaderRect.x + trackHeaderRect.width, trackHeaderRect.y + trackHeaderRect.height)) {
            clippingRect = trackHeaderRect;
        } else {
            clippingRect = areaForSections.intersection(trackHeaderRect);
        }

        Rectangle oldClipping = gc.getClipping();
        gc.setClipping(clippingRect);
        Color oldColor = gc.getBackground();
        Section section = mDiagramModel.getSectionForTrack(track);
        if (!section.isEnabled()) {
            if (mDisabledTrackBgColor != null) {
                gc.setBackground(mDisabledTrackBgColor);
                gc.fillRectangle(trackHeaderRect);
            }
        } else if (mSelector.contains(track)) {
            if (mTrackSelectedHeaderBgColor != null) {
                gc.setBackground(mTrackSelectedHeaderBgColor);
                gc.fillRectangle(trackHeaderRect);
            }
        } else if (mTrackHeaderGradient != null) {
            Color oldForeground = gc.getForeground();
            gc.setForeground(mTrackHeaderGradient[0]);
            gc.setBackground(mTrackHeaderGradient[1]);
            // Passing false makes the gradient run horizontally, from mTrackHeaderGradient[0] on
            // the left to [1] on the right.
            gc.fillGradientRectangle(trackHeaderRect.x, trackHeaderRect.y, trackHeaderRect.width, trackHeaderRect.height, false);
            gc.setForeground(oldForeground);
        } else if (mTrackHeaderBgColor != null) {
            gc.setBackground(mTrackHeaderBgColor);
            gc.fillRectangle(trackHeaderRect);
        }


        // A strip of height separatorLineWidth - 3 at the top of the header is repainted with the
        // plain header color. Example: a width of 4 gives a 1-pixel strip.
        Rectangle upperShrinkedTrackHeaderRect = new Rectangle(trackHeaderRect.x, trackHeaderRect.y, trackHeaderRect.width, separatorLineWidth - 3);

        if (mTrackHeaderBgColor != null) {
            gc.setBackground(mTrackHeaderBgColor);
            gc.fillRectangle(upperShrinkedTrackHeaderRect);
        }
        // Used only to centre the caption vertically. Example: header y=100, height 30 and line
        // width 4 give y=103 and height 26.
        Rectangle shrinkedTrackHeaderRect = new Rectangle(trackHeaderRect.x, trackHeaderRect.y + separatorLineWidth - 1, trackHeaderRect.width, trackHeaderRect.height
                - separatorLineWidth);

        String caption = track.getCaption();
        if (caption != null) {
            Point containingRect = gc.textExtent(caption);
            // The caption is right-aligned RIGHT_GAP pixels from the header's right edge and drawn
            // transparently over the fill. Example: header width 120 and text width 50 put it at
            // x+62; with text height 14 in the area above, y = 103 + 12/2 = 109.
            gc.drawText(caption, trackHeaderRect.x + (trackHeaderRect.width - containingRect.x - RIGHT_GAP),
                    shrinkedTrackHeaderRect.y + Math.abs(shrinkedTrackHeaderRect.height - containingRect.y) / 2, true);
        }

        gc.setBackground(oldColor);
        gc.setClipping(oldClipping);
    }

}
