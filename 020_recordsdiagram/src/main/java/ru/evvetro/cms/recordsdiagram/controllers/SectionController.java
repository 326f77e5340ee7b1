/*
 * Keeps one diagram section's device icon in step with the device's state, busy flag and ping
 * results. The constructor sets the starting icon. State changes, busy and free notices, and ping
 * results are queued to the display thread with asyncExec before the icon changes. At most one
 * animation subscription is held at a time: each apply step first drops any busy or pinging
 * subscription through doBefore, and the two flags record which one must be removed. dispose must
 * be called when the section is dropped so the shared animations stop calling back.
 */
package ru.evvetro.cms.recordsdiagram.controllers;

import org.eclipse.swt.graphics.Image;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ru.evvetro.cms.core.data.states.Connected;
import ru.evvetro.cms.core.data.states.DeviceState;
import ru.evvetro.cms.core.data.states.Disconnected;
import ru.evvetro.cms.core.data.states.ErrorState;
import ru.evvetro.cms.core.interfaces.device.Device;
import ru.evvetro.cms.core.interfaces.device.StateObserver;
import ru.evvetro.cms.core.interfaces.device.StateProvider;
import ru.evvetro.cms.design.DevicesTreeDesignSettings;
import ru.evvetro.cms.design.DiagramDesignSettings;
import ru.evvetro.cms.recordsdiagram.controllers.task.Ping;
import ru.evvetro.cms.recordsdiagram.controllers.task.PingClient;
import ru.evvetro.cms.ui.resources.AnimationImage;
import ru.evvetro.cms.ui.resources.AnimationListener;
import ru.evvetro.cms.widgets.recordsdiagram.RecordsDiagram;
import ru.evvetro.cms.widgets.recordsdiagram.model.impl.BasicSection;

