/*
 * Paints a stacked time scale: horizontal gauges, each labelled at a different calendar
 * granularity, starting with the finest that fits at the bottom and stacking upwards, plus minor
 * ticks and a hint bubble showing the marker's time. draw runs fixed steps in order:
 * initializeScales resets every generator to the current start and end dates, checkScaleBoxes
 * marks which granularities have room for their captions, and drawScaleBoxes steps through the
 * usable generators to draw backgrounds, captions and ticks. The x positions of ticks in the two
 * lowest gauges are collected into lists that callers read after draw. Colours, gradients and the
 * bold font come through setters, and any left null is simply not applied.
 */
package ru.evvetro.cms.widgets.recordsdiagram.view;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Display;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ru.evvetro.cms.widgets.recordsdiagram.model.internal.Marker;
import ru.evvetro.cms.widgets.recordsdiagram.util.DiagramProperties;
import ru.evvetro.cms.widgets.recordsdiagram.util.ScaleProcessor;
import ru.evvetro.cms.widgets.recordsdiagram.util.scale.DayScaleGenerator;
import ru.evvetro.cms.widgets.recordsdiagram.util.scale.HourScaleGenerator;
import ru.evvetro.cms.widgets.recordsdiagram.util.scale.MilliSecondScaleGenerator;
import ru.evvetro.cms.widgets.recordsdiagram.util.scale.MinuteScaleGenerator;
import ru.evvetro.cms.widgets.recordsdiagram.util.scale.MonthScaleGenerator;
import ru.evvetro.cms.widgets.recordsdiagram.util.scale.ScaleGenerator;
import ru.evvetro.cms.widgets.recordsdiagram.util.scale.SecondScaleGenerator;
import ru.evvetro.cms.widgets.recordsdiagram.util.scale.WeekScaleGenerator;
import ru.evvetro.cms.widgets.recordsdiagram.util.scale.YearScaleGenerator;

public class TimeScaleView {
    private static final Logger logger = LoggerFactory.getLogger(TimeScaleView.class);

    /**
     * Extra horizontal room, in pixels, that a caption needs beyond its own width for a scale to
     * count as usable; also the inset of a caption pinned to the left edge.
     */
    private static final int LEFT_GAP = 12;

    private Color mOtherBgColor;
    private Color[] mTimeScaleOtherGradient;

    private Color mMajorBgColor;
    private Color[] mTimeScaleMajorGradient;

    private Color mMinorBgColor;
    private Color[] mTimeScaleMinorGradient;
    /**
     * Fixed text colour for captions in every gauge above the bottom one.
     */
    private final Color majorTimeTickColor = Display.getDefault().getSystemColor(SWT.COLOR_WHITE);
    private Color minorTimeTickColor;
    private Color colorUnderScale;

    private Font boldFont;

    private Color markerHintColor;

    private final DiagramProperties mDiagramProperties;
    private final ScaleProcessor mScaleProcessor;
    private final Marker mMarker;
    /**
     * Generators ordered from finest to coarsest and created on the first draw; pCanUseScale holds
     * one usable flag for each generator at the same index.
     */
    protected List<ScaleGenerator> pScaleGenerators = null;
    private List<Boolean> pCanUseScale;
    /**
     * Pixel x positions of ticks in the bottom row (painted 0) and the second row (painted 1),
     * cleared and refilled on every drawScaleBoxes call.
     */
    private final List<Integer> mMinorScaleTicks = new ArrayList<>();
    private final List<Integer> mMajorScaleTicks = new ArrayList<>();

    /**
     * Shared by every instance; formats only the time-of-day part of the marker date for the hint.
     */
    private static DateFormat dateFormat = SimpleDateFormat.getTimeInstance();

    public TimeScaleView(DiagramProperties diagramProperties,
                         ScaleProcessor scaleProcessor, Marker marker, Font boldFont) {
        mDiagramProperties = diagramProperties;
        mScaleProcessor = scaleProcessor;
        mMarker = marker;
        this.boldFont = boldFont;
    }

    /**
     * Setting a plain colour discards any gradient for the same gauge, because a gradient takes
     * precedence when painting; set the colour before the gradient if both are wanted.
     */
    public void setMajorBgColor(Color color) {
        mMajorBgColor = color;
        mTimeScaleMajorGradient = null;
    }

    public void setMinorBgColor(Color color) {
        mMinorBgColor = color;
        mTimeScaleMinorGradient = null;
    }

    public void setOtherBgColor(Color color) {
        mOtherBgColor = color;
        mTimeScaleOtherGradient = null;
    }

