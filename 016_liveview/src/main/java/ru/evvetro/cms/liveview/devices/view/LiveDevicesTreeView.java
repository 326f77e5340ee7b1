/*
 * Shows the live-view device tree as a panel of device items, each built from a registry entry and
 * the LiveChannelsProvider that the model returns for it. Two optional top buttons, refresh all
 * and disconnect all, use this view as their selection listener. Pressing either one passes the
 * action on to every registered TopButtonsListener. getSelection turns the selected devices and
 * channels into provider and channel objects and skips devices in an error state. The refresh
 * button stays disabled until the first device item is created, and dispose unhooks both buttons
 * before the superclass dispose runs.
 */
package ru.evvetro.cms.liveview.devices.view;

import java.lang.reflect.InvocationTargetException;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ru.evvetro.cms.core.data.persistence.DeviceRegistryEntry;
import ru.evvetro.cms.core.data.states.ErrorState;
import ru.evvetro.cms.core.exceptions.DeviceException;
import ru.evvetro.cms.core.exceptions.service.devicesregistry.CanNotGetDeviceException;
import ru.evvetro.cms.core.interfaces.device.Device;
import ru.evvetro.cms.core.interfaces.live.LiveChannel;
import ru.evvetro.cms.core.interfaces.live.LiveChannelsProvider;
import ru.evvetro.cms.liveview.Activator;
import ru.evvetro.cms.ui.button.CButton;
import ru.evvetro.cms.ui.composite.MDScrolledComposite;
import ru.evvetro.cms.ui.services.IRunnable;
import ru.evvetro.cms.ui.tree.MDDevicePanelItem;
import ru.evvetro.cms.ui.tree.MDDevicesTree;

public class LiveDevicesTreeView extends MDDevicesTree implements SelectionListener {

	
	/**
	 * Возможные графические представления состояния устройства
	 */
	public enum DeviceGUIState {
		/** устройство пингуется в данный момент*/
		PINGING,
		/** устройство пингуется*/
		PING,
		/** устройство не пингуется*/
		NOPING,
		/** устройство подключено*/
		CONNECTED,
		/** над устройством происходит длительная операция*/
		BUSY,
		/** у устройства состояние "Erroneous"*/
		ERROR;
	}
	
	private final static Logger logger = LoggerFactory.getLogger(LiveDevicesTreeView.class);
	private final MDScrolledComposite devicesTreeScrolledArea;
	private final CButton refreshAll;
	private final CButton disconnectAll;
	/**
	 * Listeners told about top-button presses. This is a HashSet, so a listener added twice is
	 * still notified once.
	 */
	private final Collection<TopButtonsListener> listeners = new HashSet<TopButtonsListener>();
	
	/**
	 * Either button may be null, in which case it is not wired. Refresh all starts disabled
	 * because no device item exists yet.
	 */
	public LiveDevicesTreeView(final MDScrolledComposite parent, final CButton refreshAll, final CButton disconnectAll) {
		super(parent, SWT.NONE);
		this.refreshAll = refreshAll;
		this.disconnectAll = disconnectAll;
		devicesTreeScrolledArea = parent;
		if (this.refreshAll != null) {
			this.refreshAll.addSelectionListener(LiveDevicesTreeView.this);
			this.refreshAll.setEnabled(false);
		}
		
		if (this.disconnectAll != null) {
			this.disconnectAll.addSelectionListener(LiveDevicesTreeView.this);
		}
	}

	/**
	 * Asks the model for the registry entry that belongs to a device object previously obtained
	 * from it.
	 */
	public DeviceRegistryEntry getEntry(final Device device) {
		return getModel().getDeviceRegistryEntry(device);
	}
	
	/**
	 * Returns null instead of throwing when the model cannot supply the device; the failure is
	 * only logged as a warning.
	 */
	public LiveChannelsProvider getDevice(final DeviceRegistryEntry deviceEntry) {
		try {
			return (LiveChannelsProvider) getModel().getDevice(deviceEntry);
		} catch (final CanNotGetDeviceException e) {
			logger.warn("Cannot get device by entry", e);
		}
		
		return null;
	}

