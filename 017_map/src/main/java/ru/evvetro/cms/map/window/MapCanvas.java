package ru.evvetro.cms.map.window;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.ImageLoader;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ru.evvetro.cms.core.data.persistence.DeviceMap;
import ru.evvetro.cms.core.data.persistence.DeviceMapObject;
import ru.evvetro.cms.map.window.gc.MapGC;
import ru.evvetro.cms.map.window.gc.SwtMapGC;
import ru.evvetro.cms.map.window.object.FreeAngleCamera;
import ru.evvetro.cms.map.window.object.GenericMapObject;
import ru.evvetro.cms.map.window.object.IntermediateObject;
import ru.evvetro.cms.map.window.object.Registrator;

/**
 * Class to represent a map canvas with camera and registrator objects.
 */
public class MapCanvas implements PaintListener, DisposeListener, MapObjectListener {

	private final static Logger logger = LoggerFactory.getLogger(MapCanvas.class);

	/**
	 * If this parameter is true then you may move or change
	 * objects on canvas. If false - only you may only view objects.
	 */
	public static boolean editMode = false;

	private final DeviceMap deviceMap;
	protected final Collection<IntermediateObject> objects;
	protected final Collection<IntermediateObject> objectsToDelete = new HashSet<IntermediateObject>();

	protected Canvas canvas;
	protected MapGC mapGC;

	protected final Image bgImage;
	protected Rectangle imgRect = new Rectangle(0, 0, 0, 0);

	/*
	 * If the canvas is modified - some of the objects are added,
	 * changed or deleted.
	 */
	private boolean isModified = false;
	private MapCanvasListener listener;

	public MapCanvas(Composite parent, DeviceMap deviceMap, Collection<DeviceMapObject> mapObjects) {
		this.deviceMap = deviceMap;

		/*
		 * Loading image to canvas
		 */
		InputStream stream = new ByteArrayInputStream(this.deviceMap.getRaster());
		ImageLoader loader = new ImageLoader();
		ImageData[] images = loader.load(stream);
		bgImage = new Image(parent.getDisplay(), images[0]);
		imgRect = bgImage.getBounds();

		/*
		 * Initialize map objects
		 */
		objects = new HashSet<>();
		for (DeviceMapObject obj : mapObjects) {

			IntermediateObject o = null;
			if (obj.getType().equals(DeviceMapObject.Type.CAMERA)) {
				// create free angle camera
				o = new FreeAngleCamera(obj);
			} else if (obj.getType().equals(DeviceMapObject.Type.REGISTRATOR)) {
				// create registrator icon
				o = new Registrator(obj);
			}

			if (o != null) {
				o.addMapObjectListener(this);
				objects.add(o);
			}
		}

		initializeCanvas(parent);
	}

	/**
	 * Method return control with subsystem implementation.
	 * 
	 * @return Implementation of map GUI.
	 */
	public Canvas getControl() {
		return canvas;
	}

	public DeviceMap getDeviceMap() {
		return deviceMap;
	}

	public void setEditMode(boolean edit) {
		editMode = edit;
		canvas.redraw();
	}

	/**
	 * Method, that creates SWT canvas and prepares it to work.
	 * 
	 * @param parent
	 *            SWT control, on which base Canvas instance will be created
	 */
	protected void initializeCanvas(Composite parent) {
		canvas = new Canvas(parent, SWT.DOUBLE_BUFFERED | SWT.BORDER | SWT.RESIZE);
		canvas.addPaintListener(this);
		canvas.addDisposeListener(this);

		for (GenericMapObject obj : objects) {
			registerMapObjectOnCanvas(obj);
		}
	}

	/**
	 * Returns true if at least one of the contained map objects is modified
	 * 
	 * @return true if some objects are added, changed or deleted.
	 */
	public boolean isModified() {
		return isModified;
	}
	
	/**
	 * See if any modifications were entered by user - 
	 * notify subsystem about it.
	 */
	protected void reactOnChanges() {
		if (! isModified) {
			isModified = true;
			if (listener != null) { listener.contentModified(this); }
		}
	}

