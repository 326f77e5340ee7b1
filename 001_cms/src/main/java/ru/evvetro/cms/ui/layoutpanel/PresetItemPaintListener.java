/*
 * Paints a preset's miniature by filling each layout slot rectangle. One color marks slots that
 * the preset has an item assigned to, and another marks empty slots. The constructor turns the
 * preset items into a flag array indexed by slot ID. setHover swaps the color used for filled
 * slots, and the change appears on the next paint.
 */
package ru.evvetro.cms.ui.layoutpanel;

import java.util.Arrays;
import java.util.Collection;

import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;

import ru.evvetro.cms.core.data.CMSRectangle;
import ru.evvetro.cms.core.data.persistence.PresetItem;
import ru.evvetro.cms.design.LayoutPanelDesignSettings;

public class PresetItemPaintListener implements PaintListener {

  private final CMSRectangle[] layoutSlots;
  private Color fullCellColor;
  private final Color emptyCellColor;
  private final boolean[] presetsInSlots;

  public PresetItemPaintListener(final CMSRectangle[] glRectangles, final Collection<PresetItem> presetItems) {
    this.layoutSlots = glRectangles;
    emptyCellColor = LayoutPanelDesignSettings.PRESET_EMPTY_CELL_COLOR;
    fullCellColor = LayoutPanelDesignSettings.PRESET_FULL_CELL_COLOR;
    presetsInSlots = new boolean[glRectangles.length];
    Arrays.fill(presetsInSlots, false);
    // Slot IDs serve directly as array indices, so each must lie between 0 and the slot count
    // minus 1, or an ArrayIndexOutOfBoundsException is thrown. A duplicate ID simply sets the same
    // flag again.
    for (PresetItem item: presetItems)
      presetsInSlots[item.getSlotId()] = true;
  }

  @Override
  public void paintControl(PaintEvent e) {
    final GC gc = e.gc;
    final Color oldColor = gc.getBackground();
    final int n = layoutSlots.length;
    for (int i = 0; i < n; i++) {
      if (presetsInSlots[i]) {
        gc.setBackground(fullCellColor);
      } else {
        gc.setBackground(emptyCellColor);
      }
      final CMSRectangle rect = layoutSlots[i];
      gc.fillRectangle((int) rect.x, (int) rect.y, (int) rect.width, (int) rect.height);
    }
    gc.setBackground(oldColor);
  }

  public void setHover(boolean hover) {
    if (hover) {
      fullCellColor = LayoutPanelDesignSettings.PRESET_FULL_HOVER_CELL_COLOR;
    } else {
      fullCellColor = LayoutPanelDesignSettings.PRESET_FULL_CELL_COLOR;
    }
  }

}
