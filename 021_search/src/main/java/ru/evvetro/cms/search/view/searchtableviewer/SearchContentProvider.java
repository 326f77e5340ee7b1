/*
 * Holds every FoundDevice the view has received and gives them to the table as its rows. Each
 * non-null input appends a row, and a null input or dispose empties the list.
 */
package ru.evvetro.cms.search.view.searchtableviewer;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.Viewer;

import ru.evvetro.cms.core.data.DeviceSearchResult;
import ru.evvetro.cms.search.view.FoundDevice;

/**
 * SearchContentProvider
 */
public class SearchContentProvider implements IStructuredContentProvider {

    /**
     * All searchResult
     */
    public List<FoundDevice> results = new ArrayList<FoundDevice>();

    @Override
    public void dispose() {
        // Only empties the list, so the provider stays usable; SearchView calls this to clear the
        // table before a new search.
        results.clear();
    }

    @Override
    public void inputChanged(final Viewer viewer, final Object oldInput, final Object newInput) {
        // Each non-null input is appended rather than replacing the list, so every setInput call
        // adds one row.
        if (newInput == null) {
            results.clear();
        } else {
            results.add((FoundDevice) newInput);
        }
    }

    @Override
    public Object[] getElements(final Object inputElement) {
        // Ignores inputElement and returns all rows accumulated so far.
        return results.toArray();
    }

    /**
     * @param deviceSearchResult
     * @return boolean true if contain.
     */
    public boolean containsDeviceSearchResult(final DeviceSearchResult deviceSearchResult) {
        // Scans the list linearly and matches through the search result's equals method.
        for (FoundDevice foundDevice : results) {
            if (foundDevice.getSearchResult().equals(deviceSearchResult)) {
                return true;
            }
        }
        return false;
    }
}