	@Override
	protected MDDevicePanelItem createDeviceItem(final DeviceRegistryEntry entry) {
		
		// Stays null, and is returned as null, when no device can be resolved for the entry.
		LiveDevicePanelItem devicePanelItem = null;;
		LiveChannelsProvider device = getDevice(entry);
		if (device != null) {
			devicePanelItem = new LiveDevicePanelItem(LiveDevicesTreeView.this, entry, device);
			devicePanelItem.setText(entry.getName());
			final GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, false);
			devicePanelItem.setLayoutData(gridData);
			// After setup, the view tracks the item's removal and also listens for its disposal.
			addRemovePanelItemListener(devicePanelItem, true);
			devicePanelItem.addDisposeListener(this);
		}
		
		// Runs even when no item was built, so the refresh button is enabled once any entry has
		// been processed.
		if (refreshAll != null && ! refreshAll.isEnabled()) {
			refreshAll.setEnabled(true);
		}
		
		return devicePanelItem;
	}

	/**
	 * Sizes the tree to the scroll area's width and to its own preferred height, leaving room for
	 * the vertical bar when it shows. Example: the area is 300 wide and 200 high, the bar is 15
	 * wide and hidden, and the content is 500 high. deltaWidth is false and width is 300.
	 * deltaDifferent becomes true because 500 is greater than 200, so width drops to 285 to make
	 * room for the bar that will appear.
	 */
	public void updateMDScrolledComposite () {
	  boolean deltaWidth = false;
	  boolean deltaDifferent = false;
	  int width  = 0;
	  int height = 0;
	  if (devicesTreeScrolledArea.getCVerticalBar() != null) {
		  deltaWidth = devicesTreeScrolledArea.getCVerticalBar().isVisible();
	  }
      width = devicesTreeScrolledArea.getBounds ().width;
      if (deltaWidth) width = width - devicesTreeScrolledArea.getCVerticalBar().getBounds ().width;
      height = computeSize(SWT.DEFAULT, SWT.DEFAULT).y;
      if (height > devicesTreeScrolledArea.getBounds ().height) {
          deltaDifferent = true;
      }
      // ширина корректируется, если видимость вертикальной полосы прокрутки меняется
      if (deltaWidth != deltaDifferent && devicesTreeScrolledArea.getCVerticalBar() != null) {
    	  if (deltaDifferent) {
    		  width = width - devicesTreeScrolledArea.getCVerticalBar().getBounds ().width;
    	  } else {
    		  width = width + devicesTreeScrolledArea.getCVerticalBar().getBounds ().width;
    	  }
      }
      // Sets the new size before layout() so the child items are arranged within the corrected
      // width.
      setSize (width, height);
      layout();
      if (devicesTreeScrolledArea.getCVerticalBar() != null) {
    	  deltaDifferent = devicesTreeScrolledArea.getCVerticalBar().isVisible();
      }
	}
	
	protected void addTopButtonsListener(TopButtonsListener l) {
		listeners.add(l);
	}
	
	protected void removeTopButtonsListener(TopButtonsListener l) {
		listeners.remove(l);
	}

	/**
	 * Enables disconnect all as soon as any item shows its disconnect button, and disables it when
	 * none does. setEnabled is called only when the state actually changes.
	 */
	protected void checkDisconnectAllButton() {
		if (disconnectAll == null) {
			return;
		}
		
		for (final MDDevicePanelItem panelItem : devicePanelItems.values()) {
			if (panelItem.isDisconnectButtonVisible()) {
				if (! disconnectAll.isEnabled()) {
					disconnectAll.setEnabled(true);
				}
				return;
			}
		}
		
		if (disconnectAll.isEnabled()) {
			disconnectAll.setEnabled(false);
		}
	}

	/**
	 * Devices selected as a whole are added first. A device that also has at least one selected
	 * channel is then replaced by those channels. Returns null, not an empty array, when nothing
	 * qualifies. Example: device A is selected and its channel flags are [false, true, true]. A is
	 * added, then channels 1 and 2 are added and A is removed.
	 */
	public Object[] getSelection() {
		Set<Object> sel = new HashSet<Object>();
		List<DeviceRegistryEntry> selDevices = getSelectedDevices();
		
		for (DeviceRegistryEntry entry : selDevices) {
			LiveChannelsProvider dev = getDevice(entry);
			
			if (dev == null || dev.getState() instanceof ErrorState) {
				continue;
			}
			
			sel.add(dev);
		}
		
		// Each map value holds one flag per channel. Flag index i is matched to element i of the
		// device's getLiveChannels list.
		for (Map.Entry<DeviceRegistryEntry, boolean[]> e : getSelectedChannels().entrySet()) {
			DeviceRegistryEntry entry = e.getKey();
			LiveChannelsProvider dev = getDevice(entry);
			
			if (dev == null) {
				continue;
			}
			
			if (dev.getState() instanceof ErrorState) {
				continue;
			}
			
			// A device with no flag set is skipped, so its channels are never fetched and any
			// whole-device selection stays in place.
			boolean oneChannelsAtLeast = false;
			
			for (int i = 0, n = e.getValue().length; i < n; i++) {
				if (e.getValue()[i]) {
					oneChannelsAtLeast = true;
					break;
				}
			}
			
			if (! oneChannelsAtLeast) {
				continue;
			}
			
			List<? extends LiveChannel> channels = null;

			try {
				channels = dev.getLiveChannels();
			} catch (DeviceException e1) {
				logger.error("Unable to get channels from proxy cache", e1);
			}
			
			if (channels == null) {
				continue;
			}
			
			for (int i = 0, n = e.getValue().length; i < n; i++) {
				if (e.getValue()[i]) {
					sel.add(channels.get(i));
					// Removing the entry from selDevices means the device is taken out of the set
					// only once, however many of its channels are flagged.
					if (selDevices.contains(e.getKey())) {
						sel.remove(dev);
						selDevices.remove(e.getKey());
					}
				}
			}
		}
		
		if (sel.isEmpty()) {
			return null;
		}
		
		return sel.toArray();
	}
	
	/**
	 * Refresh listeners run directly, and each exception is logged so that the remaining listeners
	 * still run. Disconnect listeners run inside the progress service's busy cursor.
	 */
	public void widgetSelected(final SelectionEvent e) {
        if (isDisposed()) {
            return;
        }

        if (e.widget.equals(refreshAll)) {
            for (final TopButtonsListener l : listeners) {
            	try {
            		l.refreshAll();
            	} catch (Exception ex) {
            		logger.warn("", ex);
            	}
            }
            return;
        }
        
        if (e.widget.equals(disconnectAll)) {
        	try {
				Activator.getProgressService().busyCursorWhile(new IRunnable() {
					
					@Override
					public void run() throws InvocationTargetException, InterruptedException {
			        	// A RuntimeException from one listener is caught inside the runnable, so
			        	// the others still disconnect. Anything escaping the runnable arrives as
			        	// InvocationTargetException below.
			        	for (final TopButtonsListener l : listeners) {
			        		try {
			        			l.disconnectAll();
			        		} catch (RuntimeException ex) {
			        			logger.warn("Error while disconnecting", ex);;
			        		}
			        	}
					}
				});
			} catch (InvocationTargetException ex) {
				logger.error("Error while disconnecting", ex);
			} catch (InterruptedException ex) {
				logger.error("Interrupted while disconnecting", ex);
			}
        }
    }

    public void widgetDefaultSelected(final SelectionEvent e) {
    }
	
    /**
     * Clears the listeners and detaches from both buttons, so later button presses no longer reach
     * this disposed view.
     */
    @Override
    public void dispose() {
    	listeners.clear();
    	
    	if (refreshAll != null) {
    		refreshAll.removeSelectionListener(this);
    	}
    	
    	if (disconnectAll != null) {
    		disconnectAll.removeSelectionListener(this);
    	}
    	
    	super.dispose();
    }

}
