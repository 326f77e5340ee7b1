/*
 * Builds the controls of one live video slot for a channel whose device offers PTZ: direction,
 * home, zoom and focus buttons bound to the channel's PTZ control, plus screenshot and audio
 * buttons. createControls checks the device type and synchronizes the device. Only while the
 * device is in the LiveView state does it fetch the control and pass its commands to createPTZ,
 * which maps each command name to a widget button. The panel and control are kept in fields that
 * the button helpers read, so those helpers work only after createControls has set them.
 */
package ru.evvetro.cms.liveview.controllers;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ru.evvetro.cms.core.data.ptzcommands.PTZCommand;
import ru.evvetro.cms.core.data.states.LiveView;
import ru.evvetro.cms.core.exceptions.DeviceException;
import ru.evvetro.cms.core.interfaces.device.Channel;
import ru.evvetro.cms.core.interfaces.device.Device;
import ru.evvetro.cms.core.interfaces.live.PTZControl;
import ru.evvetro.cms.core.interfaces.live.PTZProvider;
import ru.evvetro.cms.liveview.Activator;
import ru.evvetro.cms.splitscreen.slot.listeners.ShowAudioButtonListener;
import ru.evvetro.cms.splitscreen.slot.widgets.GLAudioToggleButton;
import ru.evvetro.cms.splitscreen.slot.widgets.GLButtonsBar;
import ru.evvetro.cms.splitscreen.slot.widgets.GLDoubleButton;
import ru.evvetro.cms.splitscreen.slot.widgets.GLPTZButtonListener;
import ru.evvetro.cms.splitscreen.slot.widgets.GLPTZWidget;
import ru.evvetro.cms.splitscreen.slot.widgets.GLPanel;
import ru.evvetro.cms.ui.opengl.widgets.GLButtonOneTexture;

public class PTZPanelController {
	private final static Logger logger = LoggerFactory
			.getLogger(PTZPanelController.class);

	private GLPTZWidget ptzWidget;
	private GLPanel ptzPanel;

	/**
	 * Wildcard-typed; the helpers cast it and each command to raw types so the listener
	 * constructor accepts the pair without matching type arguments.
	 */
	private PTZControl<?> control;

	/**
	 * Returns at once for a device that is not a PTZProvider, so such channels get no screenshot
	 * or audio buttons either. Once synchronize() returns, the device is freed on each path:
	 * directly when it is not in LiveView, otherwise in the finally block.
	 */
	public void createControls(final Channel channel, GLPanel panel,
			GLButtonsBar buttonsBar, final LiveChannelsToSlotsController controller) {
		Device device = channel.getDevice();
		try {
			if (!(device instanceof PTZProvider))
				return;
			if (!(device.synchronize() instanceof LiveView)) {
				device.free();
				return;
			}
			PTZProvider ptzProvider = (PTZProvider) device;
			try {
				// Set before getControl so createZoomButtons and createFocusButtons can reach the
				// panel; a null control skips all PTZ buttons, but the screenshot and audio
				// buttons are still added.
				this.ptzPanel = panel;
				control = ptzProvider.getControl(channel.getId());
				if (control != null)
					createPTZ(panel, control.getCommands());
				buttonsBar.createScreenShotButton().addSelectionListener(new SelectionAdapter() {
					@Override
					public void widgetSelected(SelectionEvent e) {
						controller.createScreenShot();
					}
				});
				
				final GLAudioToggleButton audioButton = buttonsBar.createAudioOffButton();
				audioButton.addShowListener(new ShowAudioButtonListener() {
					
					@Override
					public void showEvent() {
						// The toggle is selected while audio is off for this channel, so its state
						// is the inverse of isAudioOn and is refreshed each time the button is
						// shown.
						if (Activator.getAudioService().isAudioOn(channel)) {
							audioButton.setSelected(false);
						} else {
							audioButton.setSelected(true);
						}
					}
				});
				audioButton.addSelectionListener(new SelectionAdapter(){
					@Override
					public void widgetSelected(SelectionEvent e) {
						Activator.getAudioService().switchAudio();	
					}
				});
			} catch (DeviceException e2) {
				logger.error("While take ptz control", e2);
			} finally {
				device.free();
			}
		} catch (InterruptedException e) {
			logger.warn("While get control interrupt", e);
		}
	}

