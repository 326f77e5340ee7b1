/*
 * Builds a three-column panel with a bold title row, then a start row and an end row, each holding
 * a caption label, a drop-down date picker and a time picker. getStart and getEnd each build a
 * Calendar in the default time zone from one date picker and its paired time picker. They take
 * year, month and day from the date picker and hours, minutes and seconds from the time picker,
 * with milliseconds set to zero. setMonthListener hands one listener to both date pickers.
 */
package ru.evvetro.cms.archive.search.view.widgets.criteria;

import java.util.Calendar;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

import ru.evvetro.cms.design.ArchiveDesignSettings;
import ru.evvetro.cms.design.DesignSettings;
import ru.evvetro.cms.ui.calendar.MDCalendar;
import ru.evvetro.cms.ui.calendar.MonthListener;

public class DateTimeRangeChooser extends Composite {
    private final String startLabel;
    private final String endLabel;
    private MDCalendar startDate;
    private MDCalendar startTime;
    private MDCalendar endDate;
    private MDCalendar endTime;

    public DateTimeRangeChooser(Composite parent, String startLabel, String endLabel) {
        super(parent, SWT.NONE);
        this.startLabel = startLabel;
        this.endLabel = endLabel;
        // init must run after both labels are assigned, because it reads them to caption the start
        // and end rows.
        init();
    }

    private void init() {
        // GridLayout places children into cells in the order they are created, so the creation
        // order below decides the grid: title, then label, date and time for start, then the same
        // for end.
        GridLayout gridLayout = new GridLayout(3, false);
        gridLayout.marginHeight = 0;
        gridLayout.marginWidth = 0;
        setLayout(gridLayout);

        Label lbl = new Label(this, SWT.NONE);
        lbl.setFont(DesignSettings.BOLD_FONT);
        lbl.setText("Select time interval:");
        GridData titleGD = new GridData(SWT.LEFT, SWT.FILL, false, false);
        // Spanning all three columns gives the title a row of its own, so the start label begins
        // the next row.
        titleGD.horizontalSpan = 3;
        lbl.setLayoutData(titleGD);

        lbl = new Label(this, SWT.NONE);
        lbl.setText(startLabel);

        startDate = new MDCalendar(this, SWT.DATE | SWT.DROP_DOWN);
        startDate.setBackground(ArchiveDesignSettings.SUBSTRATE_BG);
        startDate.setForeground(ArchiveDesignSettings.TEXT_COLOR);

        startTime = new MDCalendar(this, SWT.TIME);
        startTime.setBackground(ArchiveDesignSettings.SUBSTRATE_BG);
        startTime.setForeground(ArchiveDesignSettings.TEXT_COLOR);
        startTime.setSpacingColor(ArchiveDesignSettings.CRITERION_BG);

        lbl = new Label(this, SWT.NONE);
        lbl.setText(endLabel);

        endDate = new MDCalendar(this, SWT.DATE | SWT.DROP_DOWN);
        endDate.setBackground(ArchiveDesignSettings.SUBSTRATE_BG);
        endDate.setForeground(ArchiveDesignSettings.TEXT_COLOR);

        endTime = new MDCalendar(this, SWT.TIME);
        endTime.setBackground(ArchiveDesignSettings.SUBSTRATE_BG);
        endTime.setForeground(ArchiveDesignSettings.TEXT_COLOR);
        endTime.setSpacingColor(ArchiveDesignSettings.CRITERION_BG);
    }

    public Calendar getStart() {
        // getInstance starts from the current instant, and set then overwrites year through
        // second.
        Calendar rslt = Calendar.getInstance();
        rslt.set(startDate.getYear(), startDate.getMonth(), startDate.getDay(), startTime.getHours(),
                startTime.getMinutes(), startTime.getSeconds());
        // Without this the current instant's milliseconds would remain, so two calls with
        // unchanged pickers could return different values.
        rslt.set(Calendar.MILLISECOND, 0);
        return rslt;
    }

    public Calendar getEnd() {
        Calendar rslt = Calendar.getInstance();
        rslt.set(endDate.getYear(), endDate.getMonth(), endDate.getDay(), endTime.getHours(), endTime.getMinutes(),
                endTime.getSeconds());
        rslt.set(Calendar.MILLISECOND, 0);
        return rslt;
    }

    /**
     * Only the two date pickers receive the listener; the time pickers get none.
     */
    public void setMonthListener(MonthListener listener) {
        startDate.setMonthListener(listener);
        endDate.setMonthListener(listener);
    }
}
