/*
 * Builds a scrollbar from five child controls that a subclass supplies: two arrow buttons at the
 * ends, a thumb, and two track areas that fill the gaps on either side of the thumb.
 * getThumbBoundsByValue maps the value model (min, max, thumb, value) to pixel geometry, and
 * getValueByThumb maps it back. setBounds lays the children out along the axis chosen by
 * isVertical. Arrow and track clicks go through modifyVal, while thumb drags and wheel moves place
 * the thumb first and derive the value from that position. Each change reaches listeners through
 * fireSelectionListener, and the shared range field limits where the next thumb placement may
 * land.
 */
package ru.evvetro.cms.ui.scrollbar;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.MouseMoveListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Layout;
import org.eclipse.swt.widgets.TypedListener;

import ru.evvetro.cms.design.ScrollbarSettings;

/** Class for new design scrollbar. Its own layout is ignored. */
public abstract class CScrollBar extends Composite {
	/**
	 * Smallest thumb length in pixels; a thumb that would come out shorter in proportion is
	 * stretched to this length, but never past trackSize.
	 */
	private int minThumbSize;

	private final int minVThumbSize = 18;
	private final int minHThumbSize = 18;

	private final int buttonSize = 18;	// size of an arrow button

	private int min = 0;
	private int max = 100;
	/**
	 * Kept as a double so the proportions in getThumbBoundsByValue and getValueByThumb use
	 * floating-point division; it is recomputed whenever min or max changes.
	 */
	private double valuesRange = max - min;
	private int value = 0;
	private int thumb = 1; //minimum is 1
	/**
	 * Span of values the thumb's leading edge can cover, e.g. 100 - 1 = 99 with the defaults;
	 * value max - thumb puts the thumb at the far end.
	 */
	private double thumbValueRange = valuesRange - thumb;
	private int increment = 1;
	private int pageIncrement = 10;
	/**
	 * Pixel length between the two arrow buttons; it is set only in setBounds, so thumb geometry
	 * is meaningless before the first layout.
	 */
	private int trackSize;

