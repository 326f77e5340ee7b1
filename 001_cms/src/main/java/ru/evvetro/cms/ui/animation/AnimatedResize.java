/*
 * Animates a control toward a target size by moving it a fixed step each time a task registered
 * with the plug-in's task manager runs. resize sets the target and direction and adds the task
 * once. Each run moves both axes one step and clamps any axis that passes its target. The task
 * removes itself when both axes are reached or the control is disposed.
 */
package ru.evvetro.cms.ui.animation;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.RowData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

import ru.evvetro.cms.rcp.interfaces.Task;
import ru.evvetro.cms.ui.Activator;

public class AnimatedResize extends Task{
	
	private Point step;
	private Control ctrl;
	private boolean isInManager;
	private Point newSize;
	private Point finalSize;
	private boolean isWidthExpand;
	private boolean isHeightExpand;
	private Composite container;
	
	public AnimatedResize(Control ctrl, int stepW,int stepH, Composite container) {
		super(ctrl.getDisplay());
		this.ctrl = ctrl;
		isInManager = false;
		this.step = new Point( stepW,stepH);
		this.container = container;
	}
	
	public void resize(Point newSize){
		this.newSize = newSize;
		Point dflt = ctrl.computeSize(SWT.DEFAULT, SWT.DEFAULT);
		finalSize = new Point(newSize.x, newSize.y);
		// An SWT.DEFAULT axis is replaced by the control's preferred size. For example, a current
		// size of 100x50, target (200, SWT.DEFAULT) and preferred 80x40 give finalSize 200x40, so
		// the width grows and the height shrinks.
		finalSize.x = newSize.x == SWT.DEFAULT ? dflt.x : newSize.x;
		finalSize.y = newSize.y == SWT.DEFAULT ? dflt.y : newSize.y;

		isWidthExpand = finalSize.x > ctrl.getSize().x;
		isHeightExpand = finalSize.y > ctrl.getSize().y;

		// A second resize call only changes the target and direction; isInManager keeps the task
		// from being added twice.
		if (!isInManager){
			Activator.getTaskManager().addTask(this);
			isInManager = true;
		}

	}
	
	
	
	private void setSize(Point newSize){
		Object ld = ctrl.getLayoutData();
		if (ld == null){
			ctrl.setSize(newSize);
		}
		else{
			// RowData is applied by laying out the container again; GridData hints are set without
			// a layout call, and any other layout data type is left unchanged.
			if (ld instanceof RowData){
				((RowData) ld).width = newSize.x;
				((RowData) ld).height = newSize.y;	
				container.layout();
			}
			else if (ld instanceof GridData){
				((GridData) ld).widthHint = newSize.x;
				((GridData) ld).heightHint = newSize.y;
			}
			
		}
		
	}
	
	

	@Override
	public void run() {
		if (!ctrl.isDisposed()){
			resizeAction();
		}
		else{
			if (isInManager){
				Activator.getTaskManager().removeTask(this);
				isInManager = false;
			}
		}
	}
	
	
	private void resizeAction(){
		Point nextSize = ctrl.getSize();

		nextSize.x = isWidthExpand ? nextSize.x + step.x : nextSize.x - step.x;
		nextSize.y = isHeightExpand ? nextSize.y + step.y : nextSize.y - step.y;
		
		boolean isFinalWidth = isFinalWidth(nextSize.x);
		boolean isFinalHeight = isFinalHeight(nextSize.y);
		
		if (isFinalWidth && isFinalHeight){
			// The last step applies newSize as given, so an SWT.DEFAULT axis reaches the layout
			// data as SWT.DEFAULT rather than as the computed size.
			setSize(newSize);
			Activator.getTaskManager().removeTask(this);
			isInManager = false;
		}
		else{
			if (isFinalWidth) nextSize.x = finalSize.x;
			if (isFinalHeight) nextSize.y = finalSize.y;
			setSize(nextSize);
		}
	}
	
	
	private boolean isFinalHeight(int height) {
		if ((isHeightExpand && height >= finalSize.y) || (!isHeightExpand && height <= finalSize.y)){
			return true;
		}
		return false;
	}

	private boolean isFinalWidth(int width) {
		if ((isWidthExpand && width >= finalSize.x) || (!isWidthExpand && width <= finalSize.x)){
			return true;
		}
		return false;

	}

	
	@Override
	public boolean isActive() {
		return true;
	}

}
