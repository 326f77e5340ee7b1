/*
 * An SWT composite that holds a LayoutsPanel for choosing a slot layout and forwards each choice
 * to its PlaybackController. The chosen layout is kept in a static field shared by all LiveTitle
 * instances. The first title seeds it from its controller's split screen; later titles start from
 * the last selection and push it to their own controller.
 */
package ru.evvetro.cms.playback.title;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

import ru.evvetro.cms.core.data.SlotLayout;
import ru.evvetro.cms.design.LayoutPanelDesignSettings;
import ru.evvetro.cms.playback.Activator;
import ru.evvetro.cms.playback.controllers.PlaybackController;
import ru.evvetro.cms.ui.layoutpanel.LayoutsPanel;
import ru.evvetro.cms.ui.layoutpanel.LayoutsPanelListener;

public class LiveTitle extends Composite implements LayoutsPanelListener {
	
	/**
	 * Controller with layout manager info
	 */
	private final PlaybackController liveViewController;
	
	/**
	 * Layout of slots
	 */
	private static SlotLayout layout = null;
	
	public LiveTitle(Composite parent, PlaybackController livePlayerController) {
		super(parent, SWT.NONE);
		this.liveViewController = livePlayerController;

		this.setBackground(LayoutPanelDesignSettings.PANEL_SEPARATOR_COLOR);

		// One column with no margins; the layout is built here but assigned only after the panel
		// child exists.
		GridLayout mainGrid = new GridLayout(1, true);
		mainGrid.marginHeight = 0;
		mainGrid.marginWidth = 0;
		mainGrid.horizontalSpacing = 2;

		createLayoutsPanel(this);

		setLayout(mainGrid);
	}

	private void createLayoutsPanel(Composite parent) {

		LayoutsPanel lp = new LayoutsPanel(parent, SWT.NONE, true);
		lp.setModel(Activator.getSlotLayoutRegistry());
		// Because the field is static, only the first title ever created reads its controller's
		// layout; every later one, even for another controller, reuses the shared value.
		if (layout == null) { //first usage
			layout = liveViewController.getSplitScreen().getSlotsLayout();
		}	
		lp.setLayoutSelected(layout);		
		// Pushed even when just read from this controller, so a new title's controller always
		// matches the shared layout.
		liveViewController.setSlotLayout(layout);
		
		lp.setListener(this);

		GridData gd = new GridData(SWT.FILL, SWT.FILL, true, false);
		lp.setLayoutData(gd);
	}

	@Override
	public void layoutSelected(SlotLayout sl) {
		// Stored statically so titles created later open with this selection.
		layout = sl;
		liveViewController.setSlotLayout(sl);				
	}	
}
