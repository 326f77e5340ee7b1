/*
 * Shows a small white-framed preview with an inner output widget, and draws a red rectangle over
 * it marking the zoom window of a video output. The zoom window's position and size are given as
 * fractions of the output widget's size. Alpha changes made on the thumbnail also apply to the
 * inner widget and to the outline.
 */
package ru.evvetro.cms.splitscreen.slot.widgets;

import org.lwjgl.opengl.GL11;

import ru.evvetro.cms.splitscreen.slot.videooutputs.SlotVideoOutput;
import ru.evvetro.cms.ui.opengl.resources.GLColor;
import ru.evvetro.cms.ui.opengl.resources.GLRectangle;
import ru.evvetro.cms.ui.opengl.widgets.GLComposite;
import ru.evvetro.cms.ui.opengl.widgets.GLWidget;

public class GLThumbnail extends GLComposite {
	private SlotVideoOutput videoOutputArea;
	private GLWidget output;

	public GLThumbnail(GLComposite parent, SlotVideoOutput videoOutputArea) {
		super(parent);
		
		this.videoOutputArea = videoOutputArea;
		
		// Must be created before setBackground below, because the overridden setBackground reads
		// this widget.
		output = new GLWidget(this);
		
		setBackground(new GLColor(1.0, 1.0, 1.0, 1.0));
	}
	
	@Override
	protected void render(int ms, GLRectangle absoluteBounds) {
		super.render(ms, absoluteBounds);
		
		if (isVisible()) {
			// The outline is placed relative to the inner output widget, not to the thumbnail's
			// own bounds.
			absoluteBounds = output.getAbsoluteBounds();
			
			double x0 = absoluteBounds.x + videoOutputArea.getZoomWindowX() * absoluteBounds.width;
			double y0 = absoluteBounds.y + videoOutputArea.getZoomWindowY() * absoluteBounds.height + 1.0;		
			
			// With width 94, zoom x 0.25 and factor 0.5: x0 = left + 23.5 and x1 = x0 + 47; y is
			// shifted in by 1 at the top and 2 at the bottom.
			double x1 = x0 + videoOutputArea.getZoomFactor() * absoluteBounds.width;
			double y1 = y0 + videoOutputArea.getZoomFactor() * absoluteBounds.height - 2.0;
			
			// The outline colour uses the thumbnail's alpha, so it fades with the thumbnail.
			GL11.glColor4d(0.84, 0.094, 0.168, background.alpha);
			
			// Five vertices, with the first repeated at the end, close the outline.
			GL11.glBegin(GL11.GL_LINE_STRIP);			
				GL11.glVertex2d(x0, y0);
				GL11.glVertex2d(x1, y0);
				GL11.glVertex2d(x1, y1);
				GL11.glVertex2d(x0, y1);
				GL11.glVertex2d(x0, y0);
			GL11.glEnd();
		}
	}
	
	@Override
	public void setBounds(double x, double y, double width, double height) {
		super.setBounds(x, y, width, height);
		
		// Leaves a 2-unit border on the top, left and bottom and 4 on the right: a 100x60
		// thumbnail gets a 94x56 output at (2, 2).
		output.setBounds(2.0, 2.0, width - 6.0, height - 4.0);
	}
	
	@Override
	public void setBackground(GLColor background) {
		super.setBackground(background);
		
		GLColor color = output.getBackground();
		// Keeps the output's own colour and changes only its alpha to match.
		color.alpha = background.alpha;
		output.setBackground(color);
	}
	
	@Override
	public void show(boolean setAlphaToOne) {
		super.show(setAlphaToOne);
		
		output.show(setAlphaToOne);
	}
	
	public GLWidget getOutput() {
		return output;
	}
}
