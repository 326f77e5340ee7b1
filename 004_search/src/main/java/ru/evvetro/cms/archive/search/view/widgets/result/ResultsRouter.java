/*
 * Shows archive search results in two switchable views stacked in one vertically scrolling area:
 * thumbnail groups, one per device and channel, and a single table. Each result given to
 * routeArchiveSearchResult goes both to its group and to the table's content provider, so
 * switching views never reloads data. A group is created the first time its device and channel
 * appear, titled "device\channel". The toggle button flips the StackLayout's top control. A new
 * group, a group resize, a view switch, a clear and the empty-search label each resize the
 * scrolled content through invalidateScrolledComposite.
 */
package ru.evvetro.cms.archive.search.view.widgets.result;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;

import ru.evvetro.cms.archive.search.Activator;
import ru.evvetro.cms.archive.search.view.widgets.result.table.ResultsContentProvider;
import ru.evvetro.cms.archive.search.view.widgets.result.table.ResultsLabelProvider;
import ru.evvetro.cms.archive.search.view.widgets.result.table.ResultsTableViewer;
import ru.evvetro.cms.core.data.persistence.DeviceRegistryEntry;
import ru.evvetro.cms.core.interfaces.playback.ArchiveSearchResult;
import ru.evvetro.cms.design.ArchiveDesignSettings;
import ru.evvetro.cms.design.DesignSettings;
import ru.evvetro.cms.ui.button.CButton;
import ru.evvetro.cms.ui.button.SearchCBtnRendererMaroon;
import ru.evvetro.cms.ui.composite.MDScrolledComposite;

/**
 * Listens to its own toggle button for view switches and to each ResultsGroup for resizes; both
 * paths end in invalidateScrolledComposite.
 */
public class ResultsRouter extends Composite implements ResultsGroup.ResizeListener, SelectionListener {

    private final MDScrolledComposite scrolled;

    private final StackLayout stackLayout;
    private final Composite scrollableContent;
    private final Composite groupsContainer;

    /**
     * Keyed by device registry id plus channel id; a missing key means the group widget still has
     * to be created. isEmpty reports this map, so rows in the table alone do not count as results.
     */
    private final Map<DeviceWithChannelKey, ResultsGroup> resultsGroups = new HashMap<>();    

    private ResultsTableViewer resultsTableViewer;
    private ResultsContentProvider contentProvider;
    private CButton switchViewButton;

    /**
     * Captions name the view a click switches to, not the view currently shown.
     */
    private static String TO_TABLE_VIEW = "Switch to Table View";
    private static String TO_THUMB_VIEW = "Switch to Thumbnail View";
    
    /**
     * Builds the tree router -> (toggle button, scrolled) -> scrollableContent with a StackLayout
     * -> (groupsContainer, table); the button is created first so it sits above the scrolled area
     * in the router's GridLayout.
     */
    public ResultsRouter(final Composite parent) {
        super(parent, SWT.NONE);
        GridLayout layout = new GridLayout();
        layout.marginWidth = 0;
        layout.marginHeight = 0;
        setLayout(layout);
        
        createSwitchViewButton();

        // Only a vertical bar; setExpandHorizontal stretches the content to the viewport width,
        // while its height is set by invalidateScrolledComposite.
        scrolled = new MDScrolledComposite(this, SWT.V_SCROLL);
        GridData sData = new GridData(SWT.FILL, SWT.FILL, true, true);
        scrolled.setLayoutData(sData);
        scrolled.setExpandHorizontal(true);

        scrollableContent = new Composite(scrolled, SWT.NONE);
        stackLayout = new StackLayout();
        scrollableContent.setLayout(stackLayout);

        groupsContainer = new Composite(scrollableContent, SWT.NONE);
        GridLayout gLayout = new GridLayout();
        gLayout.marginWidth = 0;
        gLayout.marginHeight = 0;
        groupsContainer.setLayout(gLayout);

        createTableViewer();

        // topControl has to be non-null before any call to invalidateScrolledComposite, which
        // measures it; thumbnails come first, matching the unpressed button and its caption.
        stackLayout.topControl = groupsContainer;

        scrolled.setContent(scrollableContent);
    }
    
