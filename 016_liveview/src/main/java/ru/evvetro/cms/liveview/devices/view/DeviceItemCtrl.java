/*
 * Keeps one device's item in the live tree in step with that device's connection state. The
 * constructor registers the controller as a state observer of the provider and as a listener of
 * the tree, then paints the initial state. Provider callbacks can arrive on other threads, so they
 * are posted to the item's display before any widget is touched. applyState maps Connected,
 * ErrorState and Disconnected onto GUI states, clearing channel sub-items and requesting channels
 * or pinging as needed. Ping and channel requests run in their own requester objects and report
 * back through pingResult and channelsReceived. dispose removes the three listeners the
 * constructor added.
 */
package ru.evvetro.cms.liveview.devices.view;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ru.evvetro.cms.core.data.persistence.DeviceRegistryEntry;
import ru.evvetro.cms.core.data.states.Connected;
import ru.evvetro.cms.core.data.states.DeviceState;
import ru.evvetro.cms.core.data.states.Disconnected;
import ru.evvetro.cms.core.data.states.ErrorState;
import ru.evvetro.cms.core.exceptions.DeviceException;
import ru.evvetro.cms.core.interfaces.device.StateObserver;
import ru.evvetro.cms.core.interfaces.device.StateProvider;
import ru.evvetro.cms.core.interfaces.live.LiveChannel;
import ru.evvetro.cms.core.interfaces.live.LiveChannelsProvider;
import ru.evvetro.cms.liveview.Activator;
import ru.evvetro.cms.liveview.context.LiveViewContext;
import ru.evvetro.cms.liveview.devices.controllers.clients.AsyncLiveChannelsRequestClient;
import ru.evvetro.cms.liveview.devices.controllers.clients.PingClient;
import ru.evvetro.cms.liveview.devices.controllers.tasks.AsyncLiveChannelsRequest;
import ru.evvetro.cms.liveview.devices.controllers.tasks.Ping;
import ru.evvetro.cms.ui.services.IRunnable;
import ru.evvetro.cms.ui.tree.MDDevicesTreeListener;

/**
 * Controller class of the {@linkplain LiveDevicePanelItem Item} in the {@linkplain LiveDevicesTreeView Tree}.<br/>
 * {@linkplain LiveDevicesTreeView Tree}
 */
