/*
 * Animates a widget's bounds between a collapsed and an expanded rectangle, moving the blend
 * factor t by 0.1 on each beforeDraw call while the effect is active. Call expand or collapse to
 * set the direction and the rectangles, then call start. Listeners are told when the motion
 * reaches either end.
 */
package ru.evvetro.cms.ui.opengl.effects;

import java.util.List;
import java.util.Vector;

import ru.evvetro.cms.ui.opengl.resources.GLRectangle;
import ru.evvetro.cms.ui.opengl.widgets.GLWidget;

public class ExpandContractEffect implements Effect {
	private GLRectangle collaped;
	private GLRectangle expanded;
	/**
	 * Blend factor: 0 gives the collapsed bounds and 1 the expanded ones. It stays within [0,1]
	 * and is not reset by expand, collapse or start.
	 */
	private double t = 0;
	private boolean isExpand = true;
	private boolean isActive = false;
	private List<ExpandContractListener> expandListeners = new Vector<ExpandContractListener>(1);
	
	public void expand(GLRectangle collaped, GLRectangle expanded){
		isExpand = true;
		this.collaped = collaped;
		this.expanded = expanded;
	}
	
	public void collapse(GLRectangle expanded, GLRectangle collaped){
		isExpand = false;
		this.collaped = collaped;
		this.expanded = expanded;
	}
	
	// interpolates the bounds between the collapsed and expanded rectangles by t
	private void setRect(GLWidget widget){
		widget.setBounds((int)(collaped.x * (1d - t) + expanded.x * t),
				(int)(collaped.y * (1d - t) + expanded.y * t),
				(int)(collaped.width * (1d - t) + expanded.width * t), 
				(int)(collaped.height * (1d - t) + expanded.height * t) 
				);
	}
	
	@Override
	public void beforeDraw(GLWidget widget) {
		if (!isActive) return;
		if (isExpand){
			t += 0.1;
			// Starting from 0, t passes 1 on the eleventh call. That call stops the effect and
			// reports the bounds set on the previous frame, without calling setRect.
			if (t > 1d){
				t = 1;
				isActive  = false;
				for (ExpandContractListener expand : expandListeners) {
					expand.expanded(widget, widget.getBounds());
				}
				return;
			}
		} else {
			t -= 0.1;
			if (t < 0d){
				t = 0;
				// On contraction the bounds snap exactly to the collapsed rectangle before
				// listeners are told.
				if (isActive) widget.setBounds(collaped);
				for (ExpandContractListener expand : expandListeners) {
					expand.contract(widget, widget.getBounds());
				}
				isActive = false;
				return;
			}
		}
		setRect(widget);
	}

	@Override
	public void afterDraw(GLWidget widget) {
	}

	@Override
	public void stop() {
		isActive = false;
	}

	@Override
	public void start() {
		isActive = true;
	}

	@Override
	public boolean timerEvent() {
		return isActive;
	}
	
	public void addExpandListener(ExpandContractListener listener){
		expandListeners.add(listener);
	}
	
	public void removeExpandListener(ExpandContractListener listener){
		expandListeners.remove(listener);
	}
	
	public void removeAllExpandListeners(){
		expandListeners.clear();
	}

}
