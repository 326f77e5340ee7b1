/*
 * An SWT title bar holding two equal-width columns: a layouts panel and a presets panel. A layout
 * picked in the layouts panel comes back through layoutSelected and goes to the controller, while
 * the presets panel reports straight to the controller. dispose disposes the presets panel before
 * the composite itself.
 */
package ru.evvetro.cms.liveview.title;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

import ru.evvetro.cms.core.data.SlotLayout;
import ru.evvetro.cms.design.LayoutPanelDesignSettings;
import ru.evvetro.cms.liveview.Activator;
import ru.evvetro.cms.liveview.video.controllers.LiveViewController;
import ru.evvetro.cms.ui.layoutpanel.LayoutsPanel;
import ru.evvetro.cms.ui.layoutpanel.LayoutsPanelListener;
import ru.evvetro.cms.ui.layoutpanel.PresetsPanel;

public class LiveTitle extends Composite implements LayoutsPanelListener {
  private final LiveViewController liveViewController;
  private PresetsPanel panel;

  public LiveTitle(Composite parent, LiveViewController liveViewController) {
    super(parent, SWT.NONE);
    this.liveViewController = liveViewController;

    this.setBackground(LayoutPanelDesignSettings.PANEL_SEPARATOR_COLOR);

    // Two columns of equal width, with 2 units of spacing where the separator-coloured background
    // shows through.
    GridLayout layout = new GridLayout(2, true);

    layout.marginHeight = 0;
    layout.marginWidth = 0;
    layout.horizontalSpacing = 2;

    createLayoutsPanel(this);
    createPresetsPanel(this);

    this.setLayout(layout);
  }

  private void createLayoutsPanel(Composite parent) {
    // This local variable shadows the field, so only the presets panel is kept in panel.
    LayoutsPanel panel = new LayoutsPanel(parent, SWT.NONE, true);
    panel.setModel(Activator.getSlotLayoutRegistry());
    // Preselects the split screen's current layout so the panel matches what is shown.
    panel.setLayoutSelected(liveViewController.getSplitScreen().getSlotsLayout());
    panel.setListener(this);
    GridData data = new GridData(SWT.FILL, SWT.FILL, true, false);

    panel.setLayoutData(data);
  }

  private void createPresetsPanel(Composite parent) {
	    panel = new PresetsPanel(parent, SWT.NONE);
	    panel.setModel(Activator.getPresetRegistry(), Activator.getSlotLayoutRegistry());
	    panel.setListener(liveViewController);
	    GridData data = new GridData(SWT.FILL, SWT.FILL, true, false);

	    panel.setLayoutData(data);
	  }

  @Override
  public void layoutSelected(SlotLayout layout) {
    liveViewController.setSlotLayout(layout);
  }

  @Override
  public void dispose() {
	  // The check avoids disposing the presets panel a second time if it has already been
	  // disposed.
	  if (!panel.isDisposed()) {
		  panel.dispose();
	  }
    super.dispose();
  }
}
