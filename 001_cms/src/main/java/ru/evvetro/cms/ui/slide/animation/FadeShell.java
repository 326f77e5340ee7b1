/*
 * Fades a shell from opaque to transparent by a fixed alpha decrement on each task tick, then
 * hides it and restores full alpha. With steps=10, speed is 25, and the eleventh tick drops
 * opacity below zero.
 */
package ru.evvetro.cms.ui.slide.animation;

import org.eclipse.swt.widgets.Shell;

import ru.evvetro.cms.rcp.interfaces.Task;
import ru.evvetro.cms.ui.Activator;

public class FadeShell extends Task {
	private int opacity = 255;
	private final int speed;
	private final Shell shell;

	public FadeShell(Shell shell, int steps) {
		super(shell.getDisplay());
		this.shell = shell;
		this.speed = 255 / steps;
	}

	public void hide() {
		// Calling hide while a fade is running does not restart it.
		if (!Activator.getTaskManager().contains(this)) {
			opacity = 255;
			Activator.getTaskManager().addTask(this);
		}
	}

	public void run() {
		if (shell.isDisposed()) {
			Activator.getTaskManager().removeTask(this);
			return;
		}

		opacity -= speed;
		if (opacity <= 0) {
			opacity = 0;
			shell.setVisible(false);
			// Alpha is reset after hiding so the shell reappears opaque.
			shell.setAlpha(255);
			Activator.getTaskManager().removeTask(this);
			return;
		}
		shell.setAlpha(opacity);
	}

	@Override
	public boolean isActive() {
		return true;
	}

}
