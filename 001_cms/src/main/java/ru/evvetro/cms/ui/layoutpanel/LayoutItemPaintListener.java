/*
 * Paints every slot rectangle of a layout as a filled block in one color on the control it is
 * attached to. Rectangle fields are cast to int, which truncates them. The GC's previous
 * background is restored after drawing so that later painting on the same GC is unaffected.
 */
package ru.evvetro.cms.ui.layoutpanel;

import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;

import ru.evvetro.cms.core.data.CMSRectangle;

public class LayoutItemPaintListener implements PaintListener {

  private final CMSRectangle[] layoutSlots;
  private final Color slotColor;

  public LayoutItemPaintListener(final CMSRectangle[] glRectangles, final Color slotColor) {
    this.layoutSlots = glRectangles;
    this.slotColor = slotColor;
  }

  @Override
  public void paintControl(PaintEvent e) {
    final GC gc = e.gc;
    Color oldColor = gc.getBackground();
    for (CMSRectangle rect : layoutSlots) {
      gc.setBackground(slotColor);
      gc.fillRectangle((int) rect.x, (int) rect.y, (int) rect.width, (int) rect.height);
    }
    gc.setBackground(oldColor);
  }

}
