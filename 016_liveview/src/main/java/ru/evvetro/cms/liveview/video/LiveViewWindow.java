/*
 * Opens a separate top-level shell with an extra split screen taken from LiveViewContext and a
 * slide-in title bar along the top. The constructor places the split screen in the centre of a
 * TrimLayout, opens the shell and then attaches the title presentation, whose control is a
 * LiveTitle bound to the same controller. The window lives only as long as its split screen: when
 * that is disposed, all slots are closed and the shell goes with it.
 */
package ru.evvetro.cms.liveview.video;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.internal.layout.TrimLayout;

import ru.evvetro.cms.liveview.context.LiveViewContext;
import ru.evvetro.cms.liveview.title.LiveTitle;
import ru.evvetro.cms.liveview.video.controllers.LiveViewController;
import ru.evvetro.cms.ui.slide.composite.CompositePosition;
import ru.evvetro.cms.ui.slide.composite.SlideCompositePresentation;

/**
 * Отдельное окно с дополнительным split screen
 *
 */
public class LiveViewWindow implements DisposeListener {
	
	private final Shell shell = new Shell(Display.getDefault(), 1328368);
	private LiveViewController controller;	
	private final TrimLayout defaultLayout = new TrimLayout();
	
	/**
	 * The inner presentation reads the controller field, so initSplitScreen must have set it
	 * before initialize is called.
	 */
	private final TitleBarComposite titleBarComposite;

	public LiveViewWindow() {
		shell.setLayout(defaultLayout);
		initSplitScreen();
		
		shell.open();
		
		titleBarComposite = new TitleBarComposite();
		titleBarComposite.initialize(shell,
				CompositePosition.Top, false, null, true);
		titleBarComposite.showPanel();
	}

	private void initSplitScreen() {
		Composite container = new Composite(shell, SWT.NONE);
		GridLayout gl = new GridLayout();
		// Zero spacing and margins let the split screen fill the container edge to edge.
		gl.verticalSpacing = 0;
		gl.horizontalSpacing = 0;
		gl.marginWidth = 0;
		gl.marginHeight = 0;
		container.setLayout(gl);
		container.setBackground(container.getDisplay().getSystemColor(SWT.COLOR_BLUE));

		controller = LiveViewContext.getInstance().addExtraSplitScreen(container);
		// The window's close path hangs on this listener rather than on the shell's own close.
		controller.getSplitScreen().addDisposeListener(this);
		
		// Grab and fill in both directions make the split screen take the container's whole area.
		GridData gd2 = new GridData(SWT.FILL, SWT.FILL, true, true);
		controller.getSplitScreen().setLayoutData(gd2);
		defaultLayout.setCenterControl(container);
	}
	
	@Override
	public void widgetDisposed(DisposeEvent e) {
		// Slots are released in the context first, so their channels are cleared before the
		// widgets vanish.
		controller.closeAllSlots();
		shell.dispose();
	}
	
	private class TitleBarComposite extends SlideCompositePresentation {
		@Override
		protected Control createControl(Composite parent) {			
			return new LiveTitle(parent, controller);
		}
	}
}
