/*
 * Swaps a stack body's visible control for a wait-animation thumbnail and back. A counter makes
 * only the first start and the matching final stop act. Start saves the current top control,
 * registers the thumbnail's task with the task manager and shows the thumbnail; stop removes the
 * task and restores the saved control if the body still exists.
 */
package ru.evvetro.cms.ui.calendar.dropdown;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

import ru.evvetro.cms.design.DesignSettings;
import ru.evvetro.cms.ui.Activator;
import ru.evvetro.cms.ui.widgets.Thumbnail;

public class SWTCalendarAnimation {

    protected final Composite stackBody;
    protected final StackLayout stackLayout;
    protected final Thumbnail thumbnail;
    protected Control lastTopControl;
    /**
     * Outstanding starts minus stops; it can drop below zero when a stop precedes its start.
     */
    protected int count = 0;

    public SWTCalendarAnimation(Composite stackBody, StackLayout stackLayout) {
        this.stackBody = stackBody;
        this.stackLayout = stackLayout;
        this.thumbnail = new Thumbnail(stackBody, SWT.NONE);
    }

    /**
     * Synchronized so concurrent callers see one counter; going 0 to 1 shows the thumbnail, while
     * 1 to 2 does nothing.
     */
    public final synchronized void startAnimation() {
        count += 1;
        if (count == 1) {
            doOnStart();
        }
    }

    protected void doOnStart() {
        thumbnail.setBackground(stackBody.getDisplay().getSystemColor(SWT.COLOR_WHITE));
        thumbnail.setImageOutPolicy(Thumbnail.ImageOutPolicy.CENTER);
        thumbnail.setAnimationImage(DesignSettings.getWaitAnimation());
        Activator.getTaskManager().addTask(thumbnail.getTask());

        lastTopControl = stackLayout.topControl;
        stackLayout.topControl = thumbnail;
        stackBody.layout();
    }

    public final synchronized void stopAnimation() {
        count -= 1;
        if (count == 0) {
            doOnStop();
        }
    }

    /**
     * The task is removed even after disposal, but the layout and focus are restored only while
     * the body exists.
     */
    protected void doOnStop() {
        Activator.getTaskManager().removeTask(thumbnail.getTask());
        if (!stackBody.isDisposed()) {
            stackLayout.topControl = lastTopControl;
            stackBody.layout();
            stackLayout.topControl.setFocus();
        }
    }
}