    private void createSwitchViewButton() {
        // SWT.TOGGLE keeps a pressed state, which widgetSelected reads through getSelection to
        // choose the view.
        switchViewButton = new CButton(this, SWT.TOGGLE);
        switchViewButton.setForeground(ArchiveDesignSettings.TEXT_COLOR);
        switchViewButton.setFont(DesignSettings.BOLD_FONT);
        switchViewButton.setButtonRenderer(SearchCBtnRendererMaroon.getInstance());
        switchViewButton.setText(TO_TABLE_VIEW);
        GridData switchData = new GridData(SWT.LEFT, SWT.FILL, true, false);
        switchViewButton.setLayoutData(switchData);
        switchViewButton.addSelectionListener(this);
    }

    private void createTableViewer() {
        resultsTableViewer = new ResultsTableViewer(scrollableContent);
        resultsTableViewer.getControl().setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        contentProvider = new ResultsContentProvider();
        resultsTableViewer.setContentProvider(contentProvider);
        ResultsLabelProvider labelProvider = new ResultsLabelProvider();
        resultsTableViewer.setLabelProvider(labelProvider);
        // The input is a bare Object; results reach the table through
        // contentProvider.addSearchResult in routeArchiveSearchResult instead.
        resultsTableViewer.setInput(new Object());
        resultsTableViewer.getTable().setFont(DesignSettings.BOLD_FONT);
        resultsTableViewer.getTable().setForeground(ArchiveDesignSettings.TEXT_COLOR);
    }

    /**
     * The group is appended below the existing ones; invalidating at once makes the scrolled
     * height include it, and the resize listener lets later size changes of the group re-run the
     * sizing.
     */
    private ResultsGroup createGroup(final Composite parent, final String groupName) {
        ResultsGroup resultsGroup = new ResultsGroup(parent, groupName);
        resultsGroup.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
        invalidateScrolledComposite();

        resultsGroup.setResizeListener(this);

        return resultsGroup;
    }

    /**
     * The registry entry is used directly, so it must exist for the result's device. Example:
     * entry named "Cam1" and channel "Ch2" give the group title "Cam1\Ch2", and a later result
     * with the same ids reuses that group; String.valueOf turns a null device name into "null".
     */
    public void routeArchiveSearchResult(final ArchiveSearchResult searchResult) {
        DeviceRegistryEntry entry = Activator.getPlaybackProviderRegistry().
                getDeviceRegistryEntry(searchResult.getChannel().getDevice());

        DeviceWithChannelKey deviceWithChannelKey = DeviceWithChannelKey.get(entry.getId(), searchResult.getChannel().getId());
        if (!resultsGroups.containsKey(deviceWithChannelKey)) {
            String name = new StringBuilder(String.valueOf(entry.getName())).
                    append('\\').append(searchResult.getChannel().getName()).toString();
            resultsGroups.put(deviceWithChannelKey,
                    createGroup(groupsContainer, name));
        }

        ResultsGroup group = resultsGroups.get(deviceWithChannelKey);
        group.addSearchResult(searchResult);
        contentProvider.addSearchResult(searchResult);
        // In table view the new row changes the table's preferred height, so the size is
        // recomputed here; in thumbnail view nothing is resized at this point.
        if (stackLayout.topControl == resultsTableViewer.getControl()) {
            invalidateScrolledComposite();
        }        
    }

    public boolean isEmpty() {
        return this.resultsGroups.isEmpty();
    }

    /**
     * Disposing the children removes every result group and also any "No results" label left by
     * searchFinished.
     */
    public void clearSearchResults() {
        if (!groupsContainer.isDisposed()) {
            for (Control c : groupsContainer.getChildren()) {
                c.dispose();
            }
        }
        if (!resultsGroups.isEmpty()) {
            resultsGroups.clear();
        }
        if (contentProvider != null) {
            contentProvider.clear();
        }
        invalidateScrolledComposite();
    }

