/*
 * Slides a control toward a shown or a hidden point by a fixed number of pixels per axis on each
 * run of the shared task manager. setControl and setParams must come before show or hide, because
 * setFinalPosition reads the control's current location and the target point. The isInManager flag
 * keeps the task registered at most once. It clears when the target is reached or stop is called.
 * The control is made invisible only when a hide finishes.
 */
package ru.evvetro.cms.ui.slide.animation;

import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;

import ru.evvetro.cms.rcp.interfaces.Task;
import ru.evvetro.cms.ui.Activator;

public class AnimatedLocation extends Task {
	private final int speed;
	private Control control;
	private final Point step = new Point(0, 0);
	private Point finalPosition;
	private Point hidden;
	private Point shown;
	/**
	 * True while this task is registered with the task manager; show and hide check it before
	 * calling addTask.
	 */
	private boolean isInManager;
	private boolean isShow;

	public AnimatedLocation(Display display, int speed) {
		super(display);
		this.speed = speed;
		isInManager = false;
	}

	public void setParams(Point hidden, Point shown) {
		this.shown = shown;
		this.hidden = hidden;
	}

	public void show() {
		setFinalPosition(shown);
		isShow = true;
		if (!isInManager) {
			Activator.getTaskManager().addTask(this);
			isInManager = true;
		}
	}

	/**
	 * Picks a signed step per axis from where the control is now. For example, at (0,100) with
	 * target (200,100) and speed 20, step becomes (20,0).
	 */
	private void setFinalPosition(Point finalPosition) {
		this.finalPosition = finalPosition;
		step.x = (control.getLocation().x < finalPosition.x) ? speed
				: (-speed);
		step.y = (control.getLocation().y < finalPosition.y) ? speed
				: (-speed);
		// An axis already at the target gets a zero step so it does not move.
		if (finalPosition.y == control.getLocation().y) {
			step.y = 0;
		}
		if (finalPosition.x == control.getLocation().x) {
			step.x = 0;
		}
	}

	public void hide() {
		setFinalPosition(hidden);
		isShow = false;

		if (!isInManager) {
			Activator.getTaskManager().addTask(this);
			isInManager = true;
		}
	}

	public void run() {
		// A disposed control ends the animation instead of being moved.
		if (!control.isDisposed()) {
			nextLocation();
		} else {
			stop();
		}
	}

	/**
	 * Advances one step and clamps overshoot. With x=190, step +20 and target 200, next.x becomes
	 * 210 and is clamped to 200.
	 */
	private void nextLocation() {
		Point next = control.getLocation();
		next.x = next.x + step.x;
		next.y = next.y + step.y;
		if (step.x > 0) {
			if (next.x > finalPosition.x) {
				next.x = finalPosition.x;
			}
		} else {
			if (next.x < finalPosition.x) {
				next.x = finalPosition.x;
			}
		}
		if (step.y > 0) {
			if (next.y > finalPosition.y) {
				next.y = finalPosition.y;
			}
		} else {
			if (next.y < finalPosition.y) {
				next.y = finalPosition.y;
			}
		}
		control.setLocation(next);
		// Reaching the exact target unregisters the task, so later show or hide calls can register
		// it again.
		if ((next.equals(finalPosition))) {
			Activator.getTaskManager().removeTask(this);
			isInManager = false;
			if (!isShow) {
				control.setVisible(false);
			}
		}
	}

	public void stop() {
		if (isInManager) {
			Activator.getTaskManager().removeTask(this);
			isInManager = false;
		}
	}

	@Override
	public boolean isActive() {
		return true;
	}

	public void setControl(Control control) {
		this.control = control;
	}

}
