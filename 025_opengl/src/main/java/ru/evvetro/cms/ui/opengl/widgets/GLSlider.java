/*
 * Draws a horizontal slider: a line with a small square handle. Mouse presses and drags on it
 * become an integer value between minimum and maximum. The handle's pixel offset Slider.dx is kept
 * in step with value. Slider.setValue maps a value to an offset, and Slider.setX maps a pointer
 * offset back to a value. bar.width is zero until the first resize event. Slider listeners hear
 * the start, each move and the end of a drag.
 */
package ru.evvetro.cms.ui.opengl.widgets;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseMoveListener;
import org.eclipse.swt.events.MouseTrackListener;
import org.lwjgl.opengl.GL11;

import ru.evvetro.cms.ui.opengl.events.GLControlEvent;
import ru.evvetro.cms.ui.opengl.listeners.GLControlListener;
import ru.evvetro.cms.ui.opengl.listeners.GLSliderListener;
import ru.evvetro.cms.ui.opengl.resources.GLRectangle;

public class GLSlider extends GLControl {
	/**
	 * Bar geometry in pixels: width is the control width minus CORNER_INDENT at each end, and dy
	 * is the line's offset from the control's top.
	 */
	protected class Bar {
		private int width;
		private int dy;
	}

	private static final int CORNER_INDENT = 6;

	protected class Slider {
		private int dx;

		/**
		 * Maps value linearly onto the bar. With minimum 0, maximum 100, value 25 and width 188, p
		 * is 0.25 and dx becomes 47. An empty range puts the handle at the left end.
		 */
		public void setValue(double value) {
			double p = maximum == minimum ? 0d : (value - minimum)/(maximum-minimum);
			dx = (int)(p * (double)bar.width);
		}

		public void setX(double x){
			// Clamping p to 0..1 keeps the value in range when the pointer drags past either end
			// of the bar.
			double p = x / (double) bar.width;
			if (p < 0) {
				p = 0;
			}
			if (p > 1) {
				p = 1;
			}
			// Interpolates, then truncates. With width 88, x 44, minimum 0 and maximum 100, p is
			// 0.5 and value becomes 50.
			value = (int) (p * maximum + ((1 - p)*minimum));

			setValue(value);
			// Runs the outer setValue too, so its range check and handle update also apply.
			GLSlider.this.setValue(getValue()); // TODO hack
			swtControl.updateGL();
		}

	}

	private int maximum = 100;

	private int minimum;

	private int value;

	private Slider slider = new Slider();

	private Bar bar = new Bar();

	/**
	 * Set from a press until release, exit or enter. Moves change the value only while it is set,
	 * and the handle is drawn brighter then.
	 */
	private boolean drag = false;

	private int beforeDragValue;

	public GLSlider(GLComposite parent) {
		super(parent);
		addMouseListener(new MouseAdapter() {

			@Override
			public void mouseUp(MouseEvent e) {
				if (drag) {
					for (GLSliderListener listener : sliderListeners) {
						listener.sliderMoveFinished(GLSlider.this);
					}
				}
				drag = false;
			}

			@Override
			public void mouseDown(MouseEvent e) {
				drag = true;

				// Saved before setX changes value, so mouseExit can undo the whole drag.
				beforeDragValue = value;

				slider.setX(e.x - getAbsoluteBounds().x);
				swtControl.draw();
				for (GLSliderListener listener : sliderListeners) {
					listener.sliderMoveStart(GLSlider.this);
				}
			}

		});
		addMouseMoveListeners(new MouseMoveListener() {

			@Override
			public void mouseMove(MouseEvent e) {
				if (drag) {
					slider.setX(e.x - getAbsoluteBounds().x);
					swtControl.draw();
					for (GLSliderListener listener : sliderListeners) {
						listener.sliderMove(GLSlider.this);
					}
				}
			}

		});
		addMouseTrackListeners(new MouseTrackListener() {

			@Override
			public void mouseHover(MouseEvent e) { }

			@Override
			public void mouseExit(MouseEvent e) {
				if (drag) {
					// Leaving mid-drag reverts to the pre-drag value, and sliderMoveFinished is
					// not sent on this path.
					setValue(beforeDragValue);
				}
				drag = false;
			}

			@Override
			public void mouseEnter(MouseEvent e) {
				drag = false;
			}

		});
		addControlListener(new GLControlListener() {

			@Override
			public void controlResized(GLControlEvent e) {
				// dx is in pixels, so the handle is re-placed for the new width.
				bar.width = (int)(getBounds().width - CORNER_INDENT*2);
				bar.dy = (int) e.newBounds.height / 2;
				slider.setValue(value);
			}

			@Override
			public void controlMoved(GLControlEvent e) { }

		});
	}

	@Override
	protected void render(int ms, GLRectangle absoluteBounds) {
		GL11.glDisable(GL11.GL_TEXTURE_2D);
		GL11.glColor4d(1d, 1d, 1d, 1d);

		drawSliderBar(absoluteBounds);
		drawSlider(absoluteBounds);

	}

	protected void drawSliderBar(GLRectangle absoluteBounds) {
		GL11.glBegin(GL11.GL_LINES);
		GL11.glVertex2d(absoluteBounds.x + CORNER_INDENT, absoluteBounds.y + bar.dy);
		GL11.glVertex2d(absoluteBounds.x + absoluteBounds.width - CORNER_INDENT, absoluteBounds.y + bar.dy);
		GL11.glEnd();
	}

	protected void drawSlider(GLRectangle absoluteBounds) {
		// The handle is a 6 by 6 square centred on the bar, slider.dx past the left inset.
		double x = absoluteBounds.x + slider.dx + CORNER_INDENT;
		double y = absoluteBounds.y + bar.dy;
		int h = 3;
		if (drag) {
			GL11.glColor4d(1d, 1d, 1d, 1d);
		} else {
			GL11.glColor4f(0.9f, 0.9f, 0.9f, 1f);
		}
		GL11.glBegin(GL11.GL_QUADS);
			GL11.glVertex2d(x - h, y - h);
			GL11.glVertex2d(x + h, y - h);
			GL11.glVertex2d(x + h, y + h);
			GL11.glVertex2d(x - h, y + h);
			GL11.glEnd();
	}

	public int getMaximum() {
		return maximum;
	}

	public void setMaximum(int maximum) {
		// A maximum is taken only if strictly above minimum. Pulling value down goes through
		// setValue, so it succeeds only when the requested number lies in the current range.
		if (maximum > minimum) {
			this.maximum = maximum;
		}
		if (value > maximum) {
			setValue(maximum);
		}
	}

	public int getMinimum() {
		return minimum;
	}

	public void setMinimum(int minimum) {
		// Negative minimums are ignored, and raising value goes through setValue's range check.
		if (minimum >= 0) {
			this.minimum = minimum;
		}

		if (value < minimum) {
			setValue(minimum);
		}
	}

	public int getValue() {
		return value;
	}

	public void setValue(int value) {
		// Out-of-range values are dropped silently, leaving value and the handle unchanged.
		if (value < minimum || value > maximum) {
			return;
		}
		this.value = value;
		slider.setValue(value);
	}

	private List<GLSliderListener> sliderListeners = new ArrayList<>(3);
	public void addSliderListener(GLSliderListener listener) {
		sliderListeners.add(listener);
	}
	public void removeSliderListener(GLSliderListener listener) {
		sliderListeners.remove(listener);
	}
	public void removeAllSliderListener() {
		sliderListeners.clear();
	}
}
