/*
 * Displays saved archive search results as a two-level tree: one group node per device-and-channel
 * pair, each holding one child item per result labelled with its time or time range. setModel
 * disposes the existing items, loads all favorites under a busy cursor through FavoritesRunnable,
 * builds the items and subscribes to the service. After that, favoriteAdded and favoriteRemoved
 * keep the tree in step with the service. The map leafs links each child widget to its result, and
 * groups links each key to its node. Item events become FavTreeListener callbacks, and disposal
 * detaches listeners.
 */
package ru.evvetro.cms.archive.search.view.widgets.favorites;

import java.lang.reflect.InvocationTargetException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ru.evvetro.cms.archive.search.Activator;
import ru.evvetro.cms.archive.search.service.FavoriteSearchResultService;
import ru.evvetro.cms.core.data.persistence.DeviceRegistryEntry;
import ru.evvetro.cms.core.interfaces.playback.ArchiveSearchResult;
import ru.evvetro.cms.core.services.DevicesRegistry;
import ru.evvetro.cms.design.FavInPlaybackSettings;
import ru.evvetro.cms.ui.dialogs.MDMessageBox;
import ru.evvetro.cms.ui.tree.playback.favorites.FavAbstractPanelItem;
import ru.evvetro.cms.ui.tree.playback.favorites.FavChildPanelItem;
import ru.evvetro.cms.ui.tree.playback.favorites.FavNodePanelItem;

