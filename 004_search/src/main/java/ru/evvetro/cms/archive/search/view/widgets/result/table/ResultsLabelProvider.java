/*
 * Supplies the text of the search results table: each row element is cast to
 * DisplayableSearchResult and the column index picks one of its preformatted strings; no column
 * has an image.
 */
package ru.evvetro.cms.archive.search.view.widgets.result.table;

import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;

import ru.evvetro.cms.archive.search.view.widgets.result.table.ResultsContentProvider.DisplayableSearchResult;

public class ResultsLabelProvider extends LabelProvider implements ITableLabelProvider {

    @Override
    public Image getColumnImage(Object element, int columnIndex) {
        return null;
    }

    @Override
    public String getColumnText(Object element, int columnIndex) {
        // Any other element type throws ClassCastException.
        DisplayableSearchResult result = (DisplayableSearchResult) element;
        switch (columnIndex) {
            case 0:
                return result.getDeviceAndChannel();
            case 1:
                return result.getStartDate();
            case 2:
                return result.getEndDate();
            // Every index past 2, not only 3, shows the events text.
            default:
                return result.getEvents();
        }
    }
}
