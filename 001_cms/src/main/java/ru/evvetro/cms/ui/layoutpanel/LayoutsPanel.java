/*
 * Panel that lists slot layouts from a registry as selectable tiles and reports which one is
 * chosen. setModel clears the old tiles and fetches either live-view or playback layouts,
 * depending on the flag fixed at construction. It adds one LayoutSelectableItem per layout and
 * remembers each tile's SlotLayout in a map. The panel listens for Selection events from its
 * tiles, keeps only the newly selected tile selected, and forwards that tile's layout to the
 * single registered LayoutsPanelListener.
 */
package ru.evvetro.cms.ui.layoutpanel;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ru.evvetro.cms.core.data.SlotLayout;
import ru.evvetro.cms.core.exceptions.service.slotlayout.CanNotGetSlotLayoutException;
import ru.evvetro.cms.core.services.SlotLayoutRegistry;
import ru.evvetro.cms.design.LayoutPanelDesignSettings;

public class LayoutsPanel extends SelectableItemsPanel implements Listener {

  private static final Logger logger = LoggerFactory.getLogger(LayoutsPanel.class);

  private final boolean isLiveView;
  /**
   * Maps each tile to the layout it displays; handleEvent uses it to turn a selected tile back
   * into its SlotLayout.
   */
  private final Map<LayoutSelectableItem, SlotLayout> layoutItems = new HashMap<>();
  private LayoutsPanelListener listener;

  public LayoutsPanel(Composite parent, int style, final boolean isLiveView) {
    super(parent, style);
    this.isLiveView = isLiveView;
  }

  public void setModel(final SlotLayoutRegistry layoutRegistry) {
    clear();

    List<SlotLayout> layouts = null;
    try {
      if (isLiveView) {
        layouts = layoutRegistry.getAllForLiveview();
      } else {
        layouts = layoutRegistry.getAllForPlayback();
      }
    } catch (CanNotGetSlotLayoutException e) {
      // A failed fetch is only logged. layouts stays null, so the method returns with the panel
      // left empty after clear.
      logger.warn("Cannot get slot layouts", e); //$NON-NLS-1$
    }

    if (layouts == null) {
      return;
    }

    for (SlotLayout layout: layouts)
      addLayoutItem(layout);

    // The container is laid out once, after all tiles are added, rather than once per tile.
    getInnerItemsContainer().layout();
  }

  public void setListener(LayoutsPanelListener listener) {
    this.listener = listener;
  }

  /**
   * Matches by ID, so a different SlotLayout instance with the same ID still selects its tile. The
   * match is selected with notify false and the other tiles are deselected. An unknown ID changes
   * nothing.
   */
  public void setLayoutSelected(SlotLayout layout) {
    for (Map.Entry<LayoutSelectableItem, SlotLayout> entry : layoutItems.entrySet()) {
      if (entry.getValue().getID().equals(layout.getID())) {
        entry.getKey().setSelection(true, false);
        deselectItemsExceptOne(entry.getKey());
        break;
      }
    }
  }

  private void addLayoutItem(SlotLayout slotLayout) {
    // each item gets its own slot rectangles scaled to the inner rectangle size
    final Point itemSize = LayoutPanelDesignSettings.INNER_RECT_SIZE;
    final LayoutSelectableItem item = new LayoutSelectableItem(getInnerItemsContainer(), slotLayout.clone(itemSize.x, itemSize.y));
    item.setText(slotLayout.getName());
    add(item);
    layoutItems.put(item, slotLayout);
    item.addListener(SWT.Selection, this);
  }

  @Override
  public void handleEvent(Event event) {
    switch (event.type) {
      case SWT.Selection:
        if (event.item instanceof LayoutSelectableItem) {
          SelectableItem item = (SelectableItem) event.item;
          // Only a tile that has just become selected triggers the listener; deselection events
          // are ignored.
          if (item.getSelection()) {
            deselectItemsExceptOne(item);
            if (listener != null) {
              listener.layoutSelected(layoutItems.get(item));
            }
          }
        }
        break;
    }
  }

  @Override
  protected void clear() {
    // Removes this panel as listener from the old tiles before the base class clears them, so
    // stale tiles no longer deliver Selection events here.
    for (LayoutSelectableItem item: layoutItems.keySet()) {
      item.removeListener(SWT.Selection, this);
    }
    layoutItems.clear();
    super.clear();
  }

  @Override
  public void dispose() {
    for (LayoutSelectableItem item: layoutItems.keySet()) {
      item.removeListener(SWT.Selection, this);
    }
    layoutItems.clear();
    listener = null;
    super.dispose();
  }

}
