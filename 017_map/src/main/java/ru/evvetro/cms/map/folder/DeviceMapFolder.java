/*
 * Editable tab folder of device maps, built on the read-only folder. It keeps its tabs in step
 * with the service's map list and gives each map a drop-only canvas with this folder as its
 * listener. Tabs and the inherited canvasCollection are matched by map id through getMapId. When a
 * canvas reports a change, its tab title gets a "*" prefix; applyChanges writes removals and then
 * additions to the service, and discardChanges reverts the canvases; both restore the plain title.
 * Drag listeners are ignored.
 */
package ru.evvetro.cms.map.folder;

import java.util.Collection;
import java.util.Iterator;

import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.dnd.DragSourceListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ru.evvetro.cms.core.data.persistence.DeviceMap;
import ru.evvetro.cms.core.data.persistence.DeviceMapObject;
import ru.evvetro.cms.core.exceptions.service.devicemap.DeviceMapServiceException;
import ru.evvetro.cms.core.services.DeviceMapService;
import ru.evvetro.cms.map.folder.export.ReadOnlyDeviceMapFolder;
import ru.evvetro.cms.map.window.DropOnlyMapCanvas;
import ru.evvetro.cms.map.window.MapCanvas;

public class DeviceMapFolder extends ReadOnlyDeviceMapFolder {
    private final static Logger logger = LoggerFactory.getLogger(DeviceMapFolder.class);

    public DeviceMapFolder(Composite parent, DeviceMapService mapService) {
        super(parent, mapService);
    }

    /**
     * Removes the first canvas whose map id matches and then stops. Removing through the iterator
     * avoids a ConcurrentModificationException.
     */
    private void removeMapCanvas(int id) {
        for (Iterator<MapCanvas> it = canvasCollection.iterator(); it.hasNext();) {
            MapCanvas next = it.next();
            if (next.getDeviceMap().getId() == id) {
                it.remove();
                break;
            }
        }
    }
    
    /**
     * Linear search by map id; returns null when no canvas matches.
     */
    private MapCanvas getCanvas(int mapId) {
        MapCanvas res = null;
        for (MapCanvas next : canvasCollection) {
            if (next.getDeviceMap().getId() == mapId) {
                res = next;
                break;
            }
        }
        return res;
    }

    /**
     * Two passes. First, tabs whose map id is no longer in the service's list are disposed
     * together with their canvas, and tabs with a null id are skipped. Second, a tab is created
     * for every map that has none. Tabs for maps that still exist are left untouched. Example:
     * tabs {1,2} and service maps {2,3} leave tab 2 as is, drop tab 1 and add tab 3. If the
     * service read fails, the error is only logged.
     */
    protected void refillFolderLazy() {
        try {
            Collection<DeviceMap> all = getMapService().getAll();
            CTabItem[] items = getFolder().getItems();
            for(int i = 0; i < items.length; i++) {
                CTabItem item = items[i];
                Integer mapId = getMapId(item);
                if(mapId != null) {
                    boolean exists = false;
                    for(DeviceMap map : all) {
                        if(map.getId() == mapId) {
                            exists = true;
                            break;
                        }
                    }
                    if(!exists) {
                        removeMapCanvas(mapId);
                        // The control is fetched before item.dispose because a disposed SWT item
                        // can no longer be queried.
                        Control control = item.getControl();
                        item.dispose();
                        if (control != null && !control.isDisposed()) {
                            control.dispose();
                        }
                    }
                }
            }
            for(DeviceMap map : all) {
                if(!contains(map)) {
                    createItem(map);
                }
            }
        } catch (DeviceMapServiceException ex) {
            logger.error("Cannot read maps", ex);
        }
    }
    
    /**
     * True if any tab's map id equals this map's id.
     */
    private final boolean contains(DeviceMap map) {
        CTabItem[] items = getFolder().getItems();
        for(int i = 0; i < items.length; i++) {
            CTabItem item = items[i];
            Integer mapId = getMapId(item);
            if(mapId != null && mapId == map.getId()) {
                return true;
            }
        }
        return false;
    }
    
    @Override
    protected MapCanvas createMapCanvas(CTabFolder folder, DeviceMap map, 
            Collection<DeviceMapObject> mapObjects) {
        // Registering this folder as listener routes canvas edits to contentModified.
        MapCanvas mapCanvas = new DropOnlyMapCanvas(folder, map, mapObjects);
        mapCanvas.setMapCanvasListener(this);
        return mapCanvas;
    }
    
    /**
     * For each tab whose canvas is modified, the removed objects are deleted first and then the
     * result of saveChanges is persisted. A failing call does not stop the other tabs; only the
     * last exception is rethrown once every tab has been processed.
     */
    protected void applyChanges() throws DeviceMapServiceException {
        CTabItem[] items = getFolder().getItems();
        DeviceMapServiceException ex = null;
        for (CTabItem item : items) {
            int mapId = getMapId(item);
            MapCanvas canvas = getCanvas(mapId);
            if (canvas.isModified()) {
                Collection<DeviceMapObject> changes = canvas.getRemovedObjects();
                if (!changes.isEmpty()) {
                    try {
                        getMapService().removeAll(changes);
                    } catch (DeviceMapServiceException e) {
                        ex = e;
                    }
                }
                changes = canvas.saveChanges();
                if (!changes.isEmpty()) {
                    try {
                        getMapService().persistAll(changes);
                    } catch (DeviceMapServiceException e) {
                        ex = e;
                    }
                }
                // Resets the title to the map name, dropping the "*" marker even when a service
                // call failed.
                item.setText(canvas.getDeviceMap().getName());
            }
        }
        if(ex != null) {
            throw ex;
        }
    }
    
    protected void discardChanges() {
        CTabItem[] items = getFolder().getItems();
        for (CTabItem item : items) {
            // Disposed items are skipped because they can no longer be queried.
            if (!item.isDisposed()) {
                int mapId = getMapId(item);
                MapCanvas canvas = getCanvas(mapId);
                if (canvas.isModified()) {
                    canvas.discardChanges();
                    item.setText(canvas.getDeviceMap().getName());
                }
            }
        }
    }

    protected void enableEditMode() {
        for (MapCanvas canvas : canvasCollection) {
            canvas.setEditMode(true);
        }
    }

    protected void disableEditMode() {
        for (MapCanvas canvas : canvasCollection) {
            canvas.setEditMode(false);
        }
    }

    /**
     * Final no-op because this folder never registers drag sources.
     */
    @Override
    protected final void clearDragListeners() {
        /*NOP*/
    }

    @Override
    public void contentModified(MapCanvas mapCanvas) {
        CTabItem[] items = getFolder().getItems();
        for (CTabItem item : items) {
            if (item.getControl().equals(mapCanvas.getControl())) {
                String name = mapCanvas.getDeviceMap().getName();
                // The "*" is added only while the title still equals the plain name, so repeated
                // edits keep a single marker: "Hall" becomes "*Hall", and a second call sees
                // "*Hall" and leaves it.
                if (item.getText().equals(name)) {
                    item.setText("*".concat(name));
                }
                break;
            }
        }
    }

    /**
     * Final no-op: this editable folder accepts drops only and ignores drag listeners.
     */
    @Override
    public final void addDragListener(DragSourceListener listener) {
        /*NOP*/
    }

    @Override
    public final void removeDragListener(DragSourceListener listener) {
        /*NOP*/
    }
}
