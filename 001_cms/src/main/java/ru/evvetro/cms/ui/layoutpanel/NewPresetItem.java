/*
 * Tile that acts as a new-preset button. A fixed-size inner area, which the item paints itself as
 * its own PaintListener, shows a dashed frame and a centered plus-shaped cross above a label. The
 * tile never reports itself as selected. setSelection stores nothing and only fires Selection and
 * DefaultSelection events carrying the tile when asked to notify, so every activation reaches
 * listeners as a fresh selection. Mouse enter and exit switch the background between the hover and
 * normal colors.
 */
package ru.evvetro.cms.ui.layoutpanel;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;

import ru.evvetro.cms.design.LayoutPanelDesignSettings;

public class NewPresetItem extends SelectableItem implements PaintListener {

  private static final int BORDER_WIDTH = 1;

  private Composite innerRect;
  private CLabel label;

  public NewPresetItem(Composite parent) {
    super(parent, SWT.NONE);
    setBackground(LayoutPanelDesignSettings.NEW_PRESET_NORMAL_COLOR);
    // by default GridLayout is used
    GridLayout layout = new GridLayout(1, false);
    layout.horizontalSpacing = 0;
    layout.verticalSpacing = 2;
    super.setLayout(layout);
    createInnerRect(this);
    createLabel(this);
    addMouseListenerRecursively(this, this);
    addMouseTrackListenerRecursively(this, this);
    addDisposeListenerRecursively(this, this);
  }

  private void createInnerRect(Composite parent) {
    final Point size = LayoutPanelDesignSettings.INNER_RECT_SIZE;
    innerRect = new Composite(parent, SWT.NONE);
    final GridData gridData = new GridData(size.x, size.y);
    gridData.verticalAlignment = SWT.CENTER;
    gridData.horizontalAlignment = SWT.CENTER;
    innerRect.setLayoutData(gridData);
    innerRect.addPaintListener(this);
  }

  private void createLabel(Composite parent) {
    label = new CLabel(parent, SWT.CENTER);
    final GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, false);
    label.setMargins(0, 0, 0, 0);
    label.setLayoutData(gridData);
    label.setForeground(LayoutPanelDesignSettings.NEW_PRESET_FONT_COLOR);
  }

  public void setText(String text) {
    label.setText(text);
  }

  @Override
  protected void setSelection(boolean selection, boolean notify) {
    // The selection argument is ignored, and with notify false the call does nothing at all.
    if (notify) {
      Event event = new Event();
      event.display = getDisplay();
      event.item = this;
      notifyListeners(SWT.Selection, event);
      notifyListeners(SWT.DefaultSelection, event);
    }
  }

  @Override
  public boolean getSelection() {
    // Always false, so the tile never appears selected to any code that queries it.
    return false;
  }

  @Override
  public void mouseEnter(MouseEvent e) {
    setBackground(LayoutPanelDesignSettings.NEW_PRESET_HOVER_COLOR);
  }

  @Override
  public void mouseExit(MouseEvent e) {
    setBackground(LayoutPanelDesignSettings.NEW_PRESET_NORMAL_COLOR);
  }

  @Override
  public void paintControl(PaintEvent e) {
    // Only a Composite source offers a client area to frame; paint events from other widget types
    // are skipped.
    if (!(e.widget instanceof Composite)) {
      return;
    }
    Rectangle rect = ((Composite) e.widget).getClientArea();
    // Skips painting when the area is too short for a frame: with BORDER_WIDTH 1, any height below
    // 2 draws nothing.
    if (rect.height < BORDER_WIDTH + 1) {
      return;
    }
    final GC gc = e.gc;
    final int oldLineStyle = gc.getLineStyle();
    final int oldLineWidth = gc.getLineWidth();
    final Color oldColor = gc.getForeground();

    // rectangle frame
    gc.setLineStyle(SWT.LINE_DASH);
    gc.setLineWidth(BORDER_WIDTH);
    gc.setForeground(LayoutPanelDesignSettings.NEW_PRESET_CROSS_COLOR);
    // With BORDER_WIDTH 1 the offset BORDER_WIDTH - 1 is 0. The top line therefore lies on rect.y
    // and the bottom line on rect.y + height - 1, the last visible row. The side lines follow the
    // same rule horizontally.
    gc.drawLine(rect.x, rect.y + BORDER_WIDTH - 1, rect.x + rect.width, rect.y + BORDER_WIDTH - 1);
    gc.drawLine(rect.x, rect.y + rect.height - (BORDER_WIDTH - 1) - 1, rect.x + rect.width, rect.y + rect.height - (BORDER_WIDTH - 1) - 1);
    gc.drawLine(rect.x + BORDER_WIDTH - 1, rect.y, rect.x + BORDER_WIDTH - 1, rect.y + rect.height);
    gc.drawLine(rect.x + rect.width - (BORDER_WIDTH - 1) - 1, rect.y, rect.x + rect.width - (BORDER_WIDTH - 1) - 1, rect.y + rect.height);

    // cross
    gc.setLineStyle(SWT.LINE_SOLID);
    gc.setLineWidth(BORDER_WIDTH * 2);
    // Each cross arm spans a third of the shorter side, rounded up to an even number so both
    // halves are equal. Example: a 45 by 45 area gives 15, bumped to 16, so each line runs 8
    // pixels either side of the center (22, 22) relative to the client-area origin.
    int crossSize = Math.min(rect.width, rect.height) / 3;
    if (crossSize % 2 != 0) {
      crossSize ++;
    }
    gc.drawLine(rect.x + rect.width / 2 - crossSize / 2, rect.y + rect.height / 2, rect.x + rect.width / 2 + crossSize / 2, rect.y + rect.height / 2);
    gc.drawLine(rect.x + rect.width / 2, rect.y + rect.height / 2 - crossSize / 2, rect.x + rect.width / 2, rect.y + rect.height / 2 + crossSize / 2);

    // Restores the GC's line style, width and color so that later painting on this control is
    // unaffected.
    gc.setLineStyle(oldLineStyle);
    gc.setLineWidth(oldLineWidth);
    gc.setForeground(oldColor);
  }

  @Override
  public void dispose() {
    // The item registered itself as paint listener on the inner area, so it detaches before
    // disposal.
    innerRect.removePaintListener(this);
    super.dispose();
  }

}