    /**
     * Element 0 is the top colour and element 1 the bottom colour of a vertical gradient, so at
     * least two elements are read.
     */
    public void setTimeScaleMajorGradient(Color[] mTimeScaleGradientMajorGradient) {
        this.mTimeScaleMajorGradient = mTimeScaleGradientMajorGradient;
    }

    public void setTimeScaleMinorGradient(Color[] mTimeScaleGradientMinorGradient) {
        this.mTimeScaleMinorGradient = mTimeScaleGradientMinorGradient;
    }

    public void setTimeScaleOtherGradient(Color[] mTimeScaleGradientOtherGradient) {
        this.mTimeScaleOtherGradient = mTimeScaleGradientOtherGradient;
    }

    public void setBoldFont(Font boldFont) {
        this.boldFont = boldFont;
    }

    public void setMarkerHintColor(Color markerHintColor) {
        this.markerHintColor = markerHintColor;
    }

    public void setColorUnderScale(Color colorUnderScale) {
        this.colorUnderScale = colorUnderScale;
    }

    public void setMinorTimeTickColor(Color minorTimeTickColor) {
        this.minorTimeTickColor = minorTimeTickColor;
    }

    /**
     * Generators are reinitialised on every call because drawScaleBoxes advances them with
     * nextDate; checkScaleBoxes must run after that reset, since it measures each generator's
     * first step.
     */
    public void draw(GC gc, Rectangle squareToDraw) {
        initializeScales(mScaleProcessor.getCurrentStartDate(),
                mScaleProcessor.getCurrentEndDate());
        checkScaleBoxes(gc);
        Rectangle oldClipping = gc.getClipping();
        gc.setClipping(squareToDraw);
        drawScaleBackground(gc, squareToDraw);
        drawScaleBoxes(gc, squareToDraw, mScaleProcessor.getCurrentStartDate(),
                mScaleProcessor.getCurrentEndDate());
        gc.setClipping(oldClipping);
    }

    /**
     * Returns the live list itself, which the next draw clears and refills, so read it after one
     * draw and before the next.
     */
    public List<Integer> getMinorScaleTicks() {
        return mMinorScaleTicks;
    }

    public List<Integer> getMajorScaleTicks() {
        return mMajorScaleTicks;
    }

    /**
     * The area under the gauges is filled only when colorUnderScale is set.
     */
    protected void drawScaleBackground(GC gc, Rectangle drawingArea) {
        Color oldColor = gc.getBackground();
        if (colorUnderScale != null) {
            gc.setBackground(colorUnderScale);
            gc.fillRectangle(drawingArea);
        }
        gc.setBackground(oldColor);
    }

    /**
     * gaugeNumber is the painted row index: 0 uses the minor colours, 1 the major ones and any
     * higher value the other ones. In each case a gradient wins over a plain colour, and nothing
     * is filled if both are null.
     */
    protected void drawScaleGaugeBackground(GC gc, Rectangle drawingArea, int gaugeNumber) {
        Color oldColor = gc.getBackground();
        if (gaugeNumber == 0) {
            if (mTimeScaleMinorGradient != null) {
                Color oldForeground = gc.getForeground();
                gc.setForeground(mTimeScaleMinorGradient[0]);
                gc.setBackground(mTimeScaleMinorGradient[1]);
                gc.fillGradientRectangle(drawingArea.x, drawingArea.y,
                        drawingArea.width, drawingArea.height, true);
                gc.setForeground(oldForeground);
            } else if (mMinorBgColor != null) {
                gc.setBackground(mMinorBgColor);
                gc.fillRectangle(drawingArea);
            }
        } else if (gaugeNumber == 1) {
            if (mTimeScaleMajorGradient != null) {
                Color oldForeground = gc.getForeground();
                gc.setForeground(mTimeScaleMajorGradient[0]);
                gc.setBackground(mTimeScaleMajorGradient[1]);
                gc.fillGradientRectangle(drawingArea.x, drawingArea.y,
                        drawingArea.width, drawingArea.height, true);
                gc.setForeground(oldForeground);
            } else if (mMajorBgColor != null) {
                gc.setBackground(mMajorBgColor);
                gc.fillRectangle(drawingArea);
            }
        } else {
            if (mTimeScaleOtherGradient != null) {
                Color oldForeground = gc.getForeground();
                gc.setForeground(mTimeScaleOtherGradient[0]);
                gc.setBackground(mTimeScaleOtherGradient[1]);
                gc.fillGradientRectangle(drawingArea.x, drawingArea.y,
                        drawingArea.width, drawingArea.height, true);
                gc.setForeground(oldForeground);
            } else if (mOtherBgColor != null) {
                gc.setBackground(mOtherBgColor);
                gc.fillRectangle(drawingArea);
            }
        }
        gc.setBackground(oldColor);
    }

