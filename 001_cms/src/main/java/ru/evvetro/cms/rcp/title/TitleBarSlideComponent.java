/*
 * Presents the title bar as a sliding component whose stub sits at the bottom. initControl creates
 * the TitleBar and a window trim entry for it. Pinning adds that trim to the top of the shell's
 * TrimLayout and moves the stub into the title bar; unpinning reverses both steps and returns the
 * stub to the shell. On every shell resize the bar is resized to the shell's width.
 */
package ru.evvetro.cms.rcp.title;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.internal.WindowTrimProxy;
import org.eclipse.ui.internal.layout.IWindowTrim;
import org.eclipse.ui.internal.layout.TrimLayout;

import ru.evvetro.cms.design.DesignSettings;
import ru.evvetro.cms.ui.slide.presentations.SlideComponentPresentation;
import ru.evvetro.cms.ui.slide.presentations.StubPosition;
import ru.evvetro.cms.ui.slide.stub.Stub;

public class TitleBarSlideComponent extends SlideComponentPresentation {

	private IWindowTrim layoutData;
	private TitleBar titleBar;

	public TitleBarSlideComponent() {
		super(StubPosition.BOTTOM, 8);
	}

	@Override
	protected Control createStub(Shell shell) {
		Stub stub = new Stub(shell, false);
		stub.addMouseListener(new MouseAdapter() {
			public void mouseUp(MouseEvent e) {
				stubEvent();
			}
		});
		return stub;
	}

	@Override
	protected void initControl(Shell shell) {
		titleBar = new TitleBar(shell, this);
		setControl(titleBar);

		// The trim wraps the title bar under the id ru.evvetro.cms.title. It is created once and
		// then added and removed on each pin and unpin.
		layoutData = new WindowTrimProxy(getControl(), "ru.evvetro.cms.title",
				"%title", SWT.NONE, true);

		shell.addControlListener(new ControlAdapter() {
			// Recomputes the height for the shell's current width; it runs whether pinned or not.
			public void controlResized(ControlEvent e) {
				getControl().setSize(
						getControl().computeSize(getShell().getSize().x,
								SWT.DEFAULT));
			}
		});
	}

	/**
	 * Requires the shell's layout to be a TrimLayout, as unpinControl does.
	 */
	@Override
	protected boolean pinControl() {
		((TrimLayout) getShell().getLayout()).addTrim(SWT.TOP, layoutData);
		getControl().setLayoutData(layoutData);
		titleBar.setStub(getStub());
		getShell().layout();

		return false;
	};

	@Override
	protected void unpinControl() {
		getControl().setLayoutData(null);
		((TrimLayout) getShell().getLayout()).removeTrim(layoutData);
		getShell().layout();
		// The stub goes back to the shell because setStub reparented it into the title bar.
		getStub().setParent(getShell());
		getControl().setSize(
				getControl().computeSize(getShell().getSize().x, SWT.DEFAULT));
	}

	@Override
	protected int getSlideSpeed() {
		return DesignSettings.TITLE_SLIDE_SPEED;
	}

}