	public void setMapCanvasListener(MapCanvasListener listener) {
		this.listener = listener;
	}

	/**
	 * Apply changes to all objects inside MapCanvas
	 * 
	 * @return List of changed objects after changes are applied.
	 */
	public Collection<DeviceMapObject> saveChanges() {
		if (isModified) {
			if (! objectsToDelete.isEmpty()) {
				objectsToDelete.clear();
			}

			Collection<DeviceMapObject> result = new ArrayList<>();
			for (IntermediateObject iObject : objects) {
				if (iObject.isModified()) {
					result.add(iObject.applyChanges());
				}
			}

			if (! result.isEmpty()) {
				isModified = false;
				return result;
			} else {
				isModified = false;
			}
		}
		return Collections.emptyList();
	}

	/**
	 * Collect persisted objects removed from MapCanvas
	 * 
	 * @return List of objects to be deleted or empty collection.
	 */
	public Collection<DeviceMapObject> getRemovedObjects() {
		if (! objectsToDelete.isEmpty()) {
			Collection<DeviceMapObject> result = new ArrayList<>();
			for (IntermediateObject iObject : objectsToDelete) {
				result.add(iObject.getDeviceMapObject());
			}
			return result;
		}
		return Collections.emptyList();
	}

	/**
	 * Discard changes to all objects inside MapCanvas
	 */
	public void discardChanges() {
		if (isModified) {
			for (Iterator<IntermediateObject> it = objects.iterator(); it.hasNext();) {
				IntermediateObject iObject = it.next();
				if (! iObject.getDeviceMapObject().isPersisted()) {
					it.remove(); // remove dynamically added objects
					unregisterMapObjectFromCanvas(iObject);
					iObject.removeMapObjectListener(this);
				} else {
					// discard changes for persisted objects
					if (iObject.isModified()) {
						iObject.discardChanges();
					}
				}
			}

			if (! objectsToDelete.isEmpty()) {
				for (IntermediateObject obj : objectsToDelete) {
					registerMapObjectOnCanvas(obj);
					obj.addMapObjectListener(this);
					if (obj.isModified()) {
						obj.discardChanges();
					}
				}

				// bring back objects, sir, to your collection
				objects.addAll(objectsToDelete);
				objectsToDelete.clear();
			}
			canvas.redraw();
			isModified = false;
		}
	}

	protected void registerMapObjectOnCanvas(GenericMapObject obj) {
		canvas.addMouseMoveListener(obj);
		canvas.addMouseTrackListener(obj);
		canvas.addMouseListener(obj);
		canvas.addDragDetectListener(obj);
	}

	protected void unregisterMapObjectFromCanvas(GenericMapObject obj) {
		canvas.removeMouseMoveListener(obj);
		canvas.removeMouseTrackListener(obj);
		canvas.removeMouseListener(obj);
		canvas.removeDragDetectListener(obj);
	}

	/**
	 * Drawing map pane on canvas.
	 * 
	 * @param paintArea
	 *            Area that needs redrawing (all or particular)
	 */
	protected void drawMap(Rectangle paintArea) {

		Rectangle canvasRect = canvas.getClientArea();

		/*
		 * Save old cliping region and prepare canvas for
		 * new one.
		 */
		Rectangle oldClip = mapGC.getClipping();
		mapGC.setClipping(paintArea);

		fillMapBg(canvasRect);
		drawObjects(canvasRect);

		/* Re-install old cliping region */
		mapGC.setClipping(oldClip);
	}

