/*
 * Supplies the text for each column of the search result table: column 0 shows the device model,
 * any other column the search result's own string form, and no column gets an image.
 */
package ru.evvetro.cms.search.view.searchtableviewer;

import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;

import ru.evvetro.cms.search.view.FoundDevice;

/**
 * SearchTableLabelProvider: the model and the connection parameters of a found device.
 */
public class SearchTableLabelProvider extends LabelProvider implements ITableLabelProvider {

    @Override
    public Image getColumnImage(final Object element, final int columnIndex) {
        return null;
    }

    @Override
    public String getColumnText(final Object element, final int columnIndex) {
        // The cast expects the viewer to hold only FoundDevice elements; any other element throws
        // ClassCastException.
        final FoundDevice foundDevice = (FoundDevice) element;
        return columnIndex == 0 ? foundDevice.getSearchResult().getModel() : foundDevice.getSearchResult().toString();
    }
}
