/*
 * Lays out the live slot's controls and decides which of them may show. Each compose places the
 * toggle button and the signal-lost overlay and label, measures the free width, and picks a
 * SlotPadState from that width and the slot height. The PTZ panel and buttons bar share one fade
 * effect, and the toggle button has its own. The cursor callbacks stop or start these effects and
 * record hasCursor, which compose also reads. Selecting the toggle button recomposes the base
 * video compositor and then this one.
 */
package ru.evvetro.cms.liveview.slotstates;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import ru.evvetro.cms.splitscreen.design.SplitScreenDesignSettings;
import ru.evvetro.cms.splitscreen.slot.states.compositors.SlotCompositor;
import ru.evvetro.cms.splitscreen.slot.states.compositors.VideoStateCompositor;
import ru.evvetro.cms.splitscreen.slot.widgets.GLButtonsBar;
import ru.evvetro.cms.splitscreen.slot.widgets.GLPanel;
import ru.evvetro.cms.ui.opengl.effects.FadeEffect;
import ru.evvetro.cms.ui.opengl.resources.GLRectangle;
import ru.evvetro.cms.ui.opengl.widgets.GLLabel;

public class LiveVideoStateCompositor  implements SlotCompositor {
  private final LiveVideoState liveVideoState;
  private final VideoStateCompositor videoStateCompositor;

  /**
   * panelEffect is attached to both the PTZ panel and the buttons bar so they fade together;
   * panelButtonEffect affects only the toggle button.
   */
  private final FadeEffect panelButtonEffect = new FadeEffect();
  private final FadeEffect panelEffect = new FadeEffect();
  private final ShowPanelListener showPanelListener = new ShowPanelListener();

  /**
   * FULL until the first compose, so a cursorEnter before any layout shows both the panel and the
   * bar.
   */
  private SlotPadState padState = SlotPadState.FULL;
  private boolean hasCursor = false;

  public LiveVideoStateCompositor(LiveVideoState state, VideoStateCompositor videoStateCompositor) {
    this.liveVideoState = state;
    this.videoStateCompositor = videoStateCompositor;

    liveVideoState.getPtzPanel().addEffect(panelEffect);
    liveVideoState.getButtonsBar().addEffect(panelEffect);
    liveVideoState.getShowPanelBtn().addEffect(panelButtonEffect);
    liveVideoState.getShowPanelBtn().addSelectionListener(showPanelListener);
  }

  /**
   * Detaches the listener and the three effect attachments made in the constructor.
   */
  public void release() {
    liveVideoState.getShowPanelBtn().removeSelectionListener(showPanelListener);

    liveVideoState.getPtzPanel().removeEffect(panelEffect);
    liveVideoState.getButtonsBar().removeEffect(panelEffect);
    liveVideoState.getShowPanelBtn().removeEffect(panelButtonEffect);
  }

  @Override
  public void compose(GLRectangle slotBounds) {
    // The button's y is measured up from the slot's bottom: with a slot height of 480 and
    // SLOT_PANEL_BUTTON.y of 40, the top-left sits at y 440.
    liveVideoState.getShowPanelBtn().setBounds(SplitScreenDesignSettings.SLOT_PANEL_BUTTON.x,
      slotBounds.height - SplitScreenDesignSettings.SLOT_PANEL_BUTTON.y, SplitScreenDesignSettings.SLOT_PANEL_BUTTON.width, SplitScreenDesignSettings.SLOT_PANEL_BUTTON.height);

    liveVideoState.getSignalLost().setBounds(0.0, 0.0, slotBounds.width, slotBounds.height);

    GLLabel signalLostLabel = liveVideoState.getSignalLostLabel();
    // Centres the label using its current text size: slot width 640 and text width 200 give x =
    // 220.
    signalLostLabel.setLocation((slotBounds.width - signalLostLabel.getTextWidth()) / 2.0, (slotBounds.height - signalLostLabel.getTextHeight()) / 2.0);

    if (videoStateCompositor.isShowThumbnail()) {
      int dx = SplitScreenDesignSettings.SLOT_ZOOM.x;
      // The free width runs from the zoom offset to the thumbnail's left edge, less the panel
      // margin: thumbnail x 500, dx 30 and SLOT_PANEL.x 10 give 460.
      double freeSpaceWidth = liveVideoState.getThumbnail().getBounds().x - dx - SplitScreenDesignSettings.SLOT_PANEL.x;
      composePanel(freeSpaceWidth, slotBounds);
    } else {
      // Without a thumbnail, the width reserved for SLOT_TIME.x and a panel margin on both sides
      // is subtracted from the slot width.
      composePanel(slotBounds.width - SplitScreenDesignSettings.SLOT_TIME.x - 2.0 * SplitScreenDesignSettings.SLOT_PANEL.x, slotBounds);
    }
  }