	private CScrollBarButton cInc;	//increment zone
	private CScrollBarButton cDec;
	private Control cThumb;
	/**
	 * Pixel span the next thumb placement must stay inside. Page clicks narrow it around the
	 * click, and arrow buttons, setBounds and the setters reset it to allTrackRange.
	 */
	private Range range;
	/**
	 * Whole track between the arrow buttons. It stays null until the first setBounds, and the
	 * setters test it to skip relayout before that.
	 */
	private Range allTrackRange;
	private CScrollBarButton cBeforeThumbTrack;	// track before the thumb
	private CScrollBarButton cAfterThumbTrack;

protected final boolean isVertical;

public CScrollBar(Composite parent, int style, boolean isVertical) {
	super(parent, style);
	this.isVertical = isVertical;
	if (isVertical) {
		minThumbSize = minVThumbSize;
	} else {
		minThumbSize = minHThumbSize;
	}
	setBackgroundMode(SWT.INHERIT_FORCE);
	setBackground(ScrollbarSettings.NORMAL_COLOR);
	// The create methods are abstract and run here, inside the superclass constructor, so a
	// subclass's own field initializers have not run yet when they are called.
	createControls();
} // constructor CScrollBar

/**
 * Values below 1 are ignored; the new size is used only the next time the thumb bounds are
 * recomputed.
 */
public void setMinThumbSize(int size) {
	if(size < 1) return;
	minThumbSize = size;
}

private void createControls() {

	cThumb = createThumbControl();

	cInc = createIncButton();
	cDec = createDecButton();

	cBeforeThumbTrack = createPageDecArea();
	cAfterThumbTrack = createPageIncArea();

	// Must follow the create calls, since every listener is attached to one of the controls just
	// built.
	setListeners();
} // createControls

protected abstract CScrollBarButton createIncButton();
protected abstract CScrollBarButton createDecButton();
protected abstract CScrollBarButton createPageDecArea(); // page up area
protected abstract CScrollBarButton createPageIncArea();
protected abstract Control createThumbControl();

private void setListeners() {
	cInc.addSelectionListener(new SelectionAdapter() {
		public void widgetSelected(SelectionEvent e) {
			// Arrow steps may move the thumb anywhere on the track, so any narrower range left
			// over from a page click is dropped first.
			range = allTrackRange;
			modifyVal(increment, SWT.ARROW_DOWN);
		}
	}); // cInc selection listener

	cDec.addSelectionListener(new SelectionAdapter() {
		public void widgetSelected(SelectionEvent e) {
			range = allTrackRange;
			modifyVal(-increment, SWT.ARROW_UP);
		}
	}); // cDec selection listener

	cAfterThumbTrack.addSelectionListener(new SelectionAdapter() {
		public void widgetSelected(SelectionEvent e) {
			// e holds coordinates local to the track area after the thumb, so end lands at the
			// clicked point in scrollbar coordinates, clamped before the increment button; the
			// thumb may not run past where the user clicked.
			if (isVertical) {
				int end = e.y + cThumb.getBounds().height;
				if (end > getSize().y - buttonSize) {
					end = getSize().y - buttonSize;
				}
				range = new Range(cThumb.getBounds().y, end);
			} else {
				int end = e.x + cThumb.getBounds().width;
				if (end > getSize().x - buttonSize) {
					end = getSize().x - buttonSize;
				}
				range = new Range(cThumb.getBounds().x, end);
			}
			modifyVal(pageIncrement, SWT.PAGE_DOWN);
		}
	}); //cAfterThumbTrack selection listener

	cBeforeThumbTrack.addSelectionListener(new SelectionAdapter() {
		public void widgetSelected(SelectionEvent e) {
			if (isVertical) {
				// Mirror of the page-down case: start is held at or after the decrement button,
				// and the range ends at the thumb's current leading edge.
				int start = e.y - cThumb.getBounds().height;
				if (start < buttonSize) {
					start = buttonSize;
				}
				range = new Range(start, cBeforeThumbTrack.getBounds().y
						+ cBeforeThumbTrack.getBounds().height);
			} else {
				int start = e.x - cThumb.getBounds().width;
				if (start < buttonSize) {
					start = buttonSize;
				}
				range = new Range(start, cBeforeThumbTrack.getBounds().x
						+ cBeforeThumbTrack.getBounds().width);
			}
			modifyVal(-pageIncrement, SWT.PAGE_UP);
		}
	}); // cBeforeThumbTrack selection listener

	// One object handles both press and movement because drag deltas need the press point recorded
	// in mouseDown.
	ThumbMouseDragListener thumMouseDragListener = new ThumbMouseDragListener();
	cThumb.addMouseListener(thumMouseDragListener);
	cThumb.addMouseMoveListener(thumMouseDragListener);
} // setListeners

/**
 * Positions the arrow buttons flush with both ends along the chosen axis. The track then gets the
 * rest, e.g. a height of 236 leaves trackSize 200 and allTrackRange 18..218.
 */
public void setBounds(int x, int y, int width, int height) {
	super.setBounds(x, y, width, height);
	if (isVertical) {
		cDec.setBounds(0, 0, width, buttonSize);
		cInc.setBounds(0, height - buttonSize, width, buttonSize);
		trackSize = height - 2 * buttonSize;
		allTrackRange = new Range(buttonSize, height - buttonSize);
		range = allTrackRange;
	} else {
		cDec.setBounds(0, 0, buttonSize, height);
		cInc.setBounds(width - buttonSize, 0, buttonSize, height);
		trackSize = width - 2 * buttonSize;
		allTrackRange = new Range(buttonSize, width - buttonSize);
		range = allTrackRange;
	}
	// Places the thumb and both track areas for the current value at the new size.
	setThumbBounds(getThumbBoundsByValue(value));
}

/**
 * The track areas are sized to fill exactly the gaps between the buttons and the thumb, so clicks
 * off the thumb hit one of them.
 */
private void setThumbBounds(Rectangle bounds) {
	Point size = getSize();
	if (isVertical) {
		cBeforeThumbTrack.setBounds(0, buttonSize, bounds.width, bounds.y
				- buttonSize);
		cAfterThumbTrack.setBounds(0, bounds.y + bounds.height, bounds.width,
				size.y - buttonSize - (bounds.y + bounds.height));
	} else {
		cBeforeThumbTrack.setBounds(buttonSize, 0, bounds.x - buttonSize,
				bounds.height);
		cAfterThumbTrack.setBounds(bounds.x + bounds.width, 0, size.x
				- buttonSize - (bounds.x + bounds.width), bounds.height);
	}
	cThumb.setBounds(bounds);
}

/**
 * Thumb length is thumb/valuesRange of the track, at least minThumbSize. Defaults with trackSize
 * 200: 1/100*200 = 2, raised to 18; then k = 182/99 ≈ 1.838, so value 50 gives round(91.9) = 92,
 * plus 18 = 110. The result can also change value and fire an event.
 */
public Rectangle getThumbBoundsByValue(int value) {
	double k = (double) thumb / (double) valuesRange;
	int thumbSize = (int) Math.round((k * trackSize));
	int thumbPosition = 0;
	if (thumbSize < minThumbSize) {
		thumbSize = Math.min(minThumbSize, trackSize);
	}

	k = (double) (trackSize - thumbSize) / (double) thumbValueRange;
	// k is 0 when the thumb fills the whole track, and then the thumb sits at the start.
	if (k != 0) {
		thumbPosition = (int) Math.round((value - min) * k);
	} else {
		thumbPosition = 0;
	}
	// Shifts from track coordinates to scrollbar coordinates, past the decrement button.
	thumbPosition += buttonSize;
		// check on fit in range
		if (thumbPosition < range.start) {
			// Clamping the thumb changes the value it stands for, so the value is recomputed and
			// reported: HOME or END against the whole track, PAGE_UP or PAGE_DOWN against a
			// page-click range.
			thumbPosition = range.start;

			int detail = SWT.HOME;
			if (range != allTrackRange) {
				detail = SWT.PAGE_UP;
			}
			setThumbValue(
					getValueByThumb(thumbPosition - buttonSize, thumbSize),
					detail);
		} else if ((thumbPosition + thumbSize > range.end) && ((range.end - range.start) > thumbSize)) {
			// Applied only when the range can hold the whole thumb; otherwise the computed
			// position is kept.
			thumbPosition = range.end - thumbSize;
			int detail = SWT.END;
			if (range != allTrackRange) {
				detail = SWT.PAGE_DOWN;
			}
			setThumbValue(
					getValueByThumb(thumbPosition - buttonSize, thumbSize),
					detail);
		}
	// correct size and position with orientation
	if (isVertical) {
		return new Rectangle(0, thumbPosition, getSize().x, thumbSize);
	} else {
		return new Rectangle(thumbPosition, 0, thumbSize, getSize().y);
	}
} // getThumbBoundsByValue()

/**
 * Inverse of the position formula: with trackSize 200 and thumbSize 18, k = 99/182 ≈ 0.544, so
 * position 92 gives round(50.04) + 0 = 50.
 */
public int getValueByThumb(int thumbPosition, int thumbSize) {
	double k = ((double) thumbValueRange) / ((double) (trackSize - thumbSize));
	return ((int) Math.round(k*thumbPosition)+min);
}

/**
 * Clamps the stepped value to [min, max - thumb]. At the ends a step therefore still fires an
 * event, with an unchanged value.
 */
protected void modifyVal(int val, int detail) {
	int t = value + val;
	if (t > max - thumb) {
		t = max - thumb;
	} else if (t < min) {
		t = min;
	}
	setThumbValue(t, detail);
	// setThumbValue has just stored t in value, so the thumb is repositioned from the new value
	// here.
	if (t == value) {
		setThumbBounds(getThumbBoundsByValue(t));
	}
} // modifyVal

private void setThumbValue(int value, int detail) {
	this.value = value;
	fireSelectionListener(detail);
}

/**
 * The same event is sent as both Selection and DefaultSelection; data carries the new value.
 */
private void fireSelectionListener(int detail) {
	Event event = new Event();
	event.widget = this;
	event.data = getSelection();
	event.display = getDisplay();
	event.type = SWT.Selection;
	event.detail = detail;

	notifyListeners(SWT.Selection, event);
	notifyListeners(SWT.DefaultSelection, event);
}

/**
 * One TypedListener is registered for both event types, so each change reaches widgetSelected and
 * then widgetDefaultSelected.
 */
public void addSelectionListener(SelectionListener listener) {
	checkWidget();
	if (listener == null) {
		SWT.error(SWT.ERROR_NULL_ARGUMENT);
	}
	TypedListener typedListener = new TypedListener(listener);
	addListener(SWT.Selection, typedListener);
	addListener(SWT.DefaultSelection, typedListener);
} // addSelectionListener

public void removeSelectionListener(SelectionListener listener) {
	checkWidget();
	if (listener == null) {
		SWT.error(SWT.ERROR_NULL_ARGUMENT);
	}
	removeListener(SWT.Selection, listener);
	removeListener(SWT.DefaultSelection, listener);
} // removeSelectionListener

public int getMinimum() {
	return min;
}

/**
 * Only values from 1 to max - 1 are accepted; others are ignored silently.
 */
public void setMinimum(int minimum) {
	if(minimum<=0 || minimum>=max) return;
	min = minimum;
	valuesRange = max - min;
	// The thumb is clamped before the value because the value's upper bound, max - thumb, depends
	// on it; thumbValueRange follows both.
	checkThumb();
	checkValue();
	thumbValueRange = valuesRange - thumb;
	if (allTrackRange != null) {
		range = allTrackRange;
		setThumbBounds(getThumbBoundsByValue(value));
	}
}

public int getMaximum() {
	return max;
}

/**
 * Only values above both 0 and min are accepted; the rest of the update matches setMinimum.
 */
public void setMaximum(int maximum) {
	if(maximum<=0 || maximum<=min) return;
	max = maximum;
	valuesRange = max - min;
	checkThumb();
	checkValue();
	thumbValueRange = valuesRange - thumb;
	if (allTrackRange != null) {
		range = allTrackRange;
		setThumbBounds(getThumbBoundsByValue(value));
	}
 }

/**
 * Shrinks the thumb to the whole value span when the span becomes smaller than it.
 */
private void checkThumb() {
	if(thumb > valuesRange)
		thumb = max-min;
}

/**
 * Keeps the value where the whole thumb fits: min <= value <= max - thumb.
 */
private void checkValue() {
	if (value < min) {
		value = min;
	} else if (value > max - thumb) {
		value = max - thumb;
	}
}

public int getSelection() {
	return value;
}

/**
 * Clamps the same way as checkValue. It fires no event itself, though the thumb placement can fire
 * one if it has to clamp.
 */
public void setSelection(int value) {
	if (value < min) {
		value = min;
	} else if (value > max - thumb) {
		value = max - thumb;
	}
	this.value = value;
	if (allTrackRange != null) {
		range = allTrackRange;
		setThumbBounds(getThumbBoundsByValue(value));
	}
}

public int getThumb() {
	return thumb;
}

/**
 * Non-positive sizes are ignored and larger ones are capped at max - min. Neither value nor thumb
 * geometry is updated here.
 */
public void setThumb(int thumb) {
	if(thumb <= 0) return;
	if(thumb > max-min)
		thumb = max - min;
	this.thumb = thumb;
	thumbValueRange = valuesRange -thumb;
}

public int getIncrement() {
	return increment;
}

public void setIncrement(int increment) {
	if(increment>0) this.increment = increment;
}

public int getPageIncrement() {
	return pageIncrement;
}

public void setPageIncrement(int pageIncrement) {
	if(pageIncrement>0) this.pageIncrement = pageIncrement;
}

/**
 * Pixel interval in scrollbar coordinates along the scrolling axis, from the start edge to the end
 * edge.
 */
public class Range {
	public int start;