    protected void drawScaleBoxes(GC gc, Rectangle squareToDraw, Calendar startDate,
                                  Calendar endDate) {
        // Never more gauges than there are usable scales: with three requested and two usable, two
        // rows are drawn.
        final int numberOfGauges = getActualNumberOfGaugesToDraw(mDiagramProperties
                .getTimeScaleGauges());
        final int gaugeHeight = mDiagramProperties.getTimeScaleGaugeHeight();
        // Caption height comes from the GC's current font, including for rows that are later drawn
        // with the bold font.
        int captionHeight = gc.getFontMetrics().getHeight();
        int painted = 0;
        if (logger.isTraceEnabled()) {
            logger.trace("Number of gauges: {}, gauge height: {}",
                    numberOfGauges, gaugeHeight);
        }
        mMinorScaleTicks.clear();
        mMajorScaleTicks.clear();
        // Generators are visited finest first, so the finest usable scale becomes row 0 and
        // coarser usable scales stack above it until numberOfGauges rows are painted.
        for (int i = 0; i < pScaleGenerators.size() && painted < numberOfGauges; i++) {
            if (pCanUseScale.get(i)) {
                ScaleGenerator generator = pScaleGenerators.get(i);
                // Rows are laid out from the bottom: with 2 gauges of height 20 and a top y of 0,
                // row 0 starts at y 20 and row 1 at y 0.
                Rectangle gaugeRect = new Rectangle(squareToDraw.x,
                        squareToDraw.y + (numberOfGauges - painted - 1) * gaugeHeight,
                        squareToDraw.x + squareToDraw.width, gaugeHeight);
                drawScaleGaugeBackground(gc, gaugeRect, painted);
                do {
                    String caption;
                    if (painted > 0) {
                        caption = generator.getExtendedCaptionForCurrentDate();
                    } else {
                        caption = generator.getCaptionForCurrentDate();
                    }
                    Point captionSize = gc.textExtent(caption);
                    long longX = mScaleProcessor.abscissaForDate(generator.currentDate());
                    // In the bottom row, a caption that would stick out past the left edge is
                    // skipped. In upper rows it is skipped too, unless the next date already lies
                    // beyond the right edge; it is then the only label the row can show, and its
                    // centre is pinned at left + half its width + LEFT_GAP.
                    if (longX - captionSize.x / 2 - 1 < squareToDraw.x) {
                        if (painted > 0) {
                            long nextX = mScaleProcessor.abscissaForDate(generator.peekNextDate());
                            if (nextX < squareToDraw.x + squareToDraw.width) {
                                // continue in a do-while still evaluates generator.nextDate(), so
                                // skipping a caption moves on to the next date.
                                continue;
                            } else {
                                longX = squareToDraw.x + captionSize.x / 2 + LEFT_GAP;
                            }
                        } else {
                            continue;
                        }
                    }
                    // Dates come in ascending order, so the first one past the right edge ends
                    // this row.
                    if (longX > squareToDraw.x + squareToDraw.width) {
                        break;
                    }
                    int x = (int) longX;
                    // Bottom row only: a short tick, a third of the gauge height, rises from the
                    // row's bottom edge; none is drawn at or left of the left edge.
                    if (painted == 0) {
                        Color oldColor =  gc.getForeground();
                        if (colorUnderScale != null) {
                            gc.setForeground(colorUnderScale);
                        }
                        if (x > squareToDraw.x) {
                            gc.drawLine(x, squareToDraw.y + (numberOfGauges - painted)
                                    * gaugeHeight, x, squareToDraw.y + (numberOfGauges - painted)
                                    * gaugeHeight - gaugeHeight / 3);
                        }
                        if (colorUnderScale != null) {
                            gc.setForeground(oldColor);
                        }
                    }
                    Font oldFont = null;
                    Color oldColor = null;
                    // Upper rows use the bold font and white text; the bottom row uses the minor
                    // tick colour if one is set.
                    if (painted > 0) {
                        oldFont = gc.getFont();
                        if (boldFont != null) {
                            gc.setFont(boldFont);
                        }
                        oldColor= gc.getForeground();
                        if (majorTimeTickColor != null) {
                            gc.setForeground(majorTimeTickColor);
                        }
                    } else {
                        oldColor= gc.getForeground();
                        if (minorTimeTickColor != null) {
                            gc.setForeground(minorTimeTickColor);
                        }
                    }
                    // Centred horizontally on the date and vertically in its row: with gauge
                    // height 20 and font height 14, the text top sits 3 px below the row top. The
                    // text is drawn transparent over the gauge background.
                    gc.drawString(caption, x - captionSize.x / 2, squareToDraw.y
                            + (numberOfGauges - painted - 1) * gaugeHeight
                            + (gaugeHeight - captionHeight) / 2, true);
                    if (painted > 0) {
                        gc.setFont(oldFont);
                        if (majorTimeTickColor != null) {
                            gc.setForeground(oldColor);
                        }
                    } else {
                        if (minorTimeTickColor != null) {
                            gc.setForeground(oldColor);
                        }
                    }
                    // Only ticks strictly right of the left edge are recorded, and only for the
                    // two lowest rows; rows above row 1 are recorded nowhere.
                    if (x > squareToDraw.x) {
                        if (painted == 0) {
                            mMinorScaleTicks.add(x);
                        } else if (painted == 1) {
                            mMajorScaleTicks.add(x);
                        }
                    }
                } while (generator.nextDate() != null);
                // Ticks for the next finer generator, at index i-1, are drawn under the bottom
                // row; the row loop has not iterated that generator. When the bottom row already
                // uses the finest generator, the index is -1 and nothing is drawn.
                if (painted == 0) {
                    drawTimeTicksUnderMinorScale(gc, i - 1, squareToDraw.y + (numberOfGauges - painted) * gaugeHeight, squareToDraw);
                }
                // The marker hint goes in the bottom row, at the same top as that row's captions.
                if (painted == 0) {
                    int y = squareToDraw.y + (numberOfGauges - painted - 1) * gaugeHeight + (gaugeHeight - captionHeight) / 2;
                    drawMarkerHint(generator, gc, y);
                    y = squareToDraw.y + (numberOfGauges - painted) * gaugeHeight;
                }
                painted++;
            }
        }
    }

