/*
 * Selectable tile that shows a miniature of a slot layout above a text label. The constructor
 * stacks a fixed-size inner composite over a centered CLabel in a one-column grid.
 * LayoutItemPaintListener paints the given slot rectangles into that inner composite. The item
 * then registers itself as mouse and dispose listener through the inherited recursive helpers, so
 * clicks on the child widgets also reach its handling.
 */
package ru.evvetro.cms.ui.layoutpanel;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Layout;

import ru.evvetro.cms.core.data.CMSRectangle;
import ru.evvetro.cms.design.LayoutPanelDesignSettings;

public class LayoutSelectableItem extends SelectableItem {

  private Composite innerRect;
  private CLabel label;
  private LayoutItemPaintListener paintListener;

  public LayoutSelectableItem(Composite parent, final CMSRectangle[] slots) {
    super(parent, SWT.NONE);
    // by default GridLayout is used
    GridLayout layout = new GridLayout(1, false);
    layout.horizontalSpacing = 0;
    layout.verticalSpacing = 2;
    // Goes through the superclass directly because this class's own setLayout override always
    // throws.
    super.setLayout(layout);
    createInnerRect(this, slots);
    createLabel(this);
    addMouseListenerRecursively(this, this);
    addDisposeListenerRecursively(this, this);
  }

  private void createInnerRect(Composite parent, final CMSRectangle[] slots) {
    final Point size = LayoutPanelDesignSettings.INNER_RECT_SIZE;
    innerRect = new Composite(parent, SWT.NONE);
    final GridData gridData = new GridData(size.x, size.y);
    gridData.verticalAlignment = SWT.CENTER;
    gridData.horizontalAlignment = SWT.CENTER;
    innerRect.setLayoutData(gridData);
    paintListener = new LayoutItemPaintListener(slots, LayoutPanelDesignSettings.LAYOUT_CELL_COLOR);
    innerRect.addPaintListener(paintListener);
  }

  private void createLabel(Composite parent) {
    label = new CLabel(parent, SWT.CENTER);
    final GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, false);
    label.setMargins(0, 0, 0, 0);
    label.setLayoutData(gridData);
    label.setForeground(LayoutPanelDesignSettings.FONT_COLOR);
  }

  public void setText(String text) {
    label.setText(text);
  }

  @Override
  public void mouseDown(MouseEvent e) {
    // A click on a tile that is already selected is dropped here. Only an unselected tile passes
    // the event on to the superclass handling, so clicking again cannot toggle the selection.
    if (getSelection()) {
      return;
    }
    super.mouseDown(e);
  }

  @Override
  public final void setLayout(Layout layout) {
    // The one-column grid set in the constructor is fixed, so any outside attempt to replace it
    // fails at runtime.
    throw new RuntimeException("Cannot change layout for this type of item");
  }

  @Override
  public void dispose() {
    // Detaches the paint listener from the inner composite before the widget tree is disposed.
    innerRect.removePaintListener(paintListener);
    super.dispose();
  }

}
