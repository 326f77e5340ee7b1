/*
 * Holds the one shared live view state: a main split screen, any extra split screens built on it,
 * and a controllers manager that maps channels to slots. Each split screen registers this object
 * as its menu listener, so slot menus come back through createMenu, and puts its animation task on
 * the task manager. Slot changes only reach the controllers manager; update() then runs
 * StartLiveView on the devices it returns, sets decoders and redraws every screen. close()
 * releases the controllers' devices, handling each under synchronize/free, and disposes the extra
 * screens on the UI thread.
 */
package ru.evvetro.cms.liveview.context;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ru.evvetro.cms.core.data.states.LiveView;
import ru.evvetro.cms.core.exceptions.DeviceException;
import ru.evvetro.cms.core.interfaces.device.Channel;
import ru.evvetro.cms.core.interfaces.live.LiveChannel;
import ru.evvetro.cms.core.interfaces.live.LiveChannelsProvider;
import ru.evvetro.cms.core.interfaces.live.PTZControl;
import ru.evvetro.cms.core.interfaces.live.PTZPreset;
import ru.evvetro.cms.core.interfaces.live.PTZProvider;
import ru.evvetro.cms.liveview.Activator;
import ru.evvetro.cms.liveview.controllers.LiveViewControllersManager;
import ru.evvetro.cms.liveview.video.controllers.LiveViewController;
import ru.evvetro.cms.liveview.video.tasks.StartLiveView;
import ru.evvetro.cms.liveview.widgets.LiveViewSplitScreen;
import ru.evvetro.cms.rcp.interfaces.Task;
import ru.evvetro.cms.rcp.services.TaskManager;
import ru.evvetro.cms.splitscreen.MenuListener;
import ru.evvetro.cms.splitscreen.SplitScreen;
import ru.evvetro.cms.splitscreen.layouts.SlotLayout4x4;
import ru.evvetro.cms.splitscreen.slot.Slot;
import ru.evvetro.cms.ui.menu.MDMenu;
import ru.evvetro.cms.ui.menu.MDMenuItem;

/**
 * Singleton managing the live view split screens and their channels.
 * */
public class LiveViewContext implements MenuListener{

    private final static Logger logger = LoggerFactory.getLogger(LiveViewContext.class);

    /**
     * Created lazily by getInstance, whose class-level lock keeps two threads from each building
     * one.
     */
    private static LiveViewContext liveViewContext;

    /**
     * Registered with the task manager in the constructor; it only reports itself active while the
     * controllers manager holds controllers.
     */
    private TimerTask timerTask;
    private TaskManager taskManager;
    private SplitScreen mainSplitScreen;
    /**
     * Filled by addExtraSplitScreen and emptied by close once their disposal has been queued.
     */
    private List<SplitScreen> extraSplitScreens = new ArrayList<SplitScreen>(3);
    private LiveViewControllersManager controllersManager;
    private LiveViewDeviceStatesObserver observer;

    /**
     * Private so the only instance comes from getInstance; Activator's task manager must already
     * be available when that first call happens.
     */
    private LiveViewContext() {
        this.timerTask = new TimerTask();
        this.taskManager = Activator.getTaskManager();
        this.taskManager.addTask(timerTask);
        this.controllersManager = new LiveViewControllersManager();

        // The same observer is handed to every StartLiveView task that update() runs.
        observer = new LiveViewDeviceStatesObserver();
    }

    /**
     * The new screen is built with the current main split screen, gets this context as menu
     * listener and its animation task scheduled; the returned controller wraps the new screen.
     */
    public LiveViewController addExtraSplitScreen(Composite parent) {
        SplitScreen extra = new LiveViewSplitScreen(parent, mainSplitScreen, new SlotLayout4x4());
        extra.addMenuListener(this);
        extraSplitScreens.add(extra);
        taskManager.addTask(extra.animationTask);
        return new LiveViewController(extra);
    }

