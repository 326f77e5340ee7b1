/*
 * Callback that receives the SlotLayout selected in a LayoutsPanel.
 */
package ru.evvetro.cms.ui.layoutpanel;

import ru.evvetro.cms.core.data.SlotLayout;

public interface LayoutsPanelListener {

  public void layoutSelected(SlotLayout layout);

}