    /**
     * Draws the marker's time on a filled box with a small downward pointer at the marker's x.
     * Example: a 40x14 caption at x 100, y 10 gives a box spanning 74..126 by 8..26, with the
     * pointer tip at (100, 30).
     */
    private void drawMarkerHint(ScaleGenerator sg, GC gc, int y) {
        Calendar date = mMarker.getCurrentPosition();
        String caption = dateFormat.format(date.getTime());
        Point captionSize = gc.textExtent(caption);
        // Returns early when the marker x does not fit in an int, since it is narrowed with a cast
        // just below.
        if (Math.abs(mMarker.getCurrentXPosition()) > Integer.MAX_VALUE) {
            return;
        }
        int x = (int) mMarker.getCurrentXPosition();
        Color oldBgColor = gc.getBackground();
        if (markerHintColor != null) {
            gc.setBackground(markerHintColor);
        }
        int leftMargin = 6;
        int topMargin = 2;
        int gapX = 4;
        int gapY = 4;
        Point p1 = new Point(x - captionSize.x / 2 - leftMargin, y - topMargin);
        Point p2 = new Point(x + captionSize.x / 2 + leftMargin, y - topMargin);
        Point p3 = new Point(x + captionSize.x / 2 + leftMargin, y + captionSize.y + topMargin);
        Point p4 = new Point(x + gapX, y +  captionSize.y + topMargin);
        Point p5 = new Point(x, y + captionSize.y + topMargin + gapY);
        Point p6 = new Point(x - gapX + 1, y +  captionSize.y + topMargin);
        Point p7 = new Point(x - captionSize.x / 2 - leftMargin, y +  captionSize.y + topMargin);
        // Seven points: the box's two top corners, its bottom right corner, then the pointer from
        // x+4 down to the tip and back up at x-3, then the bottom left corner.
        gc.fillPolygon(new int[]{p1.x, p1.y,  p2.x, p2.y, p3.x, p3.y, p4.x, p4.y, p5.x, p5.y, p6.x, p6.y, p7.x, p7.y});
        gc.fillRectangle(x - captionSize.x / 2 - leftMargin, y - topMargin, captionSize.x + leftMargin *2, captionSize.y + topMargin * 2);
        // drawString without the transparency flag fills behind the text with the hint background.
        gc.drawString(caption, x - captionSize.x / 2, y);
        gc.setBackground(oldBgColor);
    }

