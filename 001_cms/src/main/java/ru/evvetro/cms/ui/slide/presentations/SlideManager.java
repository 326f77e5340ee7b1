/*
 * Coordinates every registered slide presentation of one shell. At construction it subscribes to
 * each presentation and pins it, then installs display-wide mouse filters. Mouse moves let each
 * presentation show or hide its stub by cursor position. The presentation last reported as
 * expanded is remembered, and a click outside it collapses it.
 */
package ru.evvetro.cms.ui.slide.presentations;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;

import ru.evvetro.cms.ui.slide.presentations.registry.SlideComponentDescriptor;
import ru.evvetro.cms.ui.slide.presentations.registry.SlideComponentRegistry;

public class SlideManager implements SlideStateListener {
	private final SlideComponentRegistry slideComponentRegistry;
	/**
	 * Last presentation that reported expansion; null when none is waiting to be collapsed.
	 */
	private SlidePresentation presentation;

	public SlideManager(final Shell shell) {
		slideComponentRegistry = new SlideComponentRegistry(shell);
		for (SlideComponentDescriptor descriptor : slideComponentRegistry
				.getDecriptors()) {
			descriptor.getPresentation().addStateListener(this);
			descriptor.getPresentation().pin();
		}

		// A display filter receives moves over any widget, not only over the shell itself.
		shell.getDisplay().addFilter(SWT.MouseMove, new Listener() {

			@Override
			public void handleEvent(Event event) {

				if (slideComponentRegistry.getDecriptors().isEmpty()) {
					return;
				}

				Point cursor = Display.getCurrent().getCursorLocation();

				for (SlideComponentDescriptor descriptor : slideComponentRegistry
						.getDecriptors()) {
					descriptor.getPresentation().checkStubArea(cursor);
				}

			}
		});

		shell.getDisplay().addFilter(SWT.MouseDown, new Listener() {

			@Override
			public void handleEvent(Event event) {
				Point m = Display.getCurrent().getCursorLocation();

				if (presentation == null)
					return;

				// A click outside both the control and the stub collapses the presentation and
				// forgets it, so further clicks do nothing until another presentation expands.
				if (!presentation.hasCursor(m.x, m.y)) {
					presentation.collapse();
					presentation = null;
				}

			}
		});
	}

	@Override
	public void expanded(SlidePresentation source) {
		presentation = source;
	}

}
