/*
 * Orders result rows by the column the user last chose. setColumn toggles the direction when the
 * same column is picked again and resets to descending on a new column. compare looks up the field
 * for that column, compares the values and negates the result when the order is descending.
 */
package ru.evvetro.cms.archive.search.view.widgets.result.table;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerComparator;
import org.eclipse.swt.SWT;

import ru.evvetro.cms.archive.search.view.widgets.result.table.ResultsContentProvider.DisplayableSearchResult;

public class ResultsViewerComparator extends ViewerComparator {

    private int propertyIndex;
    private static final int DESCENDING = 1;
    /**
     * 1 means descending and 0 ascending, so 1 - direction swaps between the two.
     */
    private int direction = DESCENDING;

    public ResultsViewerComparator() {
        this.propertyIndex = 0;
        direction = DESCENDING;
    }

    public int getDirection() {
        return direction == 1 ? SWT.DOWN : SWT.UP;
    }

    public void setColumn(int column) {
        if (column == this.propertyIndex) {
            // Same column as last sort; toggle the direction
            direction = 1 - direction;
        } else {
            // New column; start with a descending sort
            this.propertyIndex = column;
            direction = DESCENDING;
        }
    }

    @Override
    public int compare(Viewer viewer, Object e1, Object e2) {
        int rc = 0;
        DisplayableSearchResult o1 = (DisplayableSearchResult) e1;
        DisplayableSearchResult o2 = (DisplayableSearchResult) e2;
        // Columns 0 and 3 compare their text, 1 and 2 compare raw times rather than the formatted
        // dates; any other index treats every row as equal.
        switch (propertyIndex) {
            case 0:
                rc = o1.getDeviceAndChannel().compareTo(o2.getDeviceAndChannel());
                break;
            case 1:
                rc = Long.compare(o1.getTime(), o2.getTime());
                break;
            case 2:
                rc = Long.compare(o1.getEndTime(), o2.getEndTime());
                break;
            case 3:
                rc = o1.getEvents().compareTo(o2.getEvents());
                break;
            default:
                rc = 0;
        }
        // If descending order, flip the direction
        if (direction == DESCENDING) {
            rc = -rc;
        }
        return rc;
    }
}
