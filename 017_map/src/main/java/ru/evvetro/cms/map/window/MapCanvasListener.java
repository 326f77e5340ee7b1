package ru.evvetro.cms.map.window;

import ru.evvetro.cms.core.data.persistence.DeviceMapObject;

/**
 * Listener interface, to be notified about changes to {@link MapCanvas}
 * contents.
 */
public interface MapCanvasListener {

	public void contentModified(MapCanvas source);
	
	public void doubleClicked(DeviceMapObject mapObject);
}
