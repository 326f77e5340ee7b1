/*
 * Draws a two-layer textured button with OpenGL and notifies registered SWT selection listeners on
 * a click. The mouse callbacks switch which texture region each layer shows: back_state picks back
 * or back_over, and front_state picks normal or over. render binds one shared texture, fills the
 * control's bounds with the back region and draws the front region centered inside it. setBack and
 * setFront must run before the first render, because both state fields stay null until they are
 * set.
 */
package ru.evvetro.cms.splitscreen.slot.widgets;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Point;
import org.lwjgl.opengl.GL11;

import ru.evvetro.cms.ui.opengl.resources.GLRectangle;
import ru.evvetro.cms.ui.opengl.texture.TextureModule;
import ru.evvetro.cms.ui.opengl.widgets.GLComposite;
import ru.evvetro.cms.ui.opengl.widgets.GLControl;

public class GLSlotButton extends GLControl {

	private final TextureModule mainTexture;
	
	protected GLRectangle back;
	protected GLRectangle back_over;
	
	protected GLRectangle normal;
	protected GLRectangle over;
	protected GLRectangle front;
	
	protected GLRectangle back_state;
	protected GLRectangle front_state;
	
	private List<SelectionListener> selectionListeners = new ArrayList<>(2);
	
	public GLSlotButton(GLComposite parent, TextureModule mainTexture) {
		super(parent);
		
		this.mainTexture = mainTexture;
		
		// front holds only the drawn size and the offset of the front quad; its texture region
		// comes from normal or over.
		front = new GLRectangle();
	}
	
	public void setBack(GLRectangle normal, GLRectangle over) {
		// Cloning keeps later edits to the caller's rectangles from changing the button.
		back = normal.clone();
		back_over = over.clone();
		
		back_state = back;
	}
	
	/**
	 * frontSize is in the same units as the bounds, and the position is recomputed at once so the
	 * front layer is centered in the current size.
	 */
	public void setFront(GLRectangle normal, GLRectangle over, Point frontSize) {
		this.normal = normal.clone();
		this.over = over.clone();
		
		front.width = frontSize.x;
		front.height = frontSize.y;
		
		front_state = this.normal;
		
		calculateFrontPosition();
	}
	
	@Override
	public void mouseExit(MouseEvent e) {
		back_state = back;
		front_state = normal;
		
		super.mouseExit(e);
	}
	
	@Override
	public void mouseEnter(MouseEvent e) {
		back_state = back_over;
		front_state = over;
		
		super.mouseEnter(e);
	}
	
	@Override
	public void mouseDown(MouseEvent e) {
		back_state = back_over;
		front_state = normal;
		
		super.mouseDown(e);
	}
	
	@Override
	public void mouseUp(MouseEvent e) {
		// Only mouseDown produces this pair, and an enter or exit changes it, so leaving and
		// re-entering while the button is held cancels the click.
		if (front_state == normal && back_state == back_over) {
			if (!contains(e.x, e.y)) {
				back_state = back;
				front_state = normal;
			}
			else {
				back_state = back_over;
				front_state = over;
				widgetSelected(e);
			}
		}
		super.mouseUp(e);
	}
	
	protected void widgetSelected(MouseEvent e) {
		// Iterating over a copy lets a listener add or remove listeners during its callback
		// without a ConcurrentModificationException.
		List<SelectionListener> selectionListenersCopy = new ArrayList<SelectionListener>(selectionListeners);
		for (SelectionListener listener : selectionListenersCopy) {
			listener.widgetSelected(null);
		}
	}
	
	private void calculateFrontPosition() {
		GLRectangle bounds = getAbsoluteBounds();
		// Example: a bounds width of 100 and a front width of 40 give x = 30, an offset that
		// render adds to the absolute position.
		front.x = (bounds.width - front.width) / 2.0;
		front.y = (bounds.height - front.height) / 2.0;
	}
	
	public void addSelectionListener(SelectionListener listener) {
		selectionListeners.add(listener);
	}
	
	public void removeSelectionListener(SelectionListener listener) {
		selectionListeners.remove(listener);
	}
	
	public void removeSelectionListeners() {
		selectionListeners.clear();
	}
	
	protected void render(int ms, GLRectangle absoluteBounds) {
		if (background != null) {
			GL11.glColor4d(background.red, background.green, background.blue, background.alpha);		
		}
		
		GL11.glEnable(GL11.GL_TEXTURE_2D);
		mainTexture.bind();
		
		GLRectangle ab = getAbsoluteBounds();
				
        show(ab.x, ab.y, ab.width, ab.height, back_state);
        show(front.x + ab.x, front.y + ab.y, front.width, front.height, front_state);
	}
	
	private void show(double x, double y, double width, double height, GLRectangle state) {
		GL11.glBegin(GL11.GL_QUADS);
		
		// Each vertex is paired with the matching corner of the state region, so the region is
		// drawn unflipped.
		GL11.glTexCoord2d(state.x, state.y);
		GL11.glVertex2d(x, y);
		
		GL11.glTexCoord2d(state.x + state.width, state.y);
		GL11.glVertex2d(x + width, y);
		
		GL11.glTexCoord2d(state.x + state.width, state.y + state.height);
		GL11.glVertex2d(x + width, y + height);
		
		GL11.glTexCoord2d(state.x, state.y + state.height);
		GL11.glVertex2d(x, y + height);
		
		GL11.glEnd();
	}

	@Override
	public void setBounds(double x, double y, double width, double height) {
		super.setBounds(x, y, width, height);
		
		// Re-centers the front layer whenever the size changes.
		calculateFrontPosition();
	}
	
	@Override
	public void dispose() {
		super.dispose();
		selectionListeners.clear();
	}
}