    /**
     * Undoes the registration done by addExtraSplitScreen but does not dispose the widget; that
     * stays with the caller.
     */
    public void closeExtraSplitScreen(SplitScreen extra) {
        extra.removeMenuListener(this);
        taskManager.removeTask(extra.animationTask);
        extraSplitScreens.remove(extra);
    }

    /**
     * Synchronized on the instance, like close, so opening and closing do not interleave.
     */
    public synchronized LiveViewController open(Composite mainSplitScreenParent) {
        mainSplitScreen = new LiveViewSplitScreen(mainSplitScreenParent, new SlotLayout4x4());
        mainSplitScreen.addMenuListener(this);
        taskManager.addTask(mainSplitScreen.animationTask);
        taskManager.addTask(timerTask); 
        mainSplitScreen.redraw();
        return new LiveViewController(mainSplitScreen); 
    }

    public synchronized void close() {
        for (SplitScreen extra: extraSplitScreens) {
            extra.removeMenuListener(this);
            taskManager.removeTask(extra.animationTask);
        }

        // release hands back the providers the controllers held; each is synchronized before use
        // and freed in the finally block, so it is freed even when processing throws.
        Set<LiveChannelsProvider> providers = controllersManager.release();
        for (LiveChannelsProvider device: providers) {
            try {
                device.synchronize();
                // Live channels are reprocessed only if the device is still in the LiveView state
                // after synchronize.
                if (device.getState() instanceof LiveView) {
                    device.processLiveChannels();
                }
            } catch (InterruptedException e1) {
                // Restores the interrupt flag for the caller; the loop still goes on to free and
                // handle the remaining providers.
                Thread.currentThread().interrupt();
            } catch (DeviceException e1) {
                e1.printStackTrace();
            } finally {
                device.free();
            }
        }

        // Extra split screens are disposed on the UI thread
        for (final SplitScreen splitScreen: extraSplitScreens) {
            // Disposal is queued with asyncExec on the default Display, so close can be called
            // from a non-UI thread; each Runnable captures its own final loop variable.
            Display.getDefault().asyncExec(new Runnable() {
                @Override
                public void run() {
                    splitScreen.dispose();
                }
            });
        }
        // Clearing now is fine because the queued Runnables already hold their screens.
        extraSplitScreens.clear();
    }

    public static synchronized LiveViewContext getInstance() {
        if (liveViewContext == null) {
            liveViewContext = new LiveViewContext();
        }
        return liveViewContext;
    }

    public SplitScreen getMainSplitScreen() {
        return mainSplitScreen;
    }

    /** 
     * Forwards timer events to the controllers while any are present.
     * */
    private class TimerTask extends Task {

        public TimerTask() {
            super(Display.getDefault());
        }

        public void run() {
            // Once the main screen is disposed, timer events stop reaching the controllers.
            if (mainSplitScreen.isDisposed()) {
                return;
            }
            controllersManager.timerEvent();
        }

        public boolean isActive() {
            // Active only while the controllers manager holds at least one controller.
            return !controllersManager.isEmpty();
        }

    }

    /**
     * Only records the mapping in the controllers manager; update() is what acts on the devices it
     * reports.
     */
    public void setChannelsToSlots(List<? extends Channel> channels, List<Slot> slots, SplitScreen splitScreen) {
        controllersManager.addChannelsToSlots(channels, slots, splitScreen);
    }

    public void setChannelToSlot(Channel channel, Slot slot, SplitScreen splitScreen) {
        controllersManager.setChannelToSlot(channel, slot, splitScreen);
    }

    public void removeSlot (Slot slot) {
        controllersManager.removeSlot (slot);
    }

    /**
     * Order matters: StartLiveView runs on what controllersManager.update() returns, decoders are
     * set after that, and only then are the main screen, if opened, and every extra screen
     * refreshed.
     */
    public void update() {

        new StartLiveView(controllersManager.update(), observer).execute();

        controllersManager.setDecoders();

        if (mainSplitScreen != null) {
            mainSplitScreen.updateGL();
        }

        for (SplitScreen spl: extraSplitScreens) {
            spl.updateGL();
        }
    }