    /**
     * Draws 3 px ticks upward from y for each date of the given generator inside the area. For the
     * seconds scale only every second tick is drawn, counted from the first tick right of the left
     * edge, so ticks at seconds 1, 2, 3 and 4 come out at 2 and 4.
     */
    private void drawTimeTicksUnderMinorScale(GC gc, int gaugeNumber, int y, Rectangle squareToDraw) {
        if (gaugeNumber < 0) {
            return;
        }
        Color oldColor = gc.getForeground();
        if (colorUnderScale != null) {
            gc.setForeground(colorUnderScale);
        }
        ScaleGenerator generator = pScaleGenerators.get(gaugeNumber);
        boolean draw = true;
        do {
            long longX = mScaleProcessor.abscissaForDate(generator.currentDate());
            // Dates left of the area are passed over, and the first date past its right edge ends
            // the loop.
            if (longX >= squareToDraw.x) {
                if (longX > squareToDraw.x + squareToDraw.width) {
                    break;
                }
                int x = (int) longX;
                if (x > squareToDraw.x) {
                    if (generator instanceof SecondScaleGenerator) {
                        draw = !draw;
                    }
                    if (draw) {
                        gc.drawLine(x, y, x ,y - 3);
                    }
                }
            }
        } while (generator.nextDate() != null);
        gc.setForeground(oldColor);
    }

    /*
     * Limits the requested number of gauges to the number of usable scales
     */
    private int getActualNumberOfGaugesToDraw(int originalNumberOfGauges) {
        int i = 0;
        for (Boolean b : pCanUseScale)
        {
            if (b) i++;
        }
        if (i < originalNumberOfGauges) {
            return i;
        }
        return originalNumberOfGauges;
    }

    /**
     * Marks a scale usable when the pixel distance between its current and next date exceeds the
     * width of its plain caption plus LEFT_GAP.
     */
    protected void checkScaleBoxes(GC gc) {
        for (int i = 0; i < pScaleGenerators.size(); i++) {
            ScaleGenerator generator = pScaleGenerators.get(i);
            Calendar start = generator.currentDate();
            Calendar end = generator.peekNextDate();
            if (logger.isTraceEnabled()) {
                logger.trace("current date: {}, peeked next date: {}",
                        ScaleProcessor.dateFormat.format(start.getTime()),
                        ScaleProcessor.dateFormat.format(end.getTime()));
            }
            long width = mScaleProcessor.abscissaForDate(end) - mScaleProcessor.abscissaForDate(start);
            String caption = generator.getCaptionForCurrentDate();
            if (logger.isTraceEnabled()) {
                logger.trace("Caption: {}, Type of scale: {}",
                        caption, generator.getClass().getSimpleName());
            }
            Point containingRect = gc.textExtent(caption);
            if (logger.isTraceEnabled()) {
                logger.trace(
                        "Width between ticks: {}, caption width: {}, gap: {}",
                        new Object[] { width, containingRect.x, LEFT_GAP });
            }

            // Example: ticks 60 px apart with a 30 px caption pass (60 > 42), while ticks 40 px
            // apart do not.
            if (width > containingRect.x + LEFT_GAP) {
                pCanUseScale.set(i, true);
            }
            else {
                pCanUseScale.set(i, false);
            }
        }
        if (logger.isInfoEnabled()) {
            logger.info("Used scales: {}", pCanUseScale);
        }
    }

    /**
     * Builds the generators and their flags only once, with all flags starting true; after that,
     * each call only resets every generator to the given range.
     */
    private void initializeScales(Calendar startDate, Calendar endDate) {
        if (pScaleGenerators == null) {
            createScales();
            pCanUseScale = new ArrayList<>(pScaleGenerators.size());
            for (int i = 0; i < pScaleGenerators.size(); i++) {
                pCanUseScale.add(i, Boolean.valueOf(true));
            }
        }
        for (ScaleGenerator generator : pScaleGenerators) {
            generator.initialize(startDate, endDate);
        }
    }

    /**
     * Eight generators, from milliseconds to years; their order matters, since row selection and
     * the finer-neighbour lookup at index i-1 both depend on it.
     */
    protected void createScales() {
        pScaleGenerators = new ArrayList<>();
        ScaleGenerator generator = new MilliSecondScaleGenerator();
        pScaleGenerators.add(0, generator);
        generator = new SecondScaleGenerator();
        pScaleGenerators.add(generator);
        generator = new MinuteScaleGenerator();
        pScaleGenerators.add(generator);
        generator = new HourScaleGenerator();
        pScaleGenerators.add(generator);
        generator = new DayScaleGenerator();
        pScaleGenerators.add(generator);
        generator = new WeekScaleGenerator();
        pScaleGenerators.add(generator);
        generator = new MonthScaleGenerator();
        pScaleGenerators.add(generator);
        generator = new YearScaleGenerator();
        pScaleGenerators.add(generator);
    }
}
