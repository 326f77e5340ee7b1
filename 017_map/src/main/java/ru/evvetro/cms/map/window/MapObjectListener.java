package ru.evvetro.cms.map.window;

import org.eclipse.swt.graphics.Rectangle;

import ru.evvetro.cms.map.window.object.GenericMapObject;
import ru.evvetro.cms.map.window.object.IntermediateObject;

/**
 * Listener interface for events associated with {@link GenericMapObject} inside {@link MapCanvas}
 */
public interface MapObjectListener {

	public void mouseEnter(GenericMapObject mapObject);
	
	public void mouseExit(GenericMapObject mapObject);
	
	public void dragged(IntermediateObject mapObject, Rectangle oldArea, Rectangle newArea);
	
	public void removeObject(IntermediateObject mapObject);
	
	public void doubleClicked(IntermediateObject mapObject);
	
}
