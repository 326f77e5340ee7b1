/*
 * A drop-down date picker: a header row with a previous arrow, a date label and a next arrow sits
 * above a stacked body that shows either the day grid or the month grid. Both grids get the same
 * Calendar and Locale. The arrows ask the visible grid for the adjacent month or year, the label
 * switches to month view, and choosing a month returns to day view. Date changes come back through
 * dateChanged, which refreshes the label and forwards the event to registered listeners. When the
 * year or month differs from the last seen date, it also asks the MonthListener for month data,
 * locking navigation until finished is called back.
 */
package ru.evvetro.cms.ui.calendar.dropdown;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

import ru.evvetro.cms.design.CalendarSettings;
import ru.evvetro.cms.ui.calendar.MonthEvent;
import ru.evvetro.cms.ui.calendar.MonthListener;

/**
 * A simple calendar component that can switch between day and month view.
 * <p>
 * Registered {@link SWTCalendarListener}s receive a {@link SWTCalendarEvent}
 * when the date is changed.</p>
 * @see SWTCalendarEvent
 */
public class SWTCalendar extends Composite implements SWTMonthChooser.MonthChooserListener, SWTCalendarListener,
        AboutToHideListener, MonthListener.CalendarCallback, SelectionListener {
    /**
     * Chooses which grid is on top of the stack and which pattern formats the header label.
     */
    public static enum CALENDAR_MODE {
        DAY_MODE, MONTH_MODE
    }

    /**
     * One Calendar instance handed to both choosers; next, previous, the header text, getCalendar
     * and the month event all read it.
     */
    private Calendar sharedCalendar;
    private Locale sharedLocale;

    /**
     * Day mode shows the month name and four-digit year; month mode shows only the year.
     */
    private final static String MONTH_YEAR_PATTERN = "MMMMM yyyy";
    private final static String YEAR_PATTERN = "yyyy";
    private CALENDAR_MODE mode = CALENDAR_MODE.DAY_MODE;
    /**
     * Rebuilt on every mode change and on setLocale, so the header text follows the current mode's
     * pattern.
     */
    private SimpleDateFormat dateFormat;

    private final SWTDayChooser dayChooser;
    private final SWTMonthChooser monthChooser;

    private AutoClickingButton prevButton;
    private Label middleButton;
    private AutoClickingButton nextButton;

    private final Composite body;
    private final StackLayout stackLayout;
    private final List<SWTCalendarListener> listeners = new ArrayList<SWTCalendarListener>(3);

    private MonthListener monthListener;
    private AboutToHideListener hideListener;
    /**
     * Starts as a clone of the initial date, so a first dateChanged within the same month raises
     * no month event.
     */
    private Calendar lastChangedCalendar; // for listeners, for detect month changing.

    private final SWTCalendarAnimation calendarAnimation;

    /**
     * @param parent a widget which will be the parent of the new instance (cannot be null)
     * @param style the style of widget to construct
     */
    public SWTCalendar(Composite parent, int style) {
        // The FLAT bit is cleared only for this composite; the day chooser below still receives
        // the caller's full style.
        super(parent, style & ~SWT.FLAT);

        sharedLocale = Locale.getDefault();
        sharedCalendar = Calendar.getInstance(sharedLocale);
        // Lenient mode makes Calendar roll out-of-range fields over instead of rejecting them,
        // e.g. month 12 becomes January of the next year; next and previous compute such values.
        sharedCalendar.setLenient(true);
        lastChangedCalendar = (Calendar) sharedCalendar.clone();
        dateFormat = new SimpleDateFormat(MONTH_YEAR_PATTERN, sharedLocale);

        GridLayout layout = new GridLayout(1, false);
        this.setLayout(layout);

        // The single-column GridLayout places children in creation order, so the header must be
        // created before the body to sit on top.
        createHeader(this);

        body = new Composite(this, SWT.NONE);
        body.setLayoutData(new GridData(GridData.FILL_BOTH));
        stackLayout = new StackLayout();
        body.setLayout(stackLayout);

        // The animation is created before the choosers, so its thumbnail is the first child of the
        // body.
        calendarAnimation = createAnimation(body, stackLayout);

        dayChooser = new SWTDayChooser(body, style, sharedCalendar, sharedLocale);
        GridData gridData = new GridData(GridData.FILL_HORIZONTAL);
        dayChooser.setLayoutData(gridData);
        dayChooser.setSWTCalendarListener(this);
        dayChooser.setAboutToHideListener(this);

        monthChooser = new SWTMonthChooser(body, SWT.NONE, sharedCalendar, sharedLocale);
        monthChooser.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        monthChooser.setSWTCalendarListener(this);
        monthChooser.setMonthChooserListener(this);

        // Matches the initial DAY_MODE value of mode.
        stackLayout.topControl = dayChooser;

        // Must come last: the overridden setFont dereferences both choosers and would fail if they
        // did not exist yet.
        setFont(parent.getFont());
    }

    /**
     * Overridable factory called from the constructor after body and stackLayout are assigned; a
     * subclass's own fields are not yet initialized when it runs.
     */
    protected SWTCalendarAnimation createAnimation(Composite stackBody, StackLayout stackLayout) {
        return new SWTCalendarAnimation(body, stackLayout);
    }

    private void createHeader(Composite parent) {
        Composite header = new Composite(parent, SWT.NONE);
        header.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        GridLayout layout = new GridLayout(3, false);
        header.setLayout(layout);

        createPreviousButton(header);
        createMiddleHeaderArea(header);
        createNextButton(header);
    }

    private void createPreviousButton(Composite parent) {
        prevButton = new AutoClickingButton(parent, SWT.PUSH);
        prevButton.setImages(
                CalendarSettings.getLeftImage(),
                CalendarSettings.getLeftHoverImage(),
                CalendarSettings.getLeftImage()
        );
        prevButton.setBackground(CalendarSettings.NAV_BTN_BG_COLOR);
        prevButton.setLayoutData(new GridData(GridData.VERTICAL_ALIGN_FILL));
        prevButton.setRepeatDelay(100);
        prevButton.addSelectionListener(this);
    }

    private void createMiddleHeaderArea(Composite parent) {
        middleButton = new Label(parent, SWT.CENTER);
        GridData gridData = new GridData(SWT.FILL, SWT.CENTER, true, false);
        // A wide sample string is measured so the label's width hint fits long month-year texts
        // and the header does not resize as the text changes; the GC is disposed at once to
        // release its native resource.
        GC gc = new GC(parent);
        Point p = gc.textExtent("WWWWWWWWW WWWW");
        gc.dispose();
        gridData.widthHint = p.x;
        middleButton.setLayoutData(gridData);
        middleButton.setText(dateFormat.format(sharedCalendar.getTime()));

        middleButton.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseDown(MouseEvent e) {
                // Only a click in day mode acts; in month mode the label click is ignored.
                switch (mode) {
                    case DAY_MODE:
                        changeMode(CALENDAR_MODE.MONTH_MODE);
                        break;
                    case MONTH_MODE:
                        // Do nothing
                        break;
                    default:
                        return;
                }
            }
        });
    }

    /**
     * Reformats the shared calendar with the current pattern and calls setText only when the text
     * actually differs.
     */
    private void refreshMiddleButton() {
        String text = middleButton.getText();
        String newText = dateFormat.format(sharedCalendar.getTime());
        if (text.equals(newText)) {
            return;
        }
        middleButton.setText(newText);
    }

    private void createNextButton(Composite parent) {
        nextButton = new AutoClickingButton(parent, SWT.PUSH);
        nextButton.setImages(
                CalendarSettings.getRightImage(),
                CalendarSettings.getRightHoverImage(),
                CalendarSettings.getRightImage()
        );
        nextButton.setBackground(CalendarSettings.NAV_BTN_BG_COLOR);
        nextButton.setLayoutData(new GridData(GridData.VERTICAL_ALIGN_FILL));
        nextButton.setRepeatDelay(100);
        nextButton.addSelectionListener(this);
    }

    /**
     * Resets the calendar back to day mode.
     */
    public void reset() {
        changeMode(CALENDAR_MODE.DAY_MODE);
    }

    /**
     * Sets the mode of the calendar.
     * @param mode the mode that the calendar is to be changed to
     */
    protected void changeMode(CALENDAR_MODE mode) {
        // Requesting the current mode is a no-op, so there is no relayout and no focus change.
        if (mode == this.mode) {
            return;
        }

        switch (mode) {
            case DAY_MODE:
                dateFormat = new SimpleDateFormat(MONTH_YEAR_PATTERN, sharedLocale);
                dayChooser.invalidate();
                stackLayout.topControl = dayChooser;
                break;
            case MONTH_MODE:
                dateFormat = new SimpleDateFormat(YEAR_PATTERN, sharedLocale);
                monthChooser.invalidate();
                stackLayout.topControl = monthChooser;
                break;
            default:
                return;
        }

        // The mode and formatter must be set before refreshMiddleButton, and body.layout is needed
        // for the StackLayout to show the new topControl.
        this.mode = mode;
        refreshMiddleButton();
        this.body.layout();
        stackLayout.topControl.setFocus();
    }

    /**
     * Selects the next date pane depending on the current mode.
     */
    public void next() {
        switch (mode) {
            case DAY_MODE:
                // The month index is passed unbounded, e.g. December (11) gives 12 and January (0)
                // in previous gives -1, leaving rollover to the chooser and the lenient calendar.
                dayChooser.setMonth(sharedCalendar.get(Calendar.MONTH) + 1);
                break;
            case MONTH_MODE:
                monthChooser.setYear(sharedCalendar.get(Calendar.YEAR) + 1);
                break;
            default:
                return;
        }
    }

    /**
     * Selects the previous date pane depending on the current mode.
     */
    public void previous() {
        switch (mode) {
            case DAY_MODE:
                dayChooser.setMonth(sharedCalendar.get(Calendar.MONTH) - 1);
                break;
            case MONTH_MODE:
                monthChooser.setYear(sharedCalendar.get(Calendar.YEAR) - 1);
                break;
            default:
                return;
        }
    }

    /**
     * Gets a clone of the current calendar.
     * @return a cloned version of the current calendar
     */
    public Calendar getCalendar() {
        // Callers get a copy, so changes they make do not reach the choosers.
        return (Calendar) sharedCalendar.clone();
    }

    /**
     * Adds a new SWTCalendarListener to this CalendarSWT component when dates
     * are changed.
     * @param listener the listener to add to this Calendar SWT
     */
    public void addSWTCalendarListener(SWTCalendarListener listener) {
        this.listeners.add(listener);
    }

    /**
     * Removes a SWTCalendarListener from this CalendarSWT.
     * @param listener the listener to remove from this Calendar SWT
     */
    public void removeSWTCalendarListener(SWTCalendarListener listener) {
        this.listeners.remove(listener);
    }

    public void setMonthListener(MonthListener monthListener) {
        this.monthListener = monthListener;
    }

    public void setAboutToHideListener(AboutToHideListener hideListener) {
        this.hideListener = hideListener;
    }

    public void setCalendar(Calendar calendar) {
        // The argument is cloned, and the one clone is given to both choosers to keep them on a
        // shared instance. lastChangedCalendar is not touched, so the next dateChanged compares
        // against the previously seen date.
        this.sharedCalendar = (Calendar) calendar.clone();
        this.dayChooser.setCalendar(this.sharedCalendar);
        this.monthChooser.setCalendar(this.sharedCalendar);
    }

    public void setLocale(Locale locale) {
        this.sharedLocale = locale;
        // The header label keeps its old text until the next refreshMiddleButton.
        this.dateFormat = new SimpleDateFormat(MONTH_YEAR_PATTERN, sharedLocale);

        this.monthChooser.setLocale(locale);
        this.dayChooser.setLocale(locale);
    }

    @Override
    public void setFont(Font font) {
        super.setFont(font);
        // With a null font only the composite itself is updated; the choosers keep theirs.
        if (font == null) {
            return;
        }
        monthChooser.setFont(font);
        dayChooser.setFont(font);
    }

    @Override
    public boolean setFocus() {
        // Focus goes to whichever grid or wait thumbnail is on top of the stack.
        return stackLayout.topControl.setFocus();
    }

    @Override
    public void monthChosen() {
        changeMode(CALENDAR_MODE.DAY_MODE);
    }

    @Override
    public void dateChanged(SWTCalendarEvent event) {
        // event.data must hold a Calendar; anything else makes this cast throw.
        Calendar c = (Calendar) event.data;
        // The comparison uses the old baseline before it is replaced. For example, 31 March to 1
        // April emits a month event, while 5 March to 6 March does not.
        boolean monthChanged = isMonthChanged(c, lastChangedCalendar);
        lastChangedCalendar = (Calendar) c.clone();
        refreshMiddleButton();
        if (monthChanged) {
            emitMonthEvent();
        }
        // Each listener runs in its own try block, so one failing listener is printed and the rest
        // are still notified.
        for (SWTCalendarListener l : listeners) {
            try {
                l.dateChanged(event);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Does nothing without a MonthListener. The event carries the first date visible in the day
     * grid for the shared calendar, and navigation stays disabled until finished re-enables it.
     */
    public void emitMonthEvent() {
        if (monthListener != null) {
            MonthEvent monthEvent = new MonthEvent(SWTDayChooser.getFirstVisibleDate(sharedCalendar));
            setControlsEnabled(false);

            // Start the wait animation after a delay.
            getDisplay().timerExec(500, new Runnable() {
                @Override
                public void run() {
                    if (!isDisposed()) {
                        calendarAnimation.startAnimation();
                    }
                }
            });
            // This calendar is passed as the callback; finished hands its work to the UI thread,
            // so it may be called from another thread.
            monthListener.notify(monthEvent, this);
        }
    }

    /**
     * Null on either side counts as a change; the year is compared as well as the month, so March
     * of two different years differs.
     */
    private static boolean isMonthChanged(Calendar c1, Calendar c2) {
        if (c1 == null || c2 == null) {
            return true;
        }
        if (c1.get(Calendar.YEAR) != c2.get(Calendar.YEAR)) {
            return true;
        }
        if (c1.get(Calendar.MONTH) != c2.get(Calendar.MONTH)) {
            return true;
        }
        return false;
    }

    /**
     * The arrows are locked by detaching this selection listener rather than disabling them. Calls
     * must alternate false then true, because each true call adds the listener again.
     */
    private void setControlsEnabled(boolean enabled) {
        if (enabled) { // should bind all buttons listeners

            prevButton.addSelectionListener(this);
            nextButton.addSelectionListener(this);
        } else { // should unbind all buttons listeners

            prevButton.removeSelectionListener(this);
            nextButton.removeSelectionListener(this);
        }
        middleButton.setEnabled(enabled);
    }

    @Override
    public void needToHide() {
        // Hide requests from the day grid are forwarded only when an owner has registered.
        if (hideListener == null) {
            return;
        }
        hideListener.needToHide();
    }

    @Override
    public void dispose() {
        // Chooser callbacks, arrow listeners and calendar listeners are detached before
        // super.dispose disposes the children.
        dayChooser.setSWTCalendarListener(null);
        dayChooser.setAboutToHideListener(null);
        monthChooser.setSWTCalendarListener(null);
        monthChooser.setMonthChooserListener(null);
        prevButton.removeSelectionListener(this);
        nextButton.removeSelectionListener(this);

        listeners.clear();
        monthListener = null;
        super.dispose();
    }

    @Override
    public void finished(final MonthEvent monthEvent) {
        // A reply arriving after disposal is dropped.
        if (isDisposed()) {
            return;
        }
        // Runs on the UI thread, so widgets may be touched from a reply delivered on another
        // thread.
        getDisplay().asyncExec(new Runnable() {
            public void run() {
                try {
                    calendarAnimation.stopAnimation();
                } finally {
                    if (!dayChooser.isDisposed()) {
                        dayChooser.setMonthEvent(monthEvent);
                        dayChooser.invalidate();
                        setControlsEnabled(true);
                    }
                }
            }
        });
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        // Both arrows share this listener, so the event's widget decides the direction.
        if (e.widget.equals(prevButton)) {
            previous();
        } else if (e.widget.equals(nextButton)) {
            next();
        }
    }

    @Override
    public void widgetDefaultSelected(SelectionEvent e) {
    }
}