  private void composePanel(double freeSpace, GLRectangle slotBounds) {
    GLPanel panel = liveVideoState.getPtzPanel();
    GLButtonsBar buttonsBar = liveVideoState.getButtonsBar();
    GLRectangle btnBounds = liveVideoState.getShowPanelBtn().getBounds();

    GLRectangle ptzSize = panel.getMinimalSize();
    GLRectangle buttonsSize = buttonsBar.getMinimalSize();

    // topPading is both the headroom required in the height checks and the PTZ panel's left
    // offset.
    int topPading = 20;

    // Reserves 8 units of width. Example: freeSpace 400, PTZ width 250 and bar width 120 give 392
    // ≥ 370, so both fit. A slot height of 300 leaves 280 ≥ a PTZ height of 200, so the state is
    // FULL.
    if (freeSpace - 2 * 4 >= ptzSize.width + buttonsSize.width) {
      // panel and buttons fit in width
      if (slotBounds.height - topPading >= ptzSize.height) {
        // panel fits in height
        padState = SlotPadState.FULL;
      } else {
        if (slotBounds.height - topPading >= buttonsSize.height) {
          // yes only button bar
          padState = SlotPadState.BUTTONS_ONLY;
        } else {
          padState = SlotPadState.NONE;
        }
      }
    } else {
      // Only the bar's width is tested here; if even that fails, nothing is shown.
      if (freeSpace - 2 * 4 >= buttonsSize.width) {
        // we can show only buttons bar
        if (slotBounds.height - topPading >= buttonsSize.height) {
          // yes only button bar
          padState = SlotPadState.BUTTONS_ONLY;
        } else {
          padState = SlotPadState.NONE;
        }
      } else {
        // nothing fits
        padState = SlotPadState.NONE;
      }
    }

    switch (padState) {
      case BUTTONS_ONLY:
        // The shared fade is detached from the hidden panel; the FULL branch attaches it again.
        panel.removeEffect(panelEffect);
        panel.hide();
        // The bar sits directly right of the toggle button, 5 units above the button's y.
        buttonsBar.setBoundsInSlot((int) (btnBounds.x + btnBounds.width), btnBounds.y + 5.0, buttonsSize.width);
        // A selected toggle means the panels are suppressed, so the bar stays hidden whatever the
        // cursor does.
        if (liveVideoState.getShowPanelBtn().isSelected()) {
          buttonsBar.hide();
        } else {
          // The bar reappears only while the cursor is inside the slot.
          if (hasCursor && !buttonsBar.isVisible()) {
            buttonsBar.show(true);
          }
        }
        if (hasCursor) {
          liveVideoState.getShowPanelBtn().show();
        }

        break;
      case NONE:
        liveVideoState.getShowPanelBtn().hide();
        panel.hide();
        buttonsBar.hide();
        break;
      default:
        //SlotPadState.FULL
        panel.setBoundsInSlot(topPading, slotBounds.height - topPading, ptzSize.width);
        panel.addEffect(panelEffect);

        // The bar starts 3 units after the panel and is vertically centred on it: height 300, PTZ
        // height 100, bar height 40 and padding 20 give y = 300 - 50 + 20 - 20 = 250.
        buttonsBar.setBoundsInSlot(topPading + (int) ptzSize.width + 3, slotBounds.height - ptzSize.height / 2.0 + buttonsSize.height / 2.0 - topPading, buttonsSize.width);

        if (liveVideoState.getShowPanelBtn().isSelected()) {
          panel.hide();
          buttonsBar.hide();
        } else {
          if (hasCursor) {
            if (!panel.isVisible()) {
              panel.show(true);
            }
            if (!buttonsBar.isVisible()) {
              buttonsBar.show(true);
            }
          }
        }

        if (hasCursor) {
          liveVideoState.getShowPanelBtn().show();
        }

        break;
    }
  }

  @Override
  public void cursorEnter() {
    // show show panel button
    if (!padState.equals(SlotPadState.NONE)) {
      if (!liveVideoState.getShowPanelBtn().isSelected()) {
        // Stopping the shared fade first keeps a fade that cursorExit started from acting on the
        // widgets shown here.
        panelEffect.stop();
        if (padState.equals(SlotPadState.BUTTONS_ONLY)) {
          //show only buttons
          liveVideoState.getButtonsBar().show(true);
        } else {
          //show buttons and pad
          liveVideoState.getButtonsBar().show(true);
          liveVideoState.getPtzPanel().show(true);
        }
      }
      panelButtonEffect.stop();
      liveVideoState.getShowPanelBtn().show(true);
    }
    hasCursor = true;
  }

  @Override
  public void cursorExit() {
    // hide show panel button
    if (!padState.equals(SlotPadState.NONE)) {
      if (!liveVideoState.getShowPanelBtn().isSelected()) {
        // The panels only fade when the toggle is unselected; when it is selected, compose already
        // keeps them hidden.
        panelEffect.start();
      }
      panelButtonEffect.start();
    }
    hasCursor = false;
  }

  private enum SlotPadState{
    FULL,
    BUTTONS_ONLY,
    NONE
  }

  private class ShowPanelListener extends SelectionAdapter {
    @Override
    public void widgetSelected(SelectionEvent e) {
      // Uses the slot composite's bounds. The base compositor runs first, then this one, which
      // reads the thumbnail bounds and the thumbnail flag.
      GLRectangle b = liveVideoState.getSlot().getComposite().getBounds();
      videoStateCompositor.compose(b);
      compose(b);
    }
  }
}