public class FavTree extends Composite implements Listener, DisposeListener,
        FavoriteSearchResultService.ModificationListener {
    private static final Logger logger = LoggerFactory.getLogger(FavTree.class);
    /**
     * Every access to this list, including each callback loop, synchronizes on the list itself.
     */
    private final List<FavTreeListener> listeners = new ArrayList<>();
    /**
     * The value is what callbacks receive, and it is also what favoriteRemoved matches against.
     */
    private final Map<FavChildPanelItem, ArchiveSearchResult> leafs = new HashMap<>();
    /**
     * Keys come from DeviceWithChannelKey.get and compare by both ids, so one device-and-channel
     * pair always maps to one node.
     */
    private final Map<DeviceWithChannelKey, FavNodePanelItem> groups = new HashMap<>();

    private FavoriteSearchResultService favoritesService;
    private DevicesRegistry devicesRegistry;

    public FavTree(Composite parent) {
        super(parent, SWT.NONE);
        // INHERIT_FORCE makes every child item draw on the panel background.
        setBackgroundMode(SWT.INHERIT_FORCE);
        setBackground(FavInPlaybackSettings.PANEL_BG);
        GridLayout layout = new GridLayout(1, false);
        layout.horizontalSpacing = 0;
        layout.verticalSpacing = FavInPlaybackSettings.FAV_ITEMS_V_SPACING;
        layout.marginHeight = 0;
        layout.marginWidth = 0;
        setLayout(layout);
        // The tree listens to its own disposal, so widgetDisposed can unhook the service and clear
        // the key cache.
        addDisposeListener(this);
    }

    /**
     * Replaces the model and rebuilds the tree from the favorites it holds
     */
    public void setModel(FavoriteSearchResultService favoritesService, DevicesRegistry devicesRegistry) {
        this.favoritesService = favoritesService;
        this.devicesRegistry = devicesRegistry;
        // Leaves are disposed before their group nodes, and both maps are emptied so the rebuild
        // starts from nothing.
        if (!leafs.isEmpty()) {
            for (FavAbstractPanelItem item : leafs.keySet()) {
                item.dispose();
            }
            leafs.clear();
        }
        if (!groups.isEmpty()) {
            for (FavNodePanelItem item : groups.values()) {
                item.dispose();
            }
            groups.clear();
        }
        // With a null service the tree stays empty and no modification listener is registered.
        if (this.favoritesService == null) {
            logger.warn("Null model occurred for favorites tree");
            return;
        }
        // The runnable fetches through Activator.getFavoriteSearchResultService(). A
        // FavoritesServiceException inside it arrives here wrapped in InvocationTargetException
        // and is shown in an error box.
        FavoritesRunnable runnable = new FavoritesRunnable();
        try {
            Activator.getProgressService().busyCursorWhile(runnable);
            // A null collection means the fetch did not complete, so no items are built.
            if (runnable.getAll() != null) {
                createFavTree(runnable.getAll());
            }
        } catch (InvocationTargetException e) {
            MDMessageBox box = new MDMessageBox(getShell(), SWT.ICON_ERROR | SWT.OK);
            box.open("Error", "An error occured while initializing favorites");
        } catch (InterruptedException e) {
            logger.error("An error occurred while fetching favorites");
        }
        // Subscription happens even after a load error, so favorites added later still appear.
        this.favoritesService.addModificationListener(this);
    }

    private void createFavTree(Collection<ArchiveSearchResult> all) {
        for (ArchiveSearchResult searchResult : all) {
            addNewFavoriteItem(searchResult);
        }
    }

    private void addNewFavoriteItem(ArchiveSearchResult searchResult) {
        // A result whose device has no registry entry gets neither a group nor a leaf, so
        // favoriteRemoved will never find it.
        DeviceRegistryEntry entry = devicesRegistry.getDeviceRegistryEntry(searchResult.getChannel().getDevice());
        if (entry == null) {
            return;
        }
        // create group if necessary
        DeviceWithChannelKey key = DeviceWithChannelKey.get(entry.getId(), searchResult.getChannel().getId());
        if (!groups.containsKey(key)) {
            FavNodePanelItem nodeItem = new FavNodePanelItem(this);
            // The label is the device name, a backslash, then the channel name; String.valueOf
            // turns a null device name into "null".
            String groupName =
                    new StringBuilder(String.valueOf(entry.getName())).append("\\")
                            .append(searchResult.getChannel().getName()).toString();
            nodeItem.setText(groupName);
            addFavItemListener(nodeItem);
            nodeItem.addDisposeListener(this);
            groups.put(key, nodeItem);
        }
        FavNodePanelItem nodePanelItem = groups.get(key);
        FavChildPanelItem childPanelItem = new FavChildPanelItem(nodePanelItem);
        String text = null;
        SimpleDateFormat fmt = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");
        // Both branches use the day.month.year hours:minutes:seconds pattern. A single timestamp
        // is shown when getEndTime and getTime are equal by ==; otherwise start and end are joined
        // by " - ".
        if (searchResult.getEndTime() == searchResult.getTime()) {
            text = fmt.format(searchResult.getTime());
        } else {
            text = new StringBuilder(fmt.format(searchResult.getTime())).append(" - ")
                    .append(fmt.format(searchResult.getEndTime())).toString();
        }
        childPanelItem.setText(text);
        // Leaves get the same four event listeners and the same dispose hook as group nodes.
        addFavItemListener(childPanelItem);
        childPanelItem.addDisposeListener(this);
        leafs.put(childPanelItem, searchResult);
    }

    public void addFavTreeListener(FavTreeListener listener) {
        synchronized (listeners) {
            if (!listeners.contains(listener)) {
                listeners.add(listener);
            }
        }
    }

    public void removeFavTreeListener(FavTreeListener listener) {
        synchronized (listeners) {
            listeners.remove(listener);
        }
    }

    /**
     * removeFavItemListener undoes exactly these four registrations, and widgetDisposed calls it
     * for each item.
     */
    protected void addFavItemListener(FavAbstractPanelItem item) {
        item.addListener(SWT.Expand, this);
        item.addListener(SWT.Collapse, this);
        item.addListener(SWT.Selection, this);
        item.addListener(SWT.MouseDoubleClick, this);
    }

    protected void removeFavItemListener(FavAbstractPanelItem item) {
        item.removeListener(SWT.Expand, this);
        item.removeListener(SWT.Collapse, this);
        item.removeListener(SWT.Selection, this);
        item.removeListener(SWT.MouseDoubleClick, this);
    }

    @Override
    public void handleEvent(Event event) {
        // Double-click and plain selection on a leaf both report favItemSelected. Selection or
        // double-click on a group node produces no callback.
        switch (event.type) {
            case SWT.MouseDoubleClick:
                if (event.widget instanceof FavChildPanelItem) {
                    FavChildPanelItem item = (FavChildPanelItem) event.widget;
                    ArchiveSearchResult searchResult = leafs.get(item);
                    synchronized (listeners) {
                        for (FavTreeListener listener : listeners) {
                            listener.favItemSelected(searchResult);
                        }
                    }
                }
                break;
            case SWT.Selection:
                // this detail bit marks a removal request for the item
                if ((event.detail & 0x40) == 0x40) {
                    if (event.widget instanceof FavChildPanelItem) {
                        FavChildPanelItem item = (FavChildPanelItem) event.widget;
                        ArchiveSearchResult searchResult = leafs.get(item);
                        synchronized (listeners) {
                            for (FavTreeListener listener : listeners) {
                                listener.favItemRemoved(item, searchResult);
                            }
                        }
                    }
                } else {
                    if (event.widget instanceof FavChildPanelItem) {
                        FavChildPanelItem item = (FavChildPanelItem) event.widget;
                        ArchiveSearchResult searchResult = leafs.get(item);
                        synchronized (listeners) {
                            for (FavTreeListener listener : listeners) {
                                listener.favItemSelected(searchResult);
                            }
                        }
                    }
                }
                break;
            // Listeners hear only about group nodes. layout() runs in finally for every expand or
            // collapse, even if a listener throws, so the panel reflows after item sizes change.
            case SWT.Expand:
            case SWT.Collapse:
                try {
                    if (event.item != null) {
                        if (event.item instanceof FavNodePanelItem) {
                            synchronized (listeners) {
                                for (FavTreeListener listener : listeners) {
                                    listener.favNodeExpanded();
                                }
                            }
                        }
                    }
                } finally {
                    layout();
                }
                break;
        }
    }

    @Override
    public void favoriteAdded(ArchiveSearchResult searchResult) {
        // The new leaf joins an existing group or creates one, and listeners are then told to drop
        // their caches.
        addNewFavoriteItem(searchResult);
        synchronized (listeners) {
            for (FavTreeListener listener : listeners) {
                listener.invalidate();
            }
            return;
        }
    }

    @Override
    public void favoriteRemoved(ArchiveSearchResult searchResult) {
        FavChildPanelItem itemToRemove = null;
        // A leaf matches first by identity, then by favoritesService.compare returning 0. The
        // first match wins and at most one leaf is removed per call. HashMap iteration order is
        // unspecified, so with several matching leaves the one removed is arbitrary.
        for (Map.Entry<FavChildPanelItem, ArchiveSearchResult> entry : leafs.entrySet()) {
            if (entry.getValue() == searchResult) {
                itemToRemove = entry.getKey();
                break;
            }
            if (favoritesService.compare(searchResult, entry.getValue()) == 0) {
                itemToRemove = entry.getKey();
                break;
            }
        }
        // When nothing matches, the tree is unchanged and listeners are not invalidated.
        if (itemToRemove != null) {
            removeChildItem(itemToRemove);
        }
    }

    private void removeChildItem(final FavChildPanelItem itemToRemove) {
        // the item is disposed later instead of during the current event
        getDisplay().timerExec(100, new Runnable() {
            @Override
            public void run() {
                // The parent is read before dispose because the item cannot be queried once
                // disposed.
                FavNodePanelItem parentItem = (FavNodePanelItem) itemToRemove.getParentItem();
                itemToRemove.dispose();
                leafs.remove(itemToRemove);
                // When the group is now empty, its key is found by scanning groups for the node,
                // since there is no reverse map. The node is then disposed and its entry dropped.
                if (!parentItem.hasChildren()) {
                    DeviceWithChannelKey key = null;
                    for (Map.Entry<DeviceWithChannelKey, FavNodePanelItem> entry : groups.entrySet()) {
                        if (entry.getValue().equals(parentItem)) {
                            key = entry.getKey();
                            break;
                        }
                    }
                    // Disposing the node triggers widgetDisposed, which unhooks its event
                    // listeners.
                    parentItem.dispose();
                    if (key != null) {
                        groups.remove(key);
                    }
                }
                synchronized (listeners) {
                    for (FavTreeListener listener : listeners) {
                        listener.invalidate();
                    }
                    return;
                }
            }
        });
    }

    @Override
    public void widgetDisposed(DisposeEvent e) {
        if (e.widget instanceof FavNodePanelItem) {
            removeFavItemListener((FavNodePanelItem) e.widget);
        } else if (e.widget instanceof FavChildPanelItem) {
            FavChildPanelItem item = (FavChildPanelItem) e.widget;
            removeFavItemListener(item);
        } else if (e.widget == this) { // also when the view closes: SWT then calls no dispose() of its widgets
            listeners.clear();
            if (favoritesService != null) {
                favoritesService.removeModificationListener(this);
            }
            // The cache is static, so clearing it here empties it for every FavTree. Keys still
            // held in another tree's groups keep matching new keys through equals and hashCode.
            DeviceWithChannelKey.dispose();
        }
        e.widget.removeDisposeListener(this);
    }

    /**
     * Interns keys: get returns the cached instance for a device-and-channel pair, or creates,
     * caches and returns a new one.
     */
    private static class DeviceWithChannelKey {
        private final int deviceId;
        private final int channelId;
        private static Set<DeviceWithChannelKey> cache = new HashSet<>();

        private DeviceWithChannelKey(int deviceId, int channelId) {
            super();
            this.deviceId = deviceId;
            this.channelId = channelId;
        }

        public static DeviceWithChannelKey get(int deviceId, int channelId) {
            // The lookup is a linear scan over the cache, so its cost grows with the number of
            // distinct pairs seen.
            for (DeviceWithChannelKey key : cache) {
                if (key.getDeviceId() == deviceId && key.getChannelId() == channelId) {
                    return key;
                }
            }
            DeviceWithChannelKey key = new DeviceWithChannelKey(deviceId, channelId);
            cache.add(key);
            return key;
        }

        @Override
        public int hashCode() {
            // For example, device 2 and channel 5: result becomes 31*1+5 = 36, then 31*36+2 =
            // 1118.
            final int prime = 31;
            int result = 1;
            result = prime * result + getChannelId();
            result = prime * result + getDeviceId();
            return result;
        }

        @Override
        public boolean equals(Object obj) {
            // Two keys are equal only when their classes match exactly and both ids are equal.
            if (this == obj)
                return true;
            if (obj == null)
                return false;
            if (getClass() != obj.getClass())
                return false;
            DeviceWithChannelKey other = (DeviceWithChannelKey) obj;
            if (getChannelId() != other.getChannelId())
                return false;
            if (getDeviceId() != other.getDeviceId())
                return false;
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
