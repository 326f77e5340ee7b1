package ru.evvetro.cms.map.window;

import java.util.Collection;
import java.util.HashSet;

import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DragSource;
import org.eclipse.swt.dnd.DragSourceListener;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.widgets.Composite;

import ru.evvetro.cms.core.data.persistence.DeviceMap;
import ru.evvetro.cms.core.data.persistence.DeviceMapObject;
import ru.evvetro.cms.map.window.object.GenericMapObject;
import ru.evvetro.cms.map.window.object.IntermediateObject;

/**
 * This implementation of {@link MapCanvas} is only able to provide drag
 * functionality for {@link GenericMapObject}.
 */
public class DragOnlyMapCanvas extends MapCanvas {

	private DragSource dragSource;

	private final Transfer[] types = new Transfer[] {
			TextTransfer.getInstance()
	};

	private final Collection<DeviceMapObject> selection = new HashSet<>();

	public DragOnlyMapCanvas(Composite parent, DeviceMap deviceMap, Collection<DeviceMapObject> mapObjects) {
		super(parent, deviceMap, mapObjects);
		initDragSource();
	}

	@Override
	public final void setEditMode(boolean edit) {
		// drags are always enabled
		// we should ignore this
	}

	private void initDragSource() {
		clear();
		dragSource = new DragSource(getControl(), DND.DROP_MOVE | DND.DROP_COPY);
		dragSource.setTransfer(types);
	}

	private void clear() {
		if ((dragSource != null) && (! dragSource.isDisposed())) {
			dragSource.dispose();
		}
	}

	public DeviceMapObject[] getSelection() {
		if (! selection.isEmpty()) {
			// return all objects currently under the mouse
			return selection.toArray(new DeviceMapObject[0]);
		}
		return null; // no selection
	}

	public void addDragListener(DragSourceListener listener) {
		dragSource.addDragListener(listener);
	}

	public void removeDragListener(DragSourceListener listener) {
		dragSource.removeDragListener(listener);
	}

	@Override
	public void mouseEnter(GenericMapObject mapObject) {
		if (mapObject instanceof IntermediateObject) {
			// update selection when mouse enters an object
			selection.add(((IntermediateObject) mapObject).getDeviceMapObject());
		}
		super.mouseEnter(mapObject);
	}

	@Override
	public void mouseExit(GenericMapObject mapObject) {
		// update selection when mouse exits an object
		if (mapObject instanceof IntermediateObject) { selection.remove(((IntermediateObject) mapObject).getDeviceMapObject()); }
		super.mouseExit(mapObject);
	}

	@Override
	public void widgetDisposed(DisposeEvent e) {
		super.widgetDisposed(e);
		clear();
	}

}