    /**
     * The manager is updated here and again inside update(), which also restarts live view and
     * redraws.
     */
    public void disconnect (LiveChannelsProvider provider) {
        controllersManager.disconnect(provider);
        controllersManager.update();
        update();
    }

    /**
     * Adds PTZ preset items only when the slot has a channel whose device is a PTZProvider and
     * synchronize reports LiveView; otherwise the menu is left as it was.
     */
    public void createMenu(Slot slot, MDMenu slotMenu) {
        LiveChannel channel = controllersManager.getChannel(slot);
        if (channel==null || !(channel.getDevice() instanceof PTZProvider)) {
            return;
        }
        try {
            Object state = channel.getDevice().synchronize();
            if (state instanceof LiveView) {
                try {
                    // The control is looked up by the channel's id on the same device.
                    PTZControl control = ((PTZProvider)channel.getDevice()).getControl(channel.getId());
                    createPresetMenu(control, slotMenu);
                } catch (DeviceException e) {
                    logger.error("While get control ", e);
                }
            }
            channel.getDevice().free();
        } catch (InterruptedException e) {
            logger.warn("Get menu interrupted", e);
            return;
        }
    }

    /**
     * Entry i of the result belongs to slot i of the screen; it is null wherever getChannel
     * returns null for that slot.
     */
    public LiveChannel[] getChannelsToSlotsMap(SplitScreen splitScreen) {
        Slot[] slots = splitScreen.getSlots();
        LiveChannel [] rslt = new LiveChannel[slots.length];
        for (int i=0;i<slots.length;i++) {
            rslt[i] = controllersManager.getChannel(slots[i]);            
        }
        return rslt;
    }

    /**
     * Builds two cascade items, Set preset and Save preset, each with a submenu holding one push
     * item per preset from the control, named after it.
     */
    private void createPresetMenu(final PTZControl control, MDMenu slotMenu) {
        MDMenuItem setPreset = new MDMenuItem(slotMenu, SWT.CASCADE);
        setPreset.setText("Set preset");
        MDMenuItem savePreset = new MDMenuItem(slotMenu, SWT.CASCADE);
        savePreset.setText("Save preset");
        MDMenu setPresetMenu = new MDMenu(setPreset);
        MDMenu savePresetMenu = new MDMenu(savePreset);
        setPreset.setPullDownMenu(setPresetMenu);
        savePreset.setPullDownMenu(savePresetMenu);
        PTZPreset[] presets = control.getPresets();
        // The preset and control are final so each listener captures its own preset; selecting an
        // item calls setPreset or savePreset on it.
        for (final PTZPreset ptzPreset: presets) {
            MDMenuItem savePresetItem = new MDMenuItem(savePresetMenu, SWT.PUSH);
            savePresetItem.setText(ptzPreset.getName());
            savePresetItem.addSelectionListener(new SelectionAdapter() {

                @Override
                public void widgetSelected(SelectionEvent e) {
                    try {
                        control.savePreset(ptzPreset);
                    } catch (DeviceException e1) {
                    }
                }
            });

            MDMenuItem setPresetItem = new MDMenuItem(setPresetMenu, SWT.PUSH);
            setPresetItem.setText(ptzPreset.getName());
            setPresetItem.addSelectionListener(new SelectionAdapter() {

                @Override
                public void widgetSelected(SelectionEvent e) {
                    try {
                        control.setPreset(ptzPreset);
                    } catch (DeviceException e1) {
                    }
                }
            });
        }
    }

    /**
     * Same lookup as getChannelsToSlotsMap uses, for a single slot.
     */
    public Channel getChannelBySlot(Slot slot) {
        return controllersManager.getChannel(slot);
    }

}
