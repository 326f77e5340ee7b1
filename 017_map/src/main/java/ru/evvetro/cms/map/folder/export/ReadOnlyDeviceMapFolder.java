/*
 * Shows one tab per device map from the map service. Each tab holds a drag-only canvas of that
 * map's objects, after removing objects the current session may not watch live. refillFolder
 * rebuilds the tabs and canvases. setActiveFirst, setActiveLast or a tab selection then attaches
 * the registered drag source listeners to the selected tab's canvas. The canvas set and listener
 * set are shared state, and listeners are removed from every known canvas before a rebuild or
 * before being moved to another canvas. getSelection reads the selected objects from the current
 * tab's canvas.
 */
package ru.evvetro.cms.map.folder.export;

import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.dnd.DragSourceListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ru.evvetro.cms.ac.service.AccessControlService;
import ru.evvetro.cms.core.data.persistence.DeviceMap;
import ru.evvetro.cms.core.data.persistence.DeviceMapObject;
import ru.evvetro.cms.core.exceptions.service.devicemap.DeviceMapServiceException;
import ru.evvetro.cms.core.services.DeviceMapService;
import ru.evvetro.cms.map.Activator;
import ru.evvetro.cms.map.window.DragOnlyMapCanvas;
import ru.evvetro.cms.map.window.MapCanvas;
import ru.evvetro.cms.map.window.MapCanvasListener;

public class ReadOnlyDeviceMapFolder extends Composite implements SelectionListener, MapCanvasListener {
	private static final Logger logger = LoggerFactory.getLogger(ReadOnlyDeviceMapFolder.class);
	private final DeviceMapService mapService;
	private final CTabFolder folder;
	/**
	 * Canvases for the current tabs; getCurrentMapCanvas finds the one for the selected tab by
	 * matching its map id.
	 */
	protected final Collection<MapCanvas> canvasCollection = new HashSet<>();
	/**
	 * Key under which each tab item stores the id of its map.
	 */
	protected static String DEVICE_MAP_ID = "DEVICE_MAP_ID";
	/**
	 * Listeners that are attached only to the canvas of the selected tab.
	 */
	private final Collection<DragSourceListener> dragListeners = new HashSet<>();

	public ReadOnlyDeviceMapFolder(Composite parent, DeviceMapService mapService) {
		super(parent, SWT.NONE);

		this.mapService = mapService;

		setLayout(new FillLayout());

		folder = new CTabFolder(this, SWT.BORDER);
		folder.addSelectionListener(this);

		// At construction no drag listeners are registered yet, so the following setActiveFirst
		// attaches nothing.
		refillFolder();

		setActiveFirst();
	}

	public int getMapCount() {
		return canvasCollection.size();
	}

	public DeviceMapService getMapService() {
		return mapService;
	}

	protected CTabFolder getFolder() {
		return folder;
	}

	public void refillFolder() {
		// Listeners must be detached while the old canvases are still in canvasCollection; after
		// the clear they can no longer be reached.
		clearDragListeners();

		canvasCollection.clear();

		CTabItem[] items = folder.getItems();
		for (CTabItem i : items) {
			// The control is read before the item is disposed, so the canvas control can be
			// disposed as well; the isDisposed check skips a control that is already gone.
			Control control = i.getControl();
			i.dispose();
			if (control != null && !control.isDisposed()) {
				control.dispose();
			}
		}

		// If the service fails, the folder stays empty and the error is only logged.
		try {
			for (DeviceMap map : mapService.getAll()) {
				createItem(map);
			}
		} catch (DeviceMapServiceException e) {
			logger.error("Cannot read maps", e);
		}
	}

	public Integer getCurrentMapId() {
		CTabItem selectedItem = folder.getSelection();
		return getMapId(selectedItem);
	}

	protected MapCanvas getCurrentMapCanvas() {
		Integer mapId = getCurrentMapId();
		if (mapId != null) {
			for (MapCanvas c : canvasCollection) {
				if (c.getDeviceMap().getId() == mapId) {
					return c;
				}
			}
		}
		return null;
	}
	protected Integer getMapId(CTabItem item) {
		if (item != null) {
			Object d = item.getData(DEVICE_MAP_ID);
			// Returns null for a missing item or for data that is not an Integer.
			if (d != null && d instanceof Integer) {
				return (Integer)d;
			}
		}
		return null;
	}

	/**
	 * Builds a drag-only canvas that reports its events back to this folder; subclasses can
	 * override it to supply another canvas.
	 */
	protected MapCanvas createMapCanvas(CTabFolder folder, DeviceMap map, Collection<DeviceMapObject> mapObjects) {
		MapCanvas mapCanvas = new DragOnlyMapCanvas(folder, map, mapObjects);
		mapCanvas.setMapCanvasListener(this);
		return mapCanvas;
	}