	public int end;

	public Range(int start, int end) {
		this.start = start;
		this.end = end;
	}
}

/**
 * Mouse drag on thumb processor
 * */
private class ThumbMouseDragListener implements MouseListener,
		MouseMoveListener {
	/** old mouse location*/
	private Point oldMouse;
	/**
	 * Runs only while button 1 is held. The thumb follows the mouse, and the value is derived from
	 * its clamped position.
	 */
	public void mouseMove(MouseEvent e) {
		if ((e.stateMask & SWT.BUTTON1) != 0) {
			Point newLocation = cThumb.getLocation();
			if (isVertical) {
				// e is local to the thumb, which moves with the mouse, so the offset from the grab
				// point gives the step since the last event.
				int dy = e.y - oldMouse.y;
				newLocation.y += dy;
				if (newLocation.y < buttonSize) {
					newLocation.y = buttonSize;
				} else if (newLocation.y + cThumb.getSize().y > getSize().y
						- buttonSize) {
					newLocation.y = getSize().y - buttonSize
							- cThumb.getSize().y;
				}
				// Detail 1 marks a drag step; the thumb is moved after the value is stored.
				setThumbValue(getValueByThumb(newLocation.y - buttonSize,
						cThumb.getSize().y), 1/*SWT.DRAG*/);
			} else {
				int dx = e.x - oldMouse.x;
				newLocation.x += dx;
				if (newLocation.x < buttonSize) {
					newLocation.x = buttonSize;
				} else if (newLocation.x + cThumb.getSize().x > getSize().x
						- buttonSize) {
					newLocation.x = getSize().x - buttonSize
							- cThumb.getSize().x;
				}
				setThumbValue(getValueByThumb(newLocation.x - buttonSize,
						cThumb.getSize().x), 1/*SWT.DRAG*/);
			}
			setThumbBounds(new Rectangle(newLocation.x, newLocation.y,
					cThumb.getSize().x, cThumb.getSize().y));
		}
	}

	public void mouseDoubleClick(MouseEvent e) {
		//not using
	}

	/**
	 * Remembers the grab point inside the thumb for the deltas in mouseMove.
	 */
	public void mouseDown(MouseEvent e) {
		oldMouse = new Point(e.x, e.y);
	}

	/**
	 * Ends the drag with one more event whose detail is 0, so listeners can tell the drag has
	 * finished.
	 */
	public void mouseUp(MouseEvent e) {
		oldMouse = null;
		fireSelectionListener(0);// fire with no detail
	}
} // ThumbMouseDragListener

/**
 * Children are placed only by setBounds, so any layout is ignored.
 */
public final void setLayout(Layout layout) {

}

/**
 * When the caller gives no hint across the scrolling axis, the bar is exactly one arrow button
 * thick.
 */
public Point computeSize(int wHint, int hHint, boolean changed) {
	Point rslt = super.computeSize(wHint, hHint, changed);
	if(isVertical && wHint == SWT.DEFAULT)
		rslt.x = buttonSize;
	else if (!isVertical && hHint == SWT.DEFAULT)
		rslt.y = buttonSize;

	return rslt;
}

/**
 * Wheel input with Ctrl or Shift held, or while hidden, is ignored; only a vertical bar reacts.
 */
public void mouseWheel(MouseEvent e) {
	if(!isVisible()) return; 
	if ((e.stateMask & SWT.CTRL) == SWT.CTRL
			|| (e.stateMask & SWT.SHIFT) == SWT.SHIFT)
		return;
	if (isVertical) {
		// vertical
			Point newLocation = cThumb.getLocation();
			// Each wheel notch moves the thumb 3 pixels, upward for a positive count, clamped
			// between the arrow buttons like a drag.
			newLocation.y -= e.count * 3;
			if (newLocation.y < buttonSize) {
				newLocation.y = buttonSize;
			} else if (newLocation.y + cThumb.getSize().y > getSize().y
					- buttonSize) {
				newLocation.y = getSize().y - buttonSize
						- cThumb.getSize().y;
			}
			setThumbValue(getValueByThumb(newLocation.y - buttonSize,
					cThumb.getSize().y), 1/*SWT.DRAG*/);
			setThumbBounds(new Rectangle(newLocation.x, newLocation.y,
					cThumb.getSize().x, cThumb.getSize().y));
	}
} // mouseWheel
}
