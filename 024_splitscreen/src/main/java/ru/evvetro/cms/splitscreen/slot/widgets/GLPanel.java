/*
 * Groups an optional PTZ widget with zoom and focus button pairs on one transparent panel, laid
 * out left to right with a 3-pixel gap after the PTZ widget. Each add or create method builds its
 * child once and returns the same instance on later calls. The panel's height comes from its
 * tallest child: 67 units. Visibility and alpha changes are passed on to the children rather than
 * applied to the panel's own background.
 */
package ru.evvetro.cms.splitscreen.slot.widgets;

import org.eclipse.swt.graphics.Point;

import ru.evvetro.cms.splitscreen.resourcemap.ResourceMap;
import ru.evvetro.cms.ui.opengl.resources.GLColor;
import ru.evvetro.cms.ui.opengl.resources.GLRectangle;
import ru.evvetro.cms.ui.opengl.texture.TextureModule;
import ru.evvetro.cms.ui.opengl.widgets.GLComposite;
import ru.evvetro.cms.ui.opengl.widgets.GLWidget;

public class GLPanel extends GLComposite {
	
	/**
	 * Fully transparent colour, so only the children are visible.
	 */
	private final GLColor fbackground = new GLColor(0.0, 0.0, 0.0, 0.0);
	
	private GLPTZWidget ptz;
	private GLDoubleButton zoom;
	private GLDoubleButton focus;
	private final TextureModule texture;
	
	private static Point PTZ_SIZE = new Point(67, 67);
	private static Point ZOOM_SIZE = new Point(32, 32);
	private static Point FOCUS_SIZE = new Point(32, 32);
	private static int H_INTERVAL = 3;
	/**
	 * 67 + 3 + 32 + 32 = 134 units across all three children.
	 */
	private static int WIDTH = PTZ_SIZE.x + H_INTERVAL + ZOOM_SIZE.x + FOCUS_SIZE.x;
	/**
	 * max(67, 32, 32) = 67, so the PTZ widget sets the height.
	 */
	private static int HEIGHT = Math.max(Math.max(PTZ_SIZE.y, ZOOM_SIZE.y), FOCUS_SIZE.y);
	private static GLRectangle BOUNDS = new GLRectangle(0.0, 0.0, WIDTH, HEIGHT);
	
	public GLPanel(GLComposite parent, TextureModule texture) {
		super(parent);
		
		this.texture = texture;
		
		// The panel itself is set not to receive events.
		setEventsReceiver(false);
		
		background = fbackground;	
	}
	
	public GLPTZWidget addPtz() {
		if (ptz == null) {
			ptz = new GLPTZWidget(this, texture);
			ptz.setBounds(0.0, 0.0, PTZ_SIZE.x, PTZ_SIZE.y);
		}
		return ptz;
	}
	
	public GLDoubleButton createZoomButtons() {
		if (zoom == null) {
			zoom = new GLDoubleButton(this, texture);
			zoom.setFirst(new GLRectangle(16.0, 5.0, 10.0, 10.0), ResourceMap.PTZ_ZOOM_IN, ResourceMap.PTZ_ZOOM_IN_OVER);
			zoom.setSecond(new GLRectangle(5.0, 20.0, 10.0, 3.0), ResourceMap.PTZ_ZOOM_OUT, ResourceMap.PTZ_ZOOM_OUT_OVER);
			// x = 67 + 3 = 70, just right of the PTZ widget; at y 17 a 32-high pair ends at 49,
			// inside the 67-high panel.
			zoom.setBounds(PTZ_SIZE.x + H_INTERVAL, 17.0, ZOOM_SIZE.x, ZOOM_SIZE.y);
		}
		return zoom;
	}
	
	public GLDoubleButton createFocusButtons() {
		if (focus == null) {
			focus = new GLDoubleButton(this, texture);
			focus.setFirst(new GLRectangle(16.0, 5.0, 10.0, 10.0), ResourceMap.PTZ_FOCUS_IN, ResourceMap.PTZ_FOCUS_IN_OVER);
			focus.setSecond(new GLRectangle(6.0, 19.0, 7.0, 7.0), ResourceMap.PTZ_FOCUS_OUT, ResourceMap.PTZ_FOCUS_OUT_OVER);
			// x = 70 + 32 = 102, directly after the zoom pair with no gap.
			focus.setBounds(PTZ_SIZE.x + H_INTERVAL + ZOOM_SIZE.x, 17.0, FOCUS_SIZE.x, FOCUS_SIZE.y);
		}
		return focus;
	}
	
	public GLRectangle getMinimalSize() {
		return BOUNDS;
	}

	public void setBoundsInSlot(int dX, double downCorner, double width) {
		// Places the panel so that its bottom edge sits on downCorner: with downCorner 400, y
		// becomes 333.
		setBounds(dX, downCorner - HEIGHT, width, HEIGHT);
	}

	public void setBoundsOutSlot(GLRectangle slotBounds) {
		// Places the panel directly under the slot, starting at the slot's bottom edge, with a
		// fixed width of 255.
		setBounds(slotBounds.x, slotBounds.y + slotBounds.height, 255.0, HEIGHT);
	}
	
	@Override
	public void show(boolean setAlphaToOne) {
		// The argument is ignored: the panel is shown with false, and every child with true.
		super.show(false);
		
		for (GLWidget control : getChildren()) {
			control.show(true);
		}
	}

	@Override
	public void setBackground(GLColor background) {
		// Does not change the panel's own background; only the given alpha is copied to each
		// child.
		for (GLWidget control : getChildren()) {
			control.setAlpha(background.alpha);
		}
	}
}
