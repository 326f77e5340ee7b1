/*
 * A tree widget for a single device that shows its GUI state as an image and a disconnect button,
 * and follows one of the shared animations while pinging or busy. The public constructor creates a
 * DeviceItemCtrl, which decides the state and calls applyGUIState. Disposal of this item shuts
 * down the controller and drops any animation subscription.
 */
package ru.evvetro.cms.liveview.devices.view;

import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.graphics.Image;

import ru.evvetro.cms.core.data.persistence.DeviceRegistryEntry;
import ru.evvetro.cms.core.interfaces.live.LiveChannelsProvider;
import ru.evvetro.cms.core.interfaces.playback.PlaybackProvider;
import ru.evvetro.cms.design.DevicesTreeDesignSettings;
import ru.evvetro.cms.liveview.api.LiveChannelsProviderProxy;
import ru.evvetro.cms.ui.resources.AnimationImage;
import ru.evvetro.cms.ui.resources.AnimationListener;
import ru.evvetro.cms.ui.tree.MDDevicePanelItem;

/**
 * Tree Item for device
 * @see LiveDevicesTreeView
 */
public class LiveDevicePanelItem extends MDDevicePanelItem
        implements AnimationListener {

    /**
     * Read only when choosing the connected image.
     */
    private LiveChannelsProvider device;

    /* animations' statuses */
    boolean isListeningBusy = false;
    /**
     * Records which shared animation this item is subscribed to, so each subscription is removed
     * once and not left behind.
     */
    boolean isListeningPinging = false;

    /* controller */
    private DeviceItemCtrl controller;

    /* current state of the device item */
    private LiveDevicesTreeView.DeviceGUIState guiState;

    /**
     * constructor
     * @param parent tree view
     * @param deviceEntry device registry entry
     * @param device live channels provider
     */
    public LiveDevicePanelItem(LiveDevicesTreeView parent, DeviceRegistryEntry deviceEntry, LiveChannelsProvider device) {

        this(parent);
        // The device is set before the controller is created because the controller's constructor
        // may apply CONNECTED at once, and getStateImage reads this field.
        this.device = device;

        // controller
        this.controller = new DeviceItemCtrl(device, this, parent);
        // The item listens to its own disposal, which widgetDisposed handles.
        addDisposeListener(this);

    }

    private LiveDevicePanelItem(LiveDevicesTreeView parent) {
        super(parent);
    }

    /**
     * Null until the first applyGUIState call.
     */
    public LiveDevicesTreeView.DeviceGUIState getGUIState() {
        return guiState;
    }

    /**
     * Apply new GUI state to the item
     * @param state GUI state
     */
    public void applyGUIState(LiveDevicesTreeView.DeviceGUIState state) {

        // check
        if (isDisposed()) {
            return;
        }

        // apply state
        this.guiState = state;
        // The disconnect button is hidden for every state; only CONNECTED shows it again below.
        actualizeBgColor(isSelected());
        setDisconnectButtonVisible(false);

		// clear animations
		if (isListeningPinging) {
            // Both subscriptions are dropped before a new one is added, so going from BUSY to
            // PINGING leaves only the pinging subscription.
            DevicesTreeDesignSettings.getPingingAnimation().removeAnimationListener(this);
			isListeningPinging = false;
		}
		if (isListeningBusy) {
            DevicesTreeDesignSettings.getBusyAnimation().removeAnimationListener(this);
			isListeningBusy = false;
		}

		// apply gui

        switch (state) {
            case PINGING:
                // After subscribing, the animation calls nextImage with each later frame.
                DevicesTreeDesignSettings.getPingingAnimation().addAnimationListener(this);
                isListeningPinging = true;
                // no more operations

            break;
            case CONNECTED:
                setDisconnectButtonVisible(true);

            break;
            case BUSY:
                DevicesTreeDesignSettings.getBusyAnimation().addAnimationListener(this);
                isListeningBusy = true;

            break;
            default:
            break;
        }

        // set image
        Image image = getStateImage(state);
        // A null image keeps the previous picture.
        if (image != null) {
            setImage(image);
		}

    }

    /**
     * an image for the device state
     * @param state GUI state 
     * @return image or null
     */
    private Image getStateImage(LiveDevicesTreeView.DeviceGUIState state) {
        // For animated states the image is the animation's current frame, and the next frames come
        // through nextImage. Example: a proxy whose origin device is a PlaybackProvider gets the
        // registrator image, and any other origin device gets the camera image.
        Image image = null;
        switch (state) {
            case PINGING:
                image = DevicesTreeDesignSettings.getPingingAnimation().getImage();
                break;
            case PING:
                image = DevicesTreeDesignSettings.getPingImage();
                break;
            case NOPING:
                image = DevicesTreeDesignSettings.getNoPingImage();
                break;
            case CONNECTED:
                if (device instanceof LiveChannelsProviderProxy) {
                    LiveChannelsProvider originDevice = ((LiveChannelsProviderProxy)device).getOriginDevice();
                    if (originDevice instanceof PlaybackProvider) {
                        image = DevicesTreeDesignSettings.getRegistratorImage();
                    }
                    else {
                        image = DevicesTreeDesignSettings.getCameraImage();
                    }
                }
                else if(device instanceof PlaybackProvider) {
                    image = DevicesTreeDesignSettings.getRegistratorImage();
                }
                else {
                    image = DevicesTreeDesignSettings.getCameraImage();
                }
                break;
            case BUSY:
                image = DevicesTreeDesignSettings.getBusyAnimation().getImage();
                break;
            case ERROR:
                image = DevicesTreeDesignSettings.getErrorImage();
                break;
            default:
                break;
        }
        return image;
    }

    @Override
    public void nextImage(AnimationImage animation, Image image) {
        // Frames arriving for a disposed item are ignored.
        if (!isDisposed()) {
            setImage(image);
        }
    }

    @Override
    public void widgetDisposed(DisposeEvent e) {
        // Dispose events for other widgets are only passed to the superclass.
        if (e.widget != this) {
            super.widgetDisposed(e);
            return;
        }
        // The finally block makes sure the superclass handling runs even if the controller's
        // dispose throws.
        try { // also when the view closes: SWT then calls no dispose() of its widgets

            // end controller processes
            controller.dispose();
            // remove animations listeners
            if (isListeningBusy) {
                DevicesTreeDesignSettings.getBusyAnimation().removeAnimationListener(this);
                isListeningBusy = false;
            }
            if (isListeningPinging) {
                DevicesTreeDesignSettings.getPingingAnimation().removeAnimationListener(this);
                isListeningPinging = false;
            }

        }
        finally {
            super.widgetDisposed(e);
        }

    }
}
