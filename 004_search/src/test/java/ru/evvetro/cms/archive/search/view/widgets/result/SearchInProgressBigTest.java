package ru.evvetro.cms.archive.search.view.widgets.result;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.Test;

import ru.evvetro.cms.ui.resources.AnimationImage;

/** A finished search releases its waiting animation, whose frames are disposed when it is finalized. */
public class SearchInProgressBigTest {

	@Test
	public void aFinishedSearchKeepsNoFrameOfTheReleasedAnimation() {
		Shell shell = new Shell(Display.getDefault());
		final AnimationImage animation = new AnimationImage(shell.getDisplay(), getClass(),
				new String[] { "/icons/archive/wait/1.png", "/icons/archive/wait/2.png" }, true);
		// The test owns the animation and disposes it on release, so any later use of one of its
		// frames would touch a disposed image.
		SearchInProgressBig progress = new SearchInProgressBig(shell, SWT.NONE) {
			protected AnimationImage getAnimation() {
				return animation;
			}

			protected void releaseAnimation() {
				animation.dispose(); // as its finalizer does once it is dropped
			}
		};
		progress.doAnimation(true);
		progress.doAnimation(false);
		// Layout and size computation after the search has ended must not reach the released
		// frames.
		shell.layout(true, true);
		shell.computeSize(SWT.DEFAULT, SWT.DEFAULT, true);
		shell.dispose();
	}
}
