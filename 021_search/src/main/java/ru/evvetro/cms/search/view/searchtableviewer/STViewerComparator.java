/*
 * Orders FoundDevice rows by the search result's model (column 0) or by its string form (column
 * 1); any other column treats all rows as equal. Choosing the current column again flips the
 * direction, and choosing a new column starts descending.
 */
package ru.evvetro.cms.search.view.searchtableviewer;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerComparator;
import org.eclipse.swt.SWT;

import ru.evvetro.cms.search.view.FoundDevice;

/**
 * STViewerComparator
 */
public class STViewerComparator extends ViewerComparator {

    private int propertyIndex;
    private static final int DESCENDING = 1;
    /**
     * Direction is 1 for descending and 0 for ascending.
     */
    private int direction = DESCENDING;

    /**
     * Constructor.
     */
    public STViewerComparator() {
        this.propertyIndex = 0;
        direction = DESCENDING;
    }

    /**
     * @return the direction.
     */
    public int getDirection() {
        return direction == 1 ? SWT.DOWN : SWT.UP;
    }

    /**
     * @param column
     * set coulmn.
     */
    public void setColumn(final int column) {
        if (column == this.propertyIndex) {
            // 1 - direction switches between the two values: 1 becomes 0, and 0 becomes 1.
            direction = 1 - direction;
        } else {
            this.propertyIndex = column;
            direction = DESCENDING;
        }
    }

    /**
     * {@inheritDoc}
     *
     */
    @Override
    public int compare(final Viewer viewer, final Object e1, final Object e2) {
        int rc = 0;

        final FoundDevice o1 = (FoundDevice) e1;
        final FoundDevice o2 = (FoundDevice) e2;

        // Determine which column and do the appropriate sort
        switch (propertyIndex) {
        case 0:
            rc = o1.getSearchResult().getModel().compareTo(o2.getSearchResult().getModel());
            break;
        case 1:
            rc = o1.getSearchResult().toString().compareTo(o2.getSearchResult().toString());
            break;
        default:
            rc = 0;
        }
        // If the order is descending, invert the resulting sort.
        if (direction == DESCENDING) {
            // The natural comparison gives ascending order, so it is negated for descending.
            rc = -rc;
        }

        return rc;
    }
}