	/**
	 * Fill map background image on canvas.
	 * 
	 * @param paintArea
	 *            Area to be filled.
	 */
	private void fillMapBg(Rectangle paintArea) {

		// we work with this copy because this can change
		final Rectangle newImgRect = bgImage.getBounds();

		if (paintArea.width >= newImgRect.width && paintArea.height >= newImgRect.height) {
			// we need to expand image
			float r1 = paintArea.width / (float) newImgRect.width;
			float r2 = paintArea.height / (float) newImgRect.height;
			float ratio = Math.min(r1, r2); // fit the image proportionally
			newImgRect.height = Math.round(newImgRect.height * ratio);
			newImgRect.width = Math.round(newImgRect.width * ratio);

		} else {
			// we need to collapse image
			float r1 = newImgRect.width / (float) paintArea.width;
			float r2 = newImgRect.height / (float) paintArea.height;
			float ratio = Math.max(r1, r2); // fit the image proportionally
			newImgRect.height = Math.round(newImgRect.height / ratio);
			newImgRect.width = Math.round(newImgRect.width / ratio);
		}

		// put image in the center
		newImgRect.x = (paintArea.width - newImgRect.width) / 2;
		newImgRect.y = (paintArea.height - newImgRect.height) / 2;

		// remember the new image bounds
		if (! newImgRect.equals(imgRect)) {
			imgRect = newImgRect;
			if (logger.isTraceEnabled()) {
				logger.trace("Fit image to canvas. Canvas: {}, image: {}", paintArea, imgRect);
			}
		}

		// now draw image
		mapGC.drawImage(bgImage,
				0, 0, bgImage.getBounds().width, bgImage.getBounds().height,
				imgRect.x, imgRect.y,
				imgRect.width, imgRect.height);
	}

	/**
	 * Method, that does whole work with object drawing.
	 * 
	 * @param paintArea
	 *            Area that needs objects to be drawn
	 */
	private void drawObjects(Rectangle paintArea) {
		for (GenericMapObject obj : objects) {
			obj.draw(mapGC, imgRect);
		}
	}

	@Override
	public void paintControl(PaintEvent e) {
		mapGC = new SwtMapGC(e.gc);
		drawMap(new Rectangle(e.x, e.y, e.width, e.height)); // draw from passed event info
	}

	@Override
	public void widgetDisposed(DisposeEvent e) {

		// remove listeners from all objects
		if (! objects.isEmpty()) {
			for (GenericMapObject obj : objects) {
				unregisterMapObjectFromCanvas(obj);
				obj.removeMapObjectListener(this);
			}
			objects.clear();
		}

		// drop all deleted objects
		if (! objectsToDelete.isEmpty()) {
			objectsToDelete.clear();
		}

		// dispose image
		bgImage.dispose();

		// drop graphics subsystem
		if (mapGC != null) {
			mapGC.dispose();
		}

		listener = null;
	}

	// ------------------------------------------------------------------------------------

	@Override
	public void removeObject(IntermediateObject mapObject) {

		if (mapObject.getDeviceMapObject().isPersisted()) {
			objectsToDelete.add(mapObject);
		}
		objects.remove(mapObject);

		unregisterMapObjectFromCanvas(mapObject);
		mapObject.removeMapObjectListener(this);

		Rectangle rect = mapObject.getArea();
		canvas.redraw(rect.x, rect.y, rect.width, rect.height, false);
		reactOnChanges(); // notify listeners about changes
	}

	@Override
	public void mouseEnter(GenericMapObject mapObject) {
		Rectangle rect = mapObject.getArea();
		canvas.redraw(rect.x, rect.y, rect.width, rect.height, false);
		getControl().setCursor(getControl().getDisplay().getSystemCursor(SWT.CURSOR_HAND));
	}

	@Override
	public void mouseExit(GenericMapObject mapObject) {
		Rectangle rect = mapObject.getArea();
		canvas.redraw(rect.x, rect.y, rect.width, rect.height, false);
		getControl().setCursor(null);
	}

	@Override
	public void dragged(IntermediateObject mapObject, Rectangle oldArea, Rectangle newArea) {
		Rectangle rect = newArea.union(oldArea);
		canvas.redraw(rect.x, rect.y, rect.width, rect.height, false);
		reactOnChanges(); // notify listeners about changes
	}

	@Override
	public void doubleClicked(IntermediateObject mapObject) {
		if (listener != null) { listener.doubleClicked(mapObject.getDeviceMapObject()); }
	}

}