	protected void createItem(DeviceMap map) {
		CTabItem item = new CTabItem(folder, SWT.NONE);

		item.setText(map.getName());
		// Stores the map id so the selected tab can be mapped back to its canvas.
		item.setData(DEVICE_MAP_ID, map.getId());

		try {
			Collection<DeviceMapObject> mapObjects = mapService.getAll(map.getId());
			// Filtering happens before the canvas is built, so hidden objects never appear on the
			// map.
			filterRestrictedObjects(mapObjects);
			MapCanvas mapCanvas = createMapCanvas(folder, map, mapObjects);

			item.setControl(mapCanvas.getControl());

			canvasCollection.add(mapCanvas);
		} catch (DeviceMapServiceException e) {
			logger.error("Cannot get map objects", e);
		}
	}

	/**
	 * Removes objects in place through the iterator, so the collection from the service must be
	 * modifiable. The device permission is checked first. The channel permission is checked only
	 * for objects that carry a channel id, so an object with no channel stays whenever its device
	 * is allowed.
	 */
	private void filterRestrictedObjects(Collection<DeviceMapObject> mapObjects) {
		AccessControlService controlService = Activator.getAccessControlService();
		for (Iterator<DeviceMapObject> iterator = mapObjects.iterator(); iterator.hasNext();) {
			DeviceMapObject next = iterator.next();
			if (!controlService.getCurrentSession().isAllowedOnDevice("ru.evvetro.cms.liveview", "ru.evvetro.cms.liveview.deny.watch", next.getDeviceId())) {
				iterator.remove();
				continue;
			}

			if (next.getChannelId() != null) {
				if (!controlService.getCurrentSession().isAllowedOnChannel("ru.evvetro.cms.liveview", "ru.evvetro.cms.liveview.deny.watch", next.getDeviceId(), next.getChannelId())) {
					iterator.remove();
					continue;
				}
			}			
		}
	}

	public void setActiveFirst() {
		CTabItem[] items = folder.getItems();
		if (items.length > 0) {
			folder.setSelection(0);
			addDragListenersToCurrentCanvas();
		}
	}

	public void	setActiveLast() {
		CTabItem[] items = folder.getItems();
		if (items.length > 0) {
			// For example, with three tabs this selects index 2.
			folder.setSelection(items.length - 1);
			addDragListenersToCurrentCanvas();
		}
	}

	/**
	 * A newly added listener takes effect at the next tab switch or setActive call, not on the
	 * canvas that is already selected.
	 */
	public void addDragListener(DragSourceListener listener) {
		dragListeners.add(listener);
	}

	public void removeDragListener(DragSourceListener listener) {
		dragListeners.remove(listener);
	}

	/**
	 * Returns null when no tab is selected, when the tab has no canvas, or when its canvas is not
	 * a DragOnlyMapCanvas.
	 */
	public DeviceMapObject[] getSelection() {
		MapCanvas canvas = getCurrentMapCanvas();
		if (canvas == null) {
			return null;
		}
		if (canvas instanceof DragOnlyMapCanvas) {
			return ((DragOnlyMapCanvas)canvas).getSelection();
		}
		return null;
	}

	protected void addDragListenersToCurrentCanvas() {
		if (dragListeners.isEmpty()) {
			return;
		}
		MapCanvas canvas = getCurrentMapCanvas();
		if (canvas == null) {
			return;
		}
		// Listeners are removed from all canvases first, so only the current canvas ends up
		// carrying them.
		clearDragListeners();
		if (canvas instanceof DragOnlyMapCanvas) {
			for (DragSourceListener listener : dragListeners) {
				((DragOnlyMapCanvas)canvas).addDragListener(listener);
			}
		}
	}

	protected void clearDragListeners() {
		if (dragListeners.isEmpty()) {
			return;
		}
		for (MapCanvas canvas : canvasCollection) {
			if (canvas instanceof DragOnlyMapCanvas) {
				for (DragSourceListener listener : dragListeners) {
					((DragOnlyMapCanvas)canvas).removeDragListener(listener);
				}
			}
		}
	}

	@Override
	public void widgetDefaultSelected(SelectionEvent e) {
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		// Moves the drag listeners to the canvas of the newly selected tab.
		addDragListenersToCurrentCanvas();
	}

	@Override
	public void contentModified(MapCanvas mapCanvas) {
	}

	@Override
	public void doubleClicked(DeviceMapObject mapObject) {
		logger.trace("Double clicked: {}", mapObject.getName());
	}

	@Override
	public void dispose() {
		// Listeners are detached from the canvases before both sets are emptied, then the widget
		// tree is disposed.
		clearDragListeners();
		dragListeners.clear();
		canvasCollection.clear();
		super.dispose();
	}
}
