/*
 * Draws one free-angle camera into a white 200x200 image and samples pixels inside and outside its
 * sector. It then drags the far angle tool with synthetic events and checks the angle and radius
 * point that applyChanges returns.
 */
package ru.evvetro.cms.map.window.object;

import static org.junit.Assert.*;

import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DragDetectEvent;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.junit.Test;

import ru.evvetro.cms.core.data.persistence.DeviceMapObject;
import ru.evvetro.cms.map.window.MapCanvas;
import ru.evvetro.cms.map.window.gc.SwtMapGC;

/** A free-angle camera at the middle of a 200x200 map, its sight of 90 degrees pointing down, radius 50. */
public class FreeAngleCameraTest {

	@Test
	public void sectorIsDrawnAndTheAngleToolWidensIt() {
		Display display = Display.getDefault();
		// ImageRegistry.put refuses a key that is already present, so each icon is removed first
		// and replaced by a blank 8x8 image.
		for (String key : new String[] {"camImage", "angleImage", "radImage", "delNImage", "delHImage"}) {
			JFaceResources.getImageRegistry().remove("DeviceMapSettings." + key);
			JFaceResources.getImageRegistry().put("DeviceMapSettings." + key, new Image(display, 8, 8));
		}
		FreeAngleCamera camera = new FreeAngleCamera(
				new DeviceMapObject("cam", 1, 1, 0, DeviceMapObject.Type.CAMERA, 0.5, 0.5, 0.5, 0.75, 90));
		Image image = new Image(display, 200, 200);
		GC gc = new GC(image);
		gc.setBackground(display.getSystemColor(SWT.COLOR_WHITE));
		gc.fillRectangle(0, 0, 200, 200);
		// The flag is static, so it stays true after this test.
		MapCanvas.editMode = true;
		camera.draw(new SwtMapGC(gc), new Rectangle(0, 0, 200, 200));
		gc.dispose();
		ImageData pixels = image.getImageData();
		image.dispose();
		// The point (60,100) lies 40 px left of the camera at (100,100), outside a sector spanning
		// 45 to 135 degrees below the horizontal, so it shows the background.
		int white = pixels.getPixel(60, 100);
		assertNotEquals("inside the sight, below the camera", white, pixels.getPixel(100, 140));
		assertEquals("outside the sight, right of the camera", white, pixels.getPixel(140, 100));

		// the far angle tool sits on the sector's edge, 45 degrees from its middle
		assertEquals(100 - 50 * Math.sqrt(0.5), camera.getFarAngleToolPos().x, 1e-9);
		// 50·√0.5 is about 35.36, so the tool sits near (64.64, 135.36), down-left of the camera.
		assertEquals(100 + 50 * Math.sqrt(0.5), camera.getFarAngleToolPos().y, 1e-9);

		// dragged to the left at 100 px: the sight opens to 135 degrees, its radius point moves to its middle
		Shell shell = new Shell(display);
		Rectangle tool = camera.getFarAngleToolPixmapRect();
		// The drag starts 2 px inside the tool's icon; moving to (0,100) puts the tool 100 px left
		// of the camera.
		camera.dragDetected(new DragDetectEvent(event(shell, tool.x + 2, tool.y + 2)));
		camera.mouseMove(new MouseEvent(event(shell, 0, 100)));
		camera.mouseUp(new MouseEvent(event(shell, 0, 100)));
		DeviceMapObject saved = camera.applyChanges();
		shell.dispose();
		assertEquals(Integer.valueOf(135), saved.getAngle());
		// -45 minus half of 135 gives -112.5 degrees. With radius 100 the point lands at about
		// (61.7, 192.4) px, which is 0.309 and 0.962 of the map.
		double middle = Math.toRadians(-45 - 135 / 2.0);
		assertEquals((100 + 100 * Math.cos(middle)) / 200, saved.getRX(), 1e-9);
		assertEquals((100 - 100 * Math.sin(middle)) / 200, saved.getRY(), 1e-9);
		assertEquals(0.5, saved.getX(), 0);
	}

	private static Event event(Shell shell, int x, int y) {
		Event e = new Event();
		e.widget = shell;
		e.x = x;
		e.y = y;
		return e;
	}
}