    /**
     * Adds a placeholder only when no group was created; it lives in groupsContainer, so it shows
     * only in thumbnail view and goes away with the next clearSearchResults.
     */
    public void searchFinished() {
        if (!isEmpty()) {
            return;
        }

        Label noResults = new Label(groupsContainer, SWT.NONE);
        noResults.setText("No results");
        noResults.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        noResults.setFont(DesignSettings.BOLD_FONT);
        noResults.setForeground(ArchiveDesignSettings.TEXT_COLOR);

        invalidateScrolledComposite();
    }

    /**
     * Sizes scrollableContent, the area the scrolled composite scrolls over, to the preferred size
     * of the visible view. Example: groups with preferred height 1200 in a 500-pixel viewport give
     * content height 1200 and an outer scrollbar; a table with preferred height 1200 is capped to
     * 500, so the table's own scrollbar is used.
     */
    private void invalidateScrolledComposite() {
        Point size = stackLayout.topControl.computeSize(SWT.DEFAULT, SWT.DEFAULT);
        if (stackLayout.topControl == resultsTableViewer.getControl()) {
            // the table scrolls itself; at the height of all its rows X cannot draw it
            size.y = Math.min(size.y, scrolled.getClientArea().height);
        }
        scrollableContent.setSize(size);
        // Lets the StackLayout fit the top control to the new size.
        scrollableContent.layout();
    }

    // SWITCH VIEW MODE LISTENER CALL

    @Override
    public void widgetSelected(SelectionEvent e) {
        // The button's toggled state, not the current topControl, decides the view, so caption and
        // view stay in step.
        if (switchViewButton.getSelection()) {
            stackLayout.topControl = resultsTableViewer.getControl();
            switchViewButton.setText(TO_THUMB_VIEW);
        } else {
            stackLayout.topControl = groupsContainer;
            switchViewButton.setText(TO_TABLE_VIEW);
        }
        switchViewButton.redraw();
        // Re-laying out the router gives the button room for its new caption before the content is
        // resized.
        switchViewButton.getParent().layout();
        invalidateScrolledComposite();
    }

    @Override
    public void widgetDefaultSelected(SelectionEvent e) {
        // do nothing for now
    }
    
    @Override
    public void doResize() {
        invalidateScrolledComposite();
    }

    @Override
    public void dispose() {
        // The key cache is static, so clearing it here affects every router instance.
        DeviceWithChannelKey.dispose();
        super.dispose();
    }

    /**
     * Immutable pair of ids used as the map key; get hands out one shared instance per pair while
     * the cache holds it.
     */
    private static class DeviceWithChannelKey {
        private final int deviceId;
        private final int channelId;

        /**
         * Static, so it outlives a single router until dispose clears it.
         */
        private static Set<DeviceWithChannelKey> cache = new HashSet<>();

        private DeviceWithChannelKey(int deviceId, int channelId) {
            this.deviceId = deviceId;
            this.channelId = channelId;
        }

        /**
         * Linear scan over the cache returns a stored key with the same ids, else creates and
         * stores a new one; cost grows with the number of distinct pairs seen.
         */
        public static DeviceWithChannelKey get(int deviceId, int channelId) {
            for (Iterator<DeviceWithChannelKey> iterator = cache.iterator(); iterator.hasNext();) {
                DeviceWithChannelKey key = iterator.next();
                if (key.getDeviceId() == deviceId && key.getChannelId() == channelId) {
                    return key;
                }
            }
            DeviceWithChannelKey key = new DeviceWithChannelKey(deviceId, channelId);
            cache.add(key);

            return key;
        }

        /**
         * Example: device 3, channel 5 gives 31 * (31 * 1 + 5) + 3 = 31 * 36 + 3 = 1119.
         */
        @Override
        public int hashCode() {
            final int prime = 31;
            int result = 1;
            result = prime * result + getChannelId();
            result = prime * result + getDeviceId();
            return result;
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (obj == null) {
                return false;
            }
            if (getClass() != obj.getClass()) {
                return false;
            }
            DeviceWithChannelKey other = (DeviceWithChannelKey) obj;

            if (getChannelId() != other.getChannelId()) {
                return false;
            }
            if (getDeviceId() != other.getDeviceId()) {
                return false;
            }

            return true;
        }

        public int getDeviceId() {
            return deviceId;
        }

        public int getChannelId() {
            return channelId;
        }

        public static void dispose() {
            cache.clear();
        }

    }    
}