	/**
	 * Each direction and home button appears only when the device lists a command with exactly
	 * that name; zoom and focus are added as pairs.
	 */
	private void createPTZ(GLPanel panel, PTZCommand<?>[] commands) {
		ptzWidget = panel.addPtz();
		createButton(getCommand(commands, "PTZ_COMMON_UP"),
				GLPTZWidget.PTZButton.UP);
		createButton(getCommand(commands, "PTZ_COMMON_DOWN"),
				GLPTZWidget.PTZButton.DOWN);
		createButton(getCommand(commands, "PTZ_COMMON_LEFT"),
				GLPTZWidget.PTZButton.LEFT);
		createButton(getCommand(commands, "PTZ_COMMON_RIGHT"),
				GLPTZWidget.PTZButton.RIGHT);
		createButton(getCommand(commands, "PTZ_COMMON_LEFT_UP"),
				GLPTZWidget.PTZButton.UPLEFT);
		createButton(getCommand(commands, "PTZ_COMMON_RIGHT_UP"),
				GLPTZWidget.PTZButton.UPRIGHT);
		createButton(getCommand(commands, "PTZ_COMMON_LEFT_DOWN"),
				GLPTZWidget.PTZButton.DOWNLEFT);
		createButton(getCommand(commands, "PTZ_COMMON_RIGHT_DOWN"),
				GLPTZWidget.PTZButton.DOWNRIGHT);
		createButton(getCommand(commands, "PTZ_HOME"),
				GLPTZWidget.PTZButton.HOME);
		createZoomButtons(
				getCommand(commands, "PTZ_COMMON_ZOOM_IN"),
				getCommand(commands, "PTZ_COMMON_ZOOM_OUT"));
		createFocusButtons(
				getCommand(commands, "PTZ_COMMON_FOCUS_NEAR"),
				getCommand(commands, "PTZ_COMMON_FOCUS_FAR"));
	}

	/**
	 * Both commands are required; if either is missing, neither focus button is made. The first
	 * button of the pair sends near and the second sends far.
	 */
	private void createFocusButtons(PTZCommand<?> focusNear,
			PTZCommand<?> focusFar) {
		if (focusNear == null || focusFar == null)
			return;
		GLDoubleButton b = ptzPanel.createFocusButtons();
		new GLPTZButtonListener((PTZControl) control, (PTZCommand) focusNear,
				b.getFirst());
		new GLPTZButtonListener((PTZControl) control, (PTZCommand) focusFar,
				b.getSecond());
	}

	private void createZoomButtons(PTZCommand<?> zoomIn,
			PTZCommand<?> zoomOut) {
		if (zoomIn == null || zoomOut == null)
			return;
		GLDoubleButton b = ptzPanel.createZoomButtons();
		new GLPTZButtonListener((PTZControl) control, (PTZCommand) zoomIn,
				b.getFirst());
		new GLPTZButtonListener((PTZControl) control, (PTZCommand) zoomOut,
				b.getSecond());
	}

	private void createButton(PTZCommand<?> command, GLPTZWidget.PTZButton button) {
		if (command == null)
			return;
		GLButtonOneTexture b = ptzWidget.addButton(button);
		new GLPTZButtonListener((PTZControl) control, (PTZCommand) command, b);
	}

	/**
	 * Linear search returning the first command whose name equals the given one, or null, which
	 * the button creators above treat as no button.
	 */
	private PTZCommand<?> getCommand(PTZCommand<?>[] commands, String name) {
		for (PTZCommand<?> c : commands)
			if (c.getName().equals(name))
				return c;
		return null;
	}
}