public class SectionController implements PingClient, StateObserver,
		AnimationListener {
	private static final Logger logger = LoggerFactory
			.getLogger(SectionController.class);
	// Area for update GUI
	private final RecordsDiagram diagram;
	// GUI of device
	private final BasicSection section;
	// Device content
	private final Device device;
	// Request of ping
	private final Ping pingRequest;
	// Subscribed to the busy animation
	private boolean isListeningBusy = false;
	// Subscribed to the pinging animation
	private boolean isListeningPinging = false;

	public SectionController(RecordsDiagram diagram, BasicSection section,
			Device device) {
		this.diagram = diagram;
		this.section = section;
		this.device = device;
		// Create ping request
		pingRequest = new Ping(this.device, this);
		initializeGUIState();
	}

	private void initializeGUIState() {
		// A busy device gets only the busy animation and is not pinged. Otherwise the current
		// state's icon is shown, and ping() starts a check only for Disconnected or ErrorState.
		if (device.isBusy()) {
			// if the device is busy
			notifyBusy(device);
		} else {
			// Apply current state
			DeviceState state = device.getState();
			applyState(null, state);
			ping();
		}
	}

	private void applyNewIconToSection(final Image image) {
		// SWT widgets throw on getDisplay once disposed, so updates after the diagram closes are
		// dropped.
		if (diagram.isDisposed()) {
			return;
		}
		// syncExec makes the caller wait until the icon is set. When the caller is already on the
		// display thread, the runnable runs at once.
		diagram.getDisplay().syncExec(new Runnable() {
			public void run() {
				diagram.setDeviceIcon(section, image);
			}
		});
	}

	/**
	 * Stop all listeners. All listeners should be subscribed later
	 */
	private void doBefore() {
		// The flags make removal safe to repeat, since every state change and dispose call this.
		if (isListeningPinging) {
			DevicesTreeDesignSettings.getPingingAnimation()
					.removeAnimationListener(this);
			isListeningPinging = false;
		}
		if (isListeningBusy) {
			DevicesTreeDesignSettings.getBusyAnimation()
					.removeAnimationListener(this);
			isListeningBusy = false;
		}
	}

	private void applyConnectedState() {
		doBefore();
		applyNewIconToSection(DiagramDesignSettings.getRegistratorImage());
	}

	private void applyErrorState() {
		doBefore();
		applyNewIconToSection(DiagramDesignSettings.getErrorImage());
	}

	private void applyBusyState() {
		doBefore();
		// Busy sets no fixed icon. Each animation frame reaches the section through nextImage.
		DevicesTreeDesignSettings.getBusyAnimation().addAnimationListener(this);
		isListeningBusy = true;
	}

	private void applyPingState() {
		doBefore();
		applyNewIconToSection(DiagramDesignSettings.getPingImage());
	}

	private void applyNoPingState() {
		doBefore();
		applyNewIconToSection(DiagramDesignSettings.getNoPingImage());
	}

	/**
	 * Determines new image: is ping disabled or is pinging. 
	 *  
	 */
	private void applyDisconnectedState() {
		// A disconnected device shows the ping image if it is pinging, otherwise the no-ping
		// image.
		if (device.isPinging()) {
			applyPingState();
		} else {
			applyNoPingState();
		}
	}

	private void applyPingingState() {
		doBefore();
		DiagramDesignSettings.getPingingAnimation().addAnimationListener(this);
		isListeningPinging = true;
	}

	private void doPing() {
		// While a ping is running, a second call neither restarts the animation nor sends another
		// request.
		if (pingRequest.inProgress())
			return;

		applyPingingState();
		pingRequest.doPing();
	}

	public void ping() {
		if (device.isBusy()) {
			logger.trace("Device is busy. No ping. Device: {}", device);
			return;
		}
		DeviceState state = device.getState();
		// Connected devices are never pinged.
		if (state instanceof Disconnected) {
			doPing();
		} else if (state instanceof ErrorState) {
			doPing();
		}
	}

	public void pingResult(final Device device, final boolean isPing) {
		if (diagram.isDisposed()) {
			return;
		}
		// images come from the UI thread's image registry
		diagram.getDisplay().asyncExec(new Runnable() {
			public void run() {
				// The device may have become busy or connected after the ping was sent. Rechecking
				// here stops a late result from replacing those icons.
				if (diagram.isDisposed() || device.isBusy() // if the device is busy, then do nothing
						|| device.getState() instanceof Connected) {
					return;
				}
				if (isPing) {
					applyPingState();
				} else {
					applyNoPingState();
				}
			}
		});
	}

	/**
	 * Update state of device
	 * @param oldState
	 * @param newState
	 */
	private void applyState(DeviceState oldState, DeviceState newState) {
		// Any other state leaves the icon and subscriptions unchanged.
		if (newState instanceof Connected) { // device connected
			applyConnectedState();
		} else if (newState instanceof ErrorState) { // device have problem
			applyErrorState();
		} else if (newState instanceof Disconnected) { // device disconnected
			applyDisconnectedState();
		}
	}

	// is called during execution of switching state in device.
	public void notifyStateChanged(final StateProvider source,
			final DeviceState oldState, final DeviceState newState,
			Object reason) {
		if (diagram.isDisposed()) {
			return;
		}
		diagram.getDisplay().asyncExec(new Runnable() {
			public void run() {
				// The widget may be disposed between queuing the runnable and running it.
				if (diagram.isDisposed()) {
					return;
				}
				applyState(oldState, newState);
			}
		});
	}

	// is called when the device becomes busy
	public void notifyBusy(StateProvider source) {
		if (diagram.isDisposed()) {
			return;
		}
		diagram.getDisplay().asyncExec(new Runnable() {
			public void run() {
				if (diagram.isDisposed()) {
					return;
				}
				applyBusyState();
			}
		});
	}

	// is called when no requesting
	public void notifyFree(final StateProvider source) {
		if (diagram.isDisposed()) {
			return;
		}
		diagram.getDisplay().asyncExec(new Runnable() {
			public void run() {
				if (diagram.isDisposed()) {
					return;
				}
				// When the device stops being busy, its current state is applied again, which also
				// drops the busy subscription.
				applyState(source.getState(), source.getState());
			}
		});
	}

	public void nextImage(AnimationImage animation, Image image) {
		// Called for each frame of whichever animation this controller is subscribed to.
		applyNewIconToSection(image);
	}

	// do before disposing of object
	public void dispose() {
		// Unsubscribing here stops the shared animations from calling back into this controller.
		doBefore();
	}
}