public class DeviceItemCtrl implements StateObserver, AsyncLiveChannelsRequestClient,
        PingClient, MDDevicesTreeListener, TopButtonsListener {

    private final static Logger logger = LoggerFactory.getLogger(DeviceItemCtrl.class);

    /* net element provider */
    private final LiveChannelsProvider provider;
    /* panel item */
    private final LiveDevicePanelItem panelItem;
    /* tree */
    private final LiveDevicesTreeView treeView;
    /* entry */
    private final DeviceRegistryEntry deviceEntry;

    /* requesters */
    // asynchronous requester of device's channels
    private final AsyncLiveChannelsRequest channelsRequest;
    /**
     * Ping requester; it gets this controller as its client once, here, while the channel
     * requester is handed its client on each call in requestChannels.
     */
    private final Ping pingRequest;

    /**
     * initializes the instance; sets the state, adds listeners, starts the process
     * @param provider channel provider
     * @param panelItem tree item
     * @param treeView tree
     */
    public DeviceItemCtrl(LiveChannelsProvider provider, 
            LiveDevicePanelItem panelItem, LiveDevicesTreeView treeView) {
        this.provider = provider;
        this.panelItem = panelItem;
        this.treeView = treeView;

        // requesters
        this.channelsRequest = new AsyncLiveChannelsRequest(this.provider);
        // Ping reports its outcome back to this object through pingResult.
        this.pingRequest = new Ping(this.provider, this);

        // registry entry of the device in the tree
        deviceEntry = this.treeView.getEntry(provider);

		// add listeners
		this.provider.addStateObserver(this);
		this.treeView.addDevicesTreeListener(this);
		this.treeView.addTopButtonsListener(this);

        // set and start
        initializeGUIState();
    }
    /**
     * A busy device is shown as busy at once; otherwise the current state is applied with no old
     * state, so a Connected device clears its sub-items and requests channels with the cache
     * allowed, and ping then starts a ping only for Disconnected or ErrorState.
     */
    private void initializeGUIState() {
        if (provider.isBusy()) {
            notifyBusy(provider);
        }
        else {
            DeviceState state = provider.getState();
            applyState(null, state);
            ping();
        }
    }
    /**
     * withChannelsCleanup is true for a fresh connection: channel sub-items are removed and the
     * item becomes selectable. It is false when the device was already connected, which keeps the
     * existing channel items. The scrolled composite is relaid out only if clearing actually
     * removed something.
     */
    private void applyConnectedState(boolean withChannelsCleanup) {
        boolean changed = false;
        if (withChannelsCleanup) {
            changed = treeView.clearDeviceSubItems(deviceEntry);
            treeView.setDeviceItemSelectable(deviceEntry, true);
        }

        panelItem.applyGUIState(LiveDevicesTreeView.DeviceGUIState.CONNECTED);
        treeView.checkDisconnectAllButton();

        if (withChannelsCleanup && changed) {
            treeView.updateMDScrolledComposite();
        }
    }
    /**
     * The message can be null when the ErrorState carries no exception. The item is made
     * unselectable, unlike in the other states.
     */
    private void applyErrorState(String message) {
        boolean changed = treeView.clearDeviceSubItems(deviceEntry);
        treeView.setDeviceItemSelectable(deviceEntry, false);

        panelItem.applyGUIState(LiveDevicesTreeView.DeviceGUIState.ERROR);
        treeView.setDeviceItemMessage(deviceEntry, message);
        treeView.checkDisconnectAllButton();

        if (changed) {
            treeView.updateMDScrolledComposite();
        }
    }
    /**
     * Busy leaves the sub-items and selectability untouched and only swaps the look.
     */
    private void applyBusyState() {
        panelItem.applyGUIState(LiveDevicesTreeView.DeviceGUIState.BUSY);
        treeView.checkDisconnectAllButton();
    }
    private void applyPingState() {
        panelItem.applyGUIState(LiveDevicesTreeView.DeviceGUIState.PING);
        treeView.checkDisconnectAllButton();
    }
    private void applyNoPingState() {
        panelItem.applyGUIState(LiveDevicesTreeView.DeviceGUIState.NOPING);
        treeView.checkDisconnectAllButton();
    }
    /**
     * Chooses PING or NOPING from the provider's own isPinging flag rather than starting a new
     * ping.
     */
    private void applyDisconnectedState() {
        boolean changed = treeView.clearDeviceSubItems(deviceEntry);
        treeView.setDeviceItemSelectable(deviceEntry, true);

        if (provider.isPinging()) {
            applyPingState();
        }
        else {
            applyNoPingState();
        }

        if (changed) {
            treeView.updateMDScrolledComposite();
        }
    }
    /**
     * Shown while a ping is in flight; pingResult acts only while the item is still in this state.
     */
    private void applyPingingState() {
        boolean changed = treeView.clearDeviceSubItems(deviceEntry);
        treeView.setDeviceItemSelectable(deviceEntry, true);

        panelItem.applyGUIState(LiveDevicesTreeView.DeviceGUIState.PINGING);
        treeView.checkDisconnectAllButton();
        
        if (changed) {
            treeView.updateMDScrolledComposite();
        }
    }
    /**
     * At most one channel request runs at a time. A call made while one is in progress is dropped,
     * together with its useCacheIfPossible flag.
     */
    private void requestChannels(boolean useCacheIfPossible) {
        if (!channelsRequest.inProgress()) {
            channelsRequest.getLiveChannels(this, useCacheIfPossible);
        }
    }
    private void doPing() {
        if (!pingRequest.inProgress()) {
            // PINGING is applied before the ping starts because pingResult discards any result
            // that arrives while the item is not in PINGING.
            applyPingingState();
            pingRequest.doPing();
        }
    }

    // public methods
    /**
     * checks state of the device
     * <br>ping - if not connected
     * <br>getLiveChannels - if connected
     */
    public void refresh() {
        // Busy devices are skipped. Disconnected and ErrorState both re-ping. Connected clears and
        // rebuilds the channel list, requesting it without the cache. Any other state does
        // nothing.
        if (provider.isBusy()) {
            logger.trace("Device is busy. No refresh. Device: {}", provider);
            return;
        }
        DeviceState state = provider.getState();
        if (state instanceof Disconnected) {
            doPing();
        }
        else if (state instanceof ErrorState) {
            doPing();
        }
        else if (state instanceof Connected) {
            // apply state again
            applyConnectedState(true);
            // request channels
            requestChannels(false);
        }
    }
    /**
     * checks state of the device
     * <br>ping - if not connected
     */
    public void ping() {
        // Same as refresh except that a connected device is left alone.
        if (provider.isBusy()) {
            logger.trace("Device is busy. No ping. Device: {}", provider);
            return;
        }
        DeviceState state = provider.getState();
        if (state instanceof Disconnected) {
            doPing();
        }
        else if (state instanceof ErrorState) {
            doPing();
        }
    }
    /**
     * call on destroy
     */
    public void dispose() {
		// remove listeners
		provider.removeStateObserver(this);
        // Mirrors the three registrations made in the constructor.
        treeView.removeDevicesTreeListener(this);
        treeView.removeTopButtonsListener(this);
    }


    // private methods
    private void applyState(DeviceState oldState, DeviceState newState) {
        // Example: null→Connected or Disconnected→Connected clears the channels and requests them
        // with the cache allowed. Connected→Connected, which notifyFree passes, keeps the channels
        // and makes no request.
        if (newState instanceof Connected) {
            boolean clearChannels = true;
            if (oldState != null && oldState instanceof Connected) {
                clearChannels = false;
            }
            // apply gui
            applyConnectedState(clearChannels);
            // refresh channels
            if (clearChannels) {
                requestChannels(true);
            }
        }
        else if (newState instanceof ErrorState) {
            // A DeviceException contributes its name, any other exception its message, and no
            // exception leaves the message null.
            String message = null;
            Exception exception = ((ErrorState) newState).getException();
            if (exception != null) {
                if (exception instanceof DeviceException) {
                    message = ((DeviceException) exception).getName();
                }
                else {
                    message = exception.getMessage();
                }
            }
            applyErrorState(message);
        }
        else if (newState instanceof Disconnected) {
            applyDisconnectedState();
        }
    }

    /* StateObserver */
    @Override
    public void notifyStateChanged(final StateProvider source, 
            final DeviceState oldState, final DeviceState newState, Object reason) {
        // The disposal check before posting avoids calling getDisplay on a disposed widget. The
        // check inside run is repeated because the item can be disposed while the task waits in
        // the queue.
        if (!panelItem.isDisposed()) {
            panelItem.getDisplay().asyncExec(new Runnable(){
                @Override
                public void run() {
                    if (panelItem.isDisposed()) {
                        return;
                    }
                    applyState(oldState, newState);
                }
            });
        }
    }
    @Override
    public void notifyBusy(StateProvider source) {
        if (!panelItem.isDisposed()) {
            panelItem.getDisplay().asyncExec(new Runnable(){
                @Override
                public void run() {
                    if (!panelItem.isDisposed()) {
                        applyBusyState();
                    }
                }
            });
        }
    }
    @Override
    public void notifyFree(final StateProvider source) {
        if (!panelItem.isDisposed()) {
            panelItem.getDisplay().asyncExec(new Runnable(){
                @Override
                public void run() {
                    if (!panelItem.isDisposed()) {
                        // The current state is passed as both old and new, so a device that is
                        // still Connected keeps its channel items instead of requesting them
                        // again.
                        applyState(source.getState(), source.getState());
                    }
                }
            });
        }
    }

    /* AsyncLiveChannelsRequestClient */
    @Override
    public void channelsReceived(final LiveChannelsProvider device) {

        // check
        if (provider.getState() instanceof ErrorState) {
            // A result arriving after the device fell into an error state is dropped.
            return;
        }

        if (channelsRequest.getException() == null) {
            // set channels
            final List<? extends LiveChannel> cachedChannels = channelsRequest.getCachedChannels();
            if (cachedChannels != null) {
                // Channel names are collected on the calling thread, so only createChannels runs
                // on the display thread. syncExec blocks this thread until that is done.
                final List<String> names = new ArrayList<String>(cachedChannels.size());
                for (LiveChannel lc : cachedChannels) {
                    names.add(lc.getName());
                }
                if (!treeView.isDisposed()) {
                    treeView.getDisplay().syncExec(new Runnable(){
                        public void run() {
                            // create channels in gui
                            treeView.createChannels(deviceEntry, names);
                        }
                    });
                }
            }
        }
        else {
            // On failure the current state is re-applied with no old state; for a Connected device
            // this clears the sub-items and issues a new channel request with the cache allowed.
            logger.warn("An error occurred while retrieving channels", 
                    channelsRequest.getException());
            if (!treeView.isDisposed()) {
                treeView.getDisplay().syncExec(new Runnable(){
                    public void run() {
                        applyState(null, provider.getState());
                    }
                });
            }
        }

    }

    /* PingClient */
    @Override
    public void pingResult(final LiveChannelsProvider provider, final boolean isPing) {

        // The provider parameter shadows the field. The three checks drop stale results: a busy
        // device, a device that has connected meanwhile, or an item whose look has already moved
        // off PINGING.
        if (provider.isBusy()) {
            // will be pinged later
            return;
        }
        if (provider.getState() instanceof Connected) {
            // connected; no need in ping animation now
            return;
        }
        if (panelItem.getGUIState() != LiveDevicesTreeView.DeviceGUIState.PINGING) {
            // GUI panel item state is not actual
            return;
        }

        if (!panelItem.isDisposed()) {
            // Runs synchronously on the display thread, so the ping requester waits until the
            // image has been switched.
            panelItem.getDisplay().syncExec(new Runnable() {
                public void run() {
                    if (isPing) {
                        applyPingState();
                    }
                    else {
                        applyNoPingState();
                    }
                }
            });
        }

    }

    /* MDDevicesTreeListener */
    @Override
    public void deviceExpanded(DeviceRegistryEntry entry, boolean expanded) {
        if (entry.equals(deviceEntry)) {
            // A zero-delay timer runs the relayout on the UI thread after the current expand or
            // collapse event has been handled.
            treeView.getDisplay().timerExec(0, new Runnable(){
                @Override
                public void run() {
                    if (!treeView.isDisposed()) {
                        treeView.updateMDScrolledComposite();
                    }
                }
            });
        }
    }
    @Override
    public void deviceSelected(DeviceRegistryEntry entry, boolean selected) {
        if (entry.equals(deviceEntry)) {
            if (selected) {
                // Selecting a disconnected device requests its channel list, with the cache
                // allowed; deselection does nothing.
                if (provider.getState() instanceof Disconnected) {
                    requestChannels(true);
                }
            }
        }
    }
    @Override
    public void channelSelected(DeviceRegistryEntry entry, int channel, boolean selected) {}
    @Override
    public void deviceDoubleClicked(DeviceRegistryEntry entry) {
        if (entry.equals(deviceEntry)) {
            refresh();
        }
    }
    @Override
    public void deviceAboutToDisconnect(DeviceRegistryEntry entry) {
        // disconnect immediately
        if (entry.equals(deviceEntry)) {
            // disconnect
            try {
                // doDisconnect runs under a busy cursor. Checked exceptions from it are logged,
                // not passed on.
                Activator.getProgressService().busyCursorWhile(new IRunnable() {
                        @Override
                        public void run() throws InvocationTargetException, InterruptedException {
                            doDisconnect();
                        }
                });
            } catch (InvocationTargetException e) {
                logger.error("Error while disconnecting", e);
            } catch (InterruptedException e) {
                logger.error("Interrupted while disconnecting", e);
            }
        }
    }

    /* TopButtonsListener */
    @Override
    public void refreshAll() {
        // Each device's controller receives the same top-button event and refreshes only its own
        // device.
        refresh();
    }
    @Override
    public void disconnectAll() {
        doDisconnect();
    }
    /**
     * Only a connected device is disconnected. The live view context is told before the provider
     * itself disconnects.
     */
    private void doDisconnect() {
        // disconnect
        if (provider.getState() instanceof Connected) {
            LiveViewContext.getInstance().disconnect(provider);
            provider.disconnect();
        }
    }

}
