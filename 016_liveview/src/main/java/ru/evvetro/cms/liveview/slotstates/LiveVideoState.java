/*
 * Adds live-view controls to a video slot: a PTZ panel, a buttons bar, a toggle button for that
 * panel, and a dimming overlay with a label for lost signal. apply builds these widgets on the
 * slot's composite and attaches a LiveVideoStateCompositor, which positions them and shows or
 * hides them. release disposes the widgets. The getters give the compositor access to them.
 */
package ru.evvetro.cms.liveview.slotstates;

import ru.evvetro.cms.splitscreen.resourcemap.ResourceMap;
import ru.evvetro.cms.splitscreen.slot.states.VideoState;
import ru.evvetro.cms.splitscreen.slot.widgets.GLButtonsBar;
import ru.evvetro.cms.splitscreen.slot.widgets.GLPanel;
import ru.evvetro.cms.splitscreen.slot.widgets.GLSlotToggleButton;
import ru.evvetro.cms.ui.opengl.resources.GLColor;
import ru.evvetro.cms.ui.opengl.widgets.GLComposite;
import ru.evvetro.cms.ui.opengl.widgets.GLLabel;
import ru.evvetro.cms.ui.opengl.widgets.GLWidget;

public class LiveVideoState extends VideoState {
	private GLWidget signalLost;
	private GLLabel signalLostLabel;
	private GLPanel ptzPanel;
	private GLButtonsBar buttonsBar;
	private GLSlotToggleButton showPanelBtn;
	
	@Override
	public void apply(){
		super.apply();
		createControls();
		// The compositor is built after createControls because its constructor attaches effects
		// and a listener to these widgets, and would find null fields before that.
		LiveVideoStateCompositor compositor = new LiveVideoStateCompositor(this, videoStateCompositor);
		addCompositor(compositor);
		// Every control starts hidden; the compositor's layout and cursor handling decide when
		// each one appears.
		ptzPanel.hide();
		buttonsBar.hide();
		showPanelBtn.hide();
		signalLostLabel.hide();
		signalLost.hide();
	}
	
	/**
	 * The label's text width decides where it is centred, so the label is only re-centred on the
	 * compositor's next compose.
	 */
	public void setSignalLost(String text){
		signalLost.show();
		signalLostLabel.show();
		signalLostLabel.setText(text);
	}
	
	public void setHasSignal(){
		signalLost.hide();
		signalLostLabel.hide();	
	}
	
	private void createControls(){
		GLComposite parent = slot.getComposite();

		ptzPanel = new GLPanel(parent, slot.getSplitScreen().getMainTexture());
		
		buttonsBar = new GLButtonsBar(parent, slot.getSplitScreen().getMainTexture());
				
		showPanelBtn = new GLSlotToggleButton(parent, slot.getSplitScreen().getMainTexture());
		showPanelBtn.setFront(ResourceMap.SHOW_PANEL, ResourceMap.SHOW_PANEL_OVER, ResourceMap.PANEL_BUTTON);
		showPanelBtn.setToggled(ResourceMap.HIDE_PANEL, ResourceMap.HIDE_PANEL_OVER);
		showPanelBtn.setBack(ResourceMap.BUTTON_BACK, ResourceMap.BUTTON_BACK_OVER);
		
		signalLost = new GLWidget(parent);
		// Black at 0.2 alpha dims the slot while the video stays visible beneath it.
		signalLost.setBackground(new GLColor(0.0, 0.0, 0.0, 0.2));
		
		signalLostLabel = new GLLabel(parent);
		signalLostLabel.setFontManager(slot.getSplitScreen().getStateFont());
	}
	
	@Override
	public void release(){
		// The base state is released before the widgets this class created are disposed; none of
		// them may be used afterwards.
		super.release();
		showPanelBtn.dispose();
		signalLost.dispose();
		signalLostLabel.dispose();
		ptzPanel.dispose();
		buttonsBar.dispose();
	}
	
	// getters 
	public GLPanel getPtzPanel() {
	  return ptzPanel;
	}

	public GLButtonsBar getButtonsBar() {
	  return buttonsBar;
	}

	public GLSlotToggleButton getShowPanelBtn() {
	  return showPanelBtn;
	}

	public GLWidget getSignalLost() {
	  return signalLost;
	}

	public GLLabel getSignalLostLabel() {
	  return signalLostLabel;
	}
}
