/*
 * A three-style table with a model column and a connection-parameters column, sorted by an
 * STViewerComparator. Clicking a header passes that column's index to the comparator, updates the
 * header's sort indicator and refreshes the table to re-sort it.
 */
package ru.evvetro.cms.search.view.searchtableviewer;

import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.TableColumn;

/**
 * SearchTableViewer
 */
public class SearchTableViewer extends TableViewer {

    private static final String MODEL = "MODEL";
    private static final String CONNECTION_PARAMETERS = "CONNECTION_PARAMETERS";
    /**
     * Paired by index with columnsWidths, and the index of each name is also the column index the
     * comparator sorts on.
     */
    private static final String[] columnNames = {MODEL, CONNECTION_PARAMETERS};
    /**
     * Column widths are in pixels.
     */
    private static final int[] columnsWidths = {170, 400};
    private final STViewerComparator comparator = new STViewerComparator();

    /**
     * Constructor.
     * @param parent
     */
    public SearchTableViewer(final Composite parent) {
        super(parent, SWT.VIRTUAL | SWT.FULL_SELECTION | SWT.BORDER);
        initColumns();
        setComparator(comparator);
        // The new comparator already has column 0, so this call flips the direction from 1 to 0,
        // and getDirection then returns SWT.UP.
        comparator.setColumn(0);
        final int dir = comparator.getDirection();
        getTable().setSortDirection(dir);
        getTable().setSortColumn(getTable().getColumn(0));
    }

    /**
     * Create the columns
     */
    private void initColumns() {
        getTable().setHeaderVisible(true);
        for (int i = 0; i < columnNames.length; i++) {
            final TableColumn column = new TableColumn(getTable(), SWT.NONE);
            column.setText(columnNames[i]);
            column.setWidth(columnsWidths[i]);
            // Each column's listener captures its own index, so the comparator knows which column
            // was clicked.
            column.addSelectionListener(getSelectionAdapter(column, i));
        }

    }

    /**
     * Selection sort.
     * @param column
     * @param index column index.
     * @return SelectionAdapter
     */
    private SelectionAdapter getSelectionAdapter(final TableColumn column, final int index) {
        final SelectionAdapter selectionAdapter = new SelectionAdapter() {
            public void widgetSelected(final SelectionEvent e) {
                comparator.setColumn(index);
                final int dir = comparator.getDirection();
                getTable().setSortDirection(dir);
                getTable().setSortColumn(column);
                // refresh re-sorts the rows with the updated comparator.
                refresh();
            }
        };
        return selectionAdapter;
    }
}
