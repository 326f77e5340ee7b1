/*
 * Builds a four-column result table with visible headers and installs a shared
 * ResultsViewerComparator. Clicking a column header tells the comparator which column to sort on,
 * which may toggle its direction. It then shows the matching arrow on that header and refreshes
 * the viewer so all rows are sorted again.
 */
package ru.evvetro.cms.archive.search.view.widgets.result.table;

import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.TableColumn;

public class ResultsTableViewer extends TableViewer {
    
    /**
     * NAMES and WIDTHS are parallel arrays, and each position is also the property index the
     * comparator switches on, so reordering one means reordering the others and the comparator
     * cases.
     */
    private static final String[] NAMES = {"Device\\channel", "Start date", "End date", "Events"};
    private static final int[] WIDTHS = {200, 170, 170, 250};
    private final ResultsViewerComparator comparator = new ResultsViewerComparator();
    
    public ResultsTableViewer(Composite parent) {
        // FULL_SELECTION highlights the whole row rather than only the first cell.
        super(parent, SWT.FULL_SELECTION);
        initColumns();
        setComparator(comparator);
    }
    
    private void initColumns() {
        getTable().setHeaderVisible(true);
        for (int i=0;i<NAMES.length;i++) {
            TableColumn column = new TableColumn(getTable(), SWT.NONE);
            column.setText(NAMES[i]);
            column.setWidth(WIDTHS[i]);
            column.addSelectionListener(getSelectionAdapter(column, i));
        }
    }
    
    private SelectionAdapter getSelectionAdapter(final TableColumn column, final int index) {
        SelectionAdapter selectionAdapter = new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                // setColumn must run before getDirection, because clicking the same header again
                // flips the direction inside setColumn.
                comparator.setColumn(index);
                int dir = comparator.getDirection();
                getTable().setSortDirection(dir);
                getTable().setSortColumn(column);
                refresh();
            }
        };
        return selectionAdapter;
    }

}
