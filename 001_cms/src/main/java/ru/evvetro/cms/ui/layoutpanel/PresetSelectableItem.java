/*
 * Tile for an existing preset. It shows a slot miniature colored by PresetItemPaintListener to
 * mark which slots hold preset items, a label below it, and a delete button that appears only
 * while the tile is hovered. Like NewPresetItem, it never reports itself as selected and fires
 * Selection and DefaultSelection events only when asked to notify. Hovering highlights the
 * background and the filled slots and moves the delete button into the top-right corner; leaving
 * resets both. Pressing the delete button makes the tile fire an SWT.Close event instead of a
 * selection.
 */
package ru.evvetro.cms.ui.layoutpanel;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Layout;

import ru.evvetro.cms.core.data.CMSRectangle;
import ru.evvetro.cms.core.data.persistence.Preset;
import ru.evvetro.cms.design.LayoutPanelDesignSettings;
import ru.evvetro.cms.ui.button.CButton;

public class PresetSelectableItem extends SelectableItem implements SelectionListener {

  private Composite innerRect;
  private CLabel label;
  private final CButton deleteButton;
  private PresetItemPaintListener paintListener;

  public PresetSelectableItem(Composite parent, final Preset preset, final CMSRectangle[] slots) {
    super(parent, SWT.NONE);
    GridLayout layout = new GridLayout(1, false);
    layout.horizontalSpacing = 0;
    layout.verticalSpacing = 2;
    super.setLayout(layout);
    createInnerRect(this, preset, slots);
    createLabel(this);
    addMouseListenerRecursively(this, this);
    deleteButton = new CButton(this, SWT.PUSH);
    deleteButton.setImages(LayoutPanelDesignSettings.getDeletePresetImage_Normal(), LayoutPanelDesignSettings.getDeletePresetImage_Hover(), LayoutPanelDesignSettings.getDeletePresetImage_Normal());
    final Point size = deleteButton.getImageSize();
    final GridData deleteGridData = new GridData(size.x, size.y);
    // exclude keeps the grid from placing the button, so its bounds are set by hand in the mouse
    // handlers.
    deleteGridData.exclude = true;
    deleteButton.setLayoutData(deleteGridData);
    // The button is parked at negative coordinates, hidden and disabled, until the pointer enters
    // the tile.
    deleteButton.setBounds(-size.x, -size.y, size.x, size.y);
    // moveAbove(null) puts the button on top of its siblings so it draws over the inner area and
    // the label.
    deleteButton.moveAbove(null);
    deleteButton.setVisible(false);
    deleteButton.setEnabled(false);
    deleteButton.addSelectionListener(this);
    addMouseTrackListenerRecursively(this, this);
    addDisposeListenerRecursively(this, this);
  }

  private void createInnerRect(Composite parent, final Preset preset, final CMSRectangle[] slots) {
    final Point size = LayoutPanelDesignSettings.INNER_RECT_SIZE;
    innerRect = new Composite(parent, SWT.NONE);
    final GridData gridData = new GridData(size.x, size.y);
    gridData.verticalAlignment = SWT.CENTER;
    gridData.horizontalAlignment = SWT.CENTER;
    innerRect.setLayoutData(gridData);
    paintListener = new PresetItemPaintListener(slots, preset.getPresetItems());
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
  protected void setSelection(boolean selection, boolean notify) {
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
    return false;
  }

  @Override
  public void mouseEnter(MouseEvent e) {
    setBackground(LayoutPanelDesignSettings.ITEM_SELECTED_COLOR);
    paintListener.setHover(true);
    final Rectangle rect = getClientArea();
    final Point size = deleteButton.getImageSize();
    // Example: a client area 100 pixels wide with a 16 by 16 image places the button at (84, 0),
    // flush with the top-right corner.
    deleteButton.setBounds(rect.width - size.x, 0, size.x, size.y);
    deleteButton.setEnabled(true);
    deleteButton.setVisible(true);
  }

  @Override
  public void mouseExit(MouseEvent e) {
    // An exit reported by the tile itself while the pointer is still strictly inside its client
    // area is ignored. This happens, for example, when the pointer moves onto a child such as the
    // delete button, and reacting would hide the button under the pointer. Exits reported by child
    // widgets always reset the hover state.
    if (e.widget instanceof PresetSelectableItem) {
      if (e.x > 0 && e.x < getClientArea().width && e.y > 0 && e.y < getClientArea().height) {
        return;
      }
    }
    setBackground(LayoutPanelDesignSettings.ITEM_NORMAL_COLOR);
    paintListener.setHover(false);
    deleteButton.setVisible(false);
    deleteButton.setEnabled(false);
    final Point size = deleteButton.getImageSize();
    deleteButton.setBounds(-size.x, -size.y, size.x, size.y);
  }

  @Override
  public void widgetSelected(SelectionEvent e) {
    // Only clicks on the delete button are turned into a Close event.
    if (e.widget.equals(deleteButton)) {
      final Event event = new Event();
      event.display = getDisplay();
      event.widget = this;
      event.item = this;
      // event type listeners handle as a preset delete request
      notifyListeners(SWT.Close, event);
    }
  }

  @Override
  public void widgetDefaultSelected(SelectionEvent e) {}

  @Override
  public final void setLayout(Layout layout) {
    throw new RuntimeException("Cannot change layout for this type of item");
  }

  @Override
  public void dispose() {
    // Removes the listeners this tile added to its own children before the widget tree is
    // disposed.
    innerRect.removePaintListener(paintListener);
    if (deleteButton != null) {
      deleteButton.removeSelectionListener(this);
    }
    super.dispose();
  }

}
