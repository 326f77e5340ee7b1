/*
 * Shows the devices of a DevicesRegistry as a vertical stack of device panels, each of which can
 * hold channel and message rows, and tracks a multi-selection of devices and channels. setModel
 * rebuilds the panels in registry order into devicePanelItems, and that map is also the monitor
 * for most tree changes. createChannels then fills a device with channel rows and allocates its
 * per-channel selection flags. SWT events from the panel items reach handleEvent, which updates
 * deviceSelection and channelsSelection for plain, Ctrl and Shift clicks and for drags, and
 * forwards expand, select, double-click and disconnect notices to the registered
 * MDDevicesTreeListener objects. Dispose notices from items detach this tree's listeners and clear
 * the flags of selected channels.
 */
package ru.evvetro.cms.ui.tree;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Widget;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ru.evvetro.cms.core.data.persistence.DeviceRegistryEntry;
import ru.evvetro.cms.core.exceptions.service.devicesregistry.CanNotGetDeviceException;
import ru.evvetro.cms.core.services.DevicesRegistry;
import ru.evvetro.cms.design.DevicesTreeDesignSettings;

/**
 * Registers itself as the SWT listener and dispose listener of each device and channel item it
 * creates, so a single handleEvent serves all of them.
 */
public class MDDevicesTree extends Composite implements Listener,
		DisposeListener {

	private static final Logger logger = LoggerFactory
			.getLogger(MDDevicesTree.class);

	private DevicesRegistry devicesRegistry;

	/**
	 * LinkedHashMap keeps the order of registry.getAll(), which is both the display order and the
	 * order Shift selection uses to span a range of devices.
	 */
	protected final Map<DeviceRegistryEntry, MDDevicePanelItem> devicePanelItems = new LinkedHashMap<DeviceRegistryEntry, MDDevicePanelItem>();

	/**
	 * addDevicesTreeListener rejects duplicates, and notification walks the list in the order
	 * listeners were added, holding the list's own monitor.
	 */
	private final List<MDDevicesTreeListener> listeners = new ArrayList<MDDevicesTreeListener>(
			1);

	/**
	 * CONSTANT to signalize that no current selection is already presented for
	 * channels
	 */
	private static int NOT_SELECTED = Integer.MIN_VALUE;

	/**
	 * Holds last selected device's entry
	 */
	private DeviceRegistryEntry lastSelectedDeviceEntry = null;
	/**
	 * Holds last selected channel's entry
	 */
	private int lastSelectedChannelEntry = NOT_SELECTED;

	/**
	 * A HashSet, so getSelectedDevices returns the selected devices in no fixed order.
	 */
	private final Set<DeviceRegistryEntry> deviceSelection = new HashSet<DeviceRegistryEntry>();
	/**
	 * Holds one flag per channel, indexed by the channel number stored as item data. A device has
	 * an entry only after createChannels ran for it, and clearDeviceSubItems or setModel drops it.
	 */
	private final Map<DeviceRegistryEntry, boolean[]> channelsSelection = new HashMap<DeviceRegistryEntry, boolean[]>();

	/**
	 * A single-column grid with zero margins makes the device panels stack flush, separated only
	 * by DEVICES_VERTICAL_SPACING.
	 */
	public MDDevicesTree(Composite parent, int style) {
		super(parent, style);

		setBackground(DevicesTreeDesignSettings.TREE_BG_COLOR);
		GridLayout layout = new GridLayout(1, false);
		layout.horizontalSpacing = 0;
		layout.verticalSpacing = DevicesTreeDesignSettings.DEVICES_VERTICAL_SPACING;
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		setLayout(layout);
	}

	/**
	 * Disposes every existing panel before clearing the map and both selections, then builds
	 * panels from devicesRegistry.getAll(). A null registry leaves the tree empty, and so does
	 * CanNotGetDeviceException, which is only logged. The Shift anchor is reset last, so the next
	 * Shift click starts from the clicked item.
	 */
	public void setModel(DevicesRegistry devicesRegistry) {
		this.devicesRegistry = devicesRegistry;

		synchronized (devicePanelItems) {
			if (!devicePanelItems.isEmpty()) {
				Iterator<Entry<DeviceRegistryEntry, MDDevicePanelItem>> iterator = devicePanelItems
						.entrySet().iterator();
				while (iterator.hasNext()) {
					Entry<DeviceRegistryEntry, MDDevicePanelItem> next = iterator
							.next();
					next.getValue().dispose();
				}
				devicePanelItems.clear();

			}
		}

		if (!deviceSelection.isEmpty()) {
			deviceSelection.clear();
		}
		if (!channelsSelection.isEmpty()) {
			channelsSelection.clear();
		}

		if (this.devicesRegistry != null) {
			try {
				createDevicesTree(this.devicesRegistry.getAll());
			} catch (CanNotGetDeviceException e) {
				logger.warn(
						"Cannot display devices tree, because of missing devices",
						e);
			}
		}

		lastSelectedDeviceEntry = null;
		lastSelectedChannelEntry = NOT_SELECTED;
	}

	public DevicesRegistry getModel() {
		return this.devicesRegistry;
	}

	/**
	 * The collection's iteration order becomes the display order and the Shift-selection order.
	 */
	protected void createDevicesTree(Collection<DeviceRegistryEntry> devices) {

		synchronized (devicePanelItems) {
			for (DeviceRegistryEntry entry : devices) {

				devicePanelItems.put(entry, createDeviceItem(entry));

			}
		}

	}

	/**
	 * Hooks and unhooks the same five event types, so the removal in widgetDisposed mirrors the
	 * registration done at creation.
	 */
	protected void addRemovePanelItemListener(MDAbstractPanelItem item,
			boolean add) {
		if (add) {

			item.addListener(SWT.Expand, this);
			item.addListener(SWT.Collapse, this);
			item.addListener(SWT.Selection, this);
			item.addListener(SWT.MouseDoubleClick, this);
			item.addListener(SWT.DragDetect, this);
		} else {
			item.removeListener(SWT.Expand, this);
			item.removeListener(SWT.Collapse, this);
			item.removeListener(SWT.Selection, this);
			item.removeListener(SWT.MouseDoubleClick, this);
			item.removeListener(SWT.DragDetect, this);

		}

	}

	/**
	 * The panel is a child of this composite; it fills its row horizontally and does not grab
	 * extra height.
	 */
	protected MDDevicePanelItem createDeviceItem(DeviceRegistryEntry entry) {
		MDDevicePanelItem devicePanelItem = new MDDevicePanelItem(
				MDDevicesTree.this);
		devicePanelItem.setText(entry.getName());
		devicePanelItem
				.setImage(DevicesTreeDesignSettings.getRegistratorImage());
		GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, false);
		devicePanelItem.setLayoutData(gridData);

		addRemovePanelItemListener(devicePanelItem, true);
		devicePanelItem.addDisposeListener(this);

		return devicePanelItem;

	}

	/**
	 * Call this in UI thread
	 */
	public void createChannels(final DeviceRegistryEntry entry,
			final List<String> channelsNames) {
		// An empty list leaves the device and its existing channel flags untouched.
		if (channelsNames.size() == 0) {
			return;
		}

		if (isDisposed()) {
			return;
		}

		synchronized (devicePanelItems) {
			if (!devicePanelItems.containsKey(entry)) {
				return;
			}
			MDDevicePanelItem deviceItem = devicePanelItems.get(entry);

			if (deviceItem.isDisposed()) {
				return;
			}

			// Any earlier flags for this device are replaced by a new all-false array sized to the
			// new list. Channel rows that already exist are not removed here.
			if (channelsSelection.containsKey(entry)) {
				channelsSelection.remove(entry);
			}
			boolean[] channels = new boolean[channelsNames.size()];
			Arrays.fill(channels, false);
			channelsSelection.put(entry, channels);

			for (int i = 0; i < channelsNames.size(); i++) {
				MDChannelPanelItem channelTreeItem = new MDChannelPanelItem(
						deviceItem);

				channelTreeItem.setImage(DevicesTreeDesignSettings
						.getCameraImage());

				channelTreeItem.setText(channelsNames.get(i));

				// The index stored as item data is the channel number used for channelsSelection
				// and passed to listeners; for example, the third name gets data 2.
				channelTreeItem.setData(i);

				channelTreeItem.setSelection(false, false, 0);

				addRemovePanelItemListener(channelTreeItem, true);

				channelTreeItem.addDisposeListener(this);

			}

			// Lays out the device and all its descendants so the new rows get their sizes.
			deviceItem.layout(true, true);

		}

	}

	/*
	 * Removes the device's channel items and clears the device's selection
	 */
	public boolean clearDeviceSubItems(final DeviceRegistryEntry entry) {
		// Returns false when the tree is disposed or the entry is unknown; otherwise it returns
		// the result of removeAll.
		if (isDisposed()) {
			return false;
		}

		synchronized (devicePanelItems) {
			boolean res = false;
			if (devicePanelItems.containsKey(entry)) {
				MDDevicePanelItem deviceItem = devicePanelItems.get(entry);
				deviceItem.setSelection(false, false, 0);
				deviceSelection.remove(entry);
				channelsSelection.remove(entry);

				// Removing the children fires their dispose notices. The flags for this device are
				// already gone, so removeChannelItemFromSelection finds no array to clear.
				res = deviceItem.removeAll();
				
				layout();

			}
			return res;
		}

	}

	/**
	 * Changes image of deviceEntry's item in device panel tree.
	 */
	public void setDeviceItemImage(final DeviceRegistryEntry entry, Image image) {
		// Entries that are not in the tree are ignored.
		synchronized (devicePanelItems) {
			if (devicePanelItems.containsKey(entry)) {
				devicePanelItems.get(entry).setImage(image);
			}

		}
	}

	/**
	 * Each call gives the device its error colours and appends one more non-selectable message row
	 * under it.
	 */
	public void setDeviceItemMessage(final DeviceRegistryEntry entry,
			String message) {
		if (isDisposed()) {
			return;
		}
		synchronized (devicePanelItems) {
			if (devicePanelItems.containsKey(entry)) {
				MDDevicePanelItem deviceItem = devicePanelItems.get(entry);
				deviceItem
						.setBackground(DevicesTreeDesignSettings.DEVICE_ERROR_STATE_BG_COLOR);
				deviceItem
						.setVStripBackground(DevicesTreeDesignSettings.VSTRIP_ERROR_STATE_BG_COLOR);

				MDMessagePanelItem messageItem = new MDMessagePanelItem(
						deviceItem);

				messageItem.setText(message);

				messageItem
						.setVStripBackground(DevicesTreeDesignSettings.VSTRIP_ERROR_STATE_BG_COLOR);

				layout();
			}
		}

	}

	/**
	 * Change capability of user to select deviceEntry device. If it is not
	 * selectable now, and it is inside selection collection - SET selection
	 * state to false
	 */
	public void setDeviceItemSelectable(final DeviceRegistryEntry entry,
			boolean selectable) {

		synchronized (devicePanelItems) {
			if (devicePanelItems.containsKey(entry)) {
				MDDevicePanelItem deviceItem = devicePanelItems.get(entry);
				// Only a device that is currently selected is deselected here, and its channel
				// flags are reset to false together with it.
				if (!selectable && deviceSelection.contains(entry)) {
					deviceItem.setSelection(false, false, 0);
					deviceSelection.remove(entry);
					if (channelsSelection.containsKey(entry)) {
						Arrays.fill(channelsSelection.get(entry), false);
					}
				}

				deviceItem.setSelectable(selectable);

			}
		}

	}

	/**
	 * Set device's disconnect button visible/invisible This method should be
	 * called in UI thread
	 */
	public void setDeviceDisconnectButtonVisible(
			final DeviceRegistryEntry entry, boolean visible) {

		synchronized (devicePanelItems) {
			if (devicePanelItems.containsKey(entry)) {
				MDDevicePanelItem deviceItem = devicePanelItems.get(entry);
				deviceItem.setDisconnectButtonVisible(visible);

			}
		}
	}

	/**
	 * Adding a listener that is already registered has no effect.
	 */
	public void addDevicesTreeListener(MDDevicesTreeListener listener) {
		synchronized (listeners) {
			if (!listeners.contains(listener)) {
				listeners.add(listener);
			}
		}

	}

	public void removeDevicesTreeListener(MDDevicesTreeListener listener) {
		synchronized (listeners) {
			listeners.remove(listener);
		}

	}

	@Override
	public void handleEvent(Event event) {
		switch (event.type) {

		case SWT.Expand:
		case SWT.Collapse: {
			try {
				// Expand and collapse of anything other than a device panel is not forwarded. The
				// layout in finally reflows the tree even when a listener throws.
				if (event.item == null) {
					break;
				}

				if (event.item instanceof MDDevicePanelItem) {
					DeviceRegistryEntry entry = getEntry((MDDevicePanelItem) event.item);
					if (entry != null) {
						synchronized (listeners) {
							for (MDDevicesTreeListener listener : listeners) {
								listener.deviceExpanded(entry,
										event.type == SWT.Expand);
							}
						}
					}

				}
			} finally {
				layout();
			}

			break;
		}

		case SWT.Selection: {

			// detail bit 0x40 marks a click on the disconnect button
			if ((event.detail & 0x40) == 0x40) {
				// A disconnect click is identified through the event's widget rather than its
				// item, and the panel's entry is passed to listeners as found.
				if (event.widget instanceof MDDevicePanelItem) {
					MDDevicePanelItem deviceItem = (MDDevicePanelItem) event.widget;
					DeviceRegistryEntry entry = getEntry(deviceItem);
					synchronized (listeners) {
						for (MDDevicesTreeListener listener : listeners) {
							listener.deviceAboutToDisconnect(entry);
						}
					}
				}
			} else {
				// Every other selection event updates the selection state and notifies listeners.
				handleSelectionEvent(event, true);
			}

			break;

		}

		case SWT.MouseDoubleClick: {
			if (event.item == null) {
				break;
			}

			// Double-clicks on channel rows are not forwarded.
			if (event.item instanceof MDDevicePanelItem) {
				DeviceRegistryEntry entry = getEntry((MDDevicePanelItem) event.item);
				if (entry != null) {
					synchronized (listeners) {
						for (MDDevicesTreeListener listener : listeners) {
							listener.deviceDoubleClicked(entry);
						}
					}
				}

			} else if (event.item instanceof MDChannelPanelItem) {

			}
			break;
		}

		case SWT.DragDetect: {
			// Dragging an unselected row first selects it as if clicked, using the drag event's
			// modifier keys; an already selected row keeps the current multi-selection. Device
			// drags notify listeners of the selection, while channel drags do not.
			if (event.widget instanceof MDDevicePanelItem) {
				MDDevicePanelItem deviceItem = (MDDevicePanelItem) event.widget;
				DeviceRegistryEntry entry = getEntry(deviceItem);
				if (entry == null) {
					break;
				}

				boolean isSelected = deviceItem.isSelected();

				if (!isSelected) {
					deviceItem.setSelection(true, false, 0);

					handleSelectionEvent(event, true);
				}

			} else if (event.widget instanceof MDChannelPanelItem) {
				MDChannelPanelItem channelPanelItem = (MDChannelPanelItem) event.widget;
				boolean isSelected = channelPanelItem.isSelected();
				if (!isSelected) {
					channelPanelItem.setSelection(true, false, 0);
					handleSelectionEvent(event, false);

				}

			}

			// reset the click count before starting drag detection
			event.count = 1;

			dragDetect(event);

			break;
		}

		default:
			;

		}
	}

	/**
	 * Looks at event.item first and falls back to event.widget. A Ctrl click copies the row's
	 * current isSelected state into the sets, a Shift click extends from the anchor, and a plain
	 * click clears everything and selects only this row. Plain and Ctrl clicks move the anchor
	 * (lastSelected*), but Shift clicks leave it in place, so repeated Shift clicks pivot around
	 * the same start.
	 */
	private void handleSelectionEvent(Event event, boolean notify) {
		Widget widget = event.item;
		if (widget == null) {
			widget = event.widget;
			if (widget == null) {
				return;
			}
		}

		if (widget instanceof MDDevicePanelItem) {
			MDDevicePanelItem deviceItem = (MDDevicePanelItem) widget;
			DeviceRegistryEntry entry = getEntry(deviceItem);
			if (entry == null) {
				return;
			}
			boolean isSelected = deviceItem.isSelected();
			if ((event.stateMask & SWT.CONTROL) == SWT.CONTROL) {
				if (isSelected) {
					this.deviceSelection.add(entry);
				} else {
					this.deviceSelection.remove(entry);
				}

				lastSelectedDeviceEntry = entry;
				lastSelectedChannelEntry = NOT_SELECTED;

			} else if ((event.stateMask & SWT.SHIFT) == SWT.SHIFT) {
				doShiftSelection(entry, NOT_SELECTED);
			} else {
				clearSelection();
				isSelected = true;
				deviceItem.setSelection(isSelected, false, 0);
				this.deviceSelection.add(entry);
				lastSelectedDeviceEntry = entry;
				lastSelectedChannelEntry = NOT_SELECTED;
			}

			if (notify) {
				synchronized (listeners) {
					for (MDDevicesTreeListener listener : listeners) {
						listener.deviceSelected(entry, isSelected);
					}
				}
			}
		} else if (widget instanceof MDChannelPanelItem) {
			MDChannelPanelItem channelPanelItem = (MDChannelPanelItem) widget;

			// The channel number comes from the item data set in createChannels. When the device
			// has no flags array, only the row itself changes.
			int channelNumber = (Integer) channelPanelItem.getData();

			// Channel rows whose parent is not a device panel are ignored.
			if (channelPanelItem.getParentItem() instanceof MDDevicePanelItem) {
				DeviceRegistryEntry entry = getEntry((MDDevicePanelItem) channelPanelItem
						.getParentItem());
				boolean isSelected = channelPanelItem.isSelected();
				if ((event.stateMask & SWT.CONTROL) == SWT.CONTROL) {

					if (channelsSelection.containsKey(entry)) {
						boolean[] channels = channelsSelection.get(entry);
						channels[channelNumber] = isSelected;
					}

					lastSelectedDeviceEntry = entry;
					lastSelectedChannelEntry = channelNumber;

				} else if ((event.stateMask & SWT.SHIFT) == SWT.SHIFT) {
					doShiftSelection(entry, channelNumber);
				} else {
					clearSelection();
					isSelected = true;
					channelPanelItem.setSelection(isSelected, false, 0);

					if (channelsSelection.containsKey(entry)) {
						boolean[] channels = channelsSelection.get(entry);
						channels[channelNumber] = isSelected;
					}

					lastSelectedDeviceEntry = entry;
					lastSelectedChannelEntry = channelNumber;
				}

				if (notify) {
					synchronized (listeners) {
						for (MDDevicesTreeListener listener : listeners) {
							listener.channelSelected(
									entry,
									(Integer) channelPanelItem.getData(),
									isSelected);
						}
					}
				}
			}

		}

	}

	/**
	 * Defines the order of two user-selected devices.
	 * 
	 * @param entrySet
	 *            - full set of devices including selected pair
	 * @param item1
	 *            - first selected device
	 * @param item2
	 *            - second selected device
	 * @param chItem1
	 *            - first selected device's channel, if selected
	 * @param chItem2
	 *            - second selected device's channel, if selected (all depends on
	 *            which item to select last)
	 * @return a entry where key - device to start selection from, value - last
	 *         device to select, where all devices between them and between them
	 *         too are selected
	 */
	private Entry<DeviceRegistryEntry, DeviceRegistryEntry> defineShiftSelectedItemsOrder(
			Set<Entry<DeviceRegistryEntry, MDDevicePanelItem>> entrySet,
			DeviceRegistryEntry item1, DeviceRegistryEntry item2, int chItem1,
			int chItem2) {
		// Walks the devices in display order and returns whichever of item1 and item2 comes first
		// as the key and the other as the value. When both are the same device, the item1 check
		// sets first and the item2 check on that same entry sets last, so key and value are that
		// one device. When one of them is missing from the set, the value stays null; when both
		// are missing, the key does too.
		DeviceRegistryEntry first = null;
		DeviceRegistryEntry last = null;
		for (Entry<DeviceRegistryEntry, MDDevicePanelItem> entry : entrySet) {
			if (entry.getKey().equals(item1)) {
				if (first != null) {
					if (first.equals(item1)) {
						if (chItem1 < chItem2) {
							last = first;
							first = item1;
						} else {
							last = item1;
						}
					} else {
						last = item1;
					}
					break;
				} else {
					first = item1;
				}
			}
			if (entry.getKey().equals(item2)) {
				if (first != null) {
					if (first.equals(item2)) {
						if (chItem2 < chItem1) {
							last = first;
							first = item2;
						} else {
							last = item2;
						}
					} else {
						last = item2;
					}
					break;
				} else {
					first = item2;

				}
			}
		}
		AbstractMap.SimpleEntry<DeviceRegistryEntry, DeviceRegistryEntry> result = new AbstractMap.SimpleEntry<DeviceRegistryEntry, DeviceRegistryEntry>(
				first, last);
		return result;

	}

	/**
	 * Extends the selection from the last selected item up to the given device
	 * or channel.
	 * 
	 * @param deviceEntry
	 *            - device that was clicked
	 * @param channelNumber
	 *            - clicked channel, or NOT_SELECTED for the device itself
	 */
	private void doShiftSelection(DeviceRegistryEntry deviceEntry,
			int channelNumber) {
		// With no anchor, the clicked row becomes the anchor, so the range is just that row.
		if (lastSelectedDeviceEntry == null) {
			this.lastSelectedDeviceEntry = deviceEntry;
			this.lastSelectedChannelEntry = channelNumber;
		}

		DeviceRegistryEntry first = null;
		DeviceRegistryEntry last = null;

		int firstChannelNum = -1;
		int lastChannelNum = -1;

		boolean startMatched = false;

		// The selection is rebuilt from scratch: everything is cleared first, then the range is
		// selected.
		clearSelection();

		synchronized (devicePanelItems) {

			Entry<DeviceRegistryEntry, DeviceRegistryEntry> result = defineShiftSelectedItemsOrder(
					devicePanelItems.entrySet(), deviceEntry,
					lastSelectedDeviceEntry, channelNumber, lastChannelNum);

			first = result.getKey();
			last = result.getValue();

			// Returns with nothing selected when either end is not in the tree.
			if (first == null || last == null) {
				return;
			}

			// Whichever end comes first supplies firstChannelNum. NOT_SELECTED means that end is
			// the device row itself. Because NOT_SELECTED is Integer.MIN_VALUE, Math.min picks it:
			// with the anchor on a device row and a Shift click on channel 3 of the same device,
			// the result is 0 to 3 plus the device row.
			if (first.equals(deviceEntry)) {
				if (first.equals(lastSelectedDeviceEntry)) {
					// both ends are on the same device: order channels by number
					firstChannelNum = Math.min(channelNumber,
							lastSelectedChannelEntry);
					lastChannelNum = Math.max(channelNumber,
							lastSelectedChannelEntry);
				} else {
					firstChannelNum = channelNumber;
					lastChannelNum = lastSelectedChannelEntry;
				}
			} else {
				firstChannelNum = lastSelectedChannelEntry;
				lastChannelNum = channelNumber;
			}

			for (Entry<DeviceRegistryEntry, MDDevicePanelItem> entry : devicePanelItems
					.entrySet()) {

				// Devices before the first end are skipped.
				if (!startMatched) {
					if (entry.getKey().equals(first)) {
						startMatched = true;

						if (firstChannelNum == NOT_SELECTED) {
							if (entry.getValue().isSelectable()) {
								entry.getValue().setSelection(true, false, 0);
								this.deviceSelection.add(entry.getKey());
							}
						}

						// A first end that is not also the last gets all its channels when it is a
						// device row, or channels from firstChannelNum to the end of its flags;
						// without flags, only channel firstChannelNum itself is selected.
						if (!entry.getKey().equals(last)) {
							if (firstChannelNum == NOT_SELECTED) {
								selectRangeOfChannels(entry.getKey(), true, -1, -1);
							} else {
								int lastNum = firstChannelNum;
								if (channelsSelection.containsKey(entry
										.getKey())) {
									lastNum = channelsSelection.get(
											entry.getKey()).length - 1;
								}
								selectRangeOfChannels(entry.getKey(), false,
										firstChannelNum, lastNum);
							}

						} else {
							// last item channels select
							if (lastChannelNum != NOT_SELECTED) {
								selectRangeOfChannels(
										entry.getKey(),
										false,
										firstChannelNum == NOT_SELECTED ? 0
												: firstChannelNum,
										lastChannelNum);
							}
							break;
						}

					} 
				} else {
					// Each device strictly between the ends gets all its channels, and its device
					// row too when it is selectable.
					if (entry.getValue().isSelectable()) {
						entry.getValue().setSelection(true, false, 0);
						this.deviceSelection.add(entry.getKey());
					}

					if (!entry.getKey().equals(last)) {
						selectRangeOfChannels(entry.getKey(), true, -1, -1);
					} else {
						// last item channels select
						if (lastChannelNum != NOT_SELECTED) {
							selectRangeOfChannels(entry.getKey(), false, 0,
									lastChannelNum);
						}
						break;
					}
				}
			}
		}

	}

	/**
	 * A reverse lookup by linear scan over the map; it returns null when the panel is not in the
	 * map.
	 */
	private DeviceRegistryEntry getEntry(MDDevicePanelItem devicePanelItem) {
		synchronized (devicePanelItems) {
			Iterator<Entry<DeviceRegistryEntry, MDDevicePanelItem>> iterator = devicePanelItems
					.entrySet().iterator();

			while (iterator.hasNext()) {
				Entry<DeviceRegistryEntry, MDDevicePanelItem> next = iterator
						.next();
				if (next.getValue().equals(devicePanelItem)) {
					return next.getKey();
				}
			}
			return null;
		}
	}

	public List<DeviceRegistryEntry> getSelectedDevices() {
		// Returns a new list, so changing it does not touch the tree's selection.
		return new ArrayList<DeviceRegistryEntry>(deviceSelection);
	}

	public Map<DeviceRegistryEntry, boolean[]> getSelectedChannels() {
		// Only the map is copied; the boolean arrays are the same objects, so later selection
		// changes show through in the returned map.
		return new HashMap<DeviceRegistryEntry, boolean[]>(channelsSelection);
	}

	/**
	 * Flag arrays are reset in place rather than removed, so each device keeps its channel count
	 * for later Shift ranges.
	 */
	public void clearSelection() {
		synchronized (devicePanelItems) {
			if (!deviceSelection.isEmpty()) {
				for (DeviceRegistryEntry entry : deviceSelection) {
					MDDevicePanelItem deviceItem = devicePanelItems.get(entry);
					if (deviceItem == null) {
						continue;
					}
					deviceItem.setSelection(false, false, 0);
				}
			}

			deviceSelection.clear();

			for (Entry<DeviceRegistryEntry, MDDevicePanelItem> entrySet : devicePanelItems
					.entrySet()) {
				entrySet.getValue().selectSubItems(false);
				if (channelsSelection.containsKey(entrySet.getKey())) {
					Arrays.fill(channelsSelection.get(entrySet.getKey()), false);
				}
			}
		}
	}

	/**
	 * The array index comes from the item data. A missing or out-of-range index is logged and
	 * ignored, since the RuntimeException is caught.
	 */
	private void removeChannelItemFromSelection(MDChannelPanelItem item) {
		MDDevicePanelItem deviceItem = (MDDevicePanelItem) item
				.getParentItem();

		synchronized (devicePanelItems) {
			DeviceRegistryEntry entry = getEntry(deviceItem);
			if (entry == null) {
				return;
			}

			if (channelsSelection.containsKey(entry)) {
				try {
					channelsSelection.get(entry)[((Integer) item.getData()).intValue()] = false;
				} catch (RuntimeException e) {
					logger.warn("Cannot properly deselect channel item");
				}
			}
		}
	}

	/**
	 * from and to are inclusive and are ignored when all is true; for example, from 1 to 3 selects
	 * sub-items 1, 2 and 3 and fills flags [1, 4). This method takes no lock itself, and its only
	 * caller here already holds devicePanelItems.
	 */
	private void selectRangeOfChannels(DeviceRegistryEntry deviceEntry,
			boolean all, int from, int to) {

		MDDevicePanelItem deviceItem = devicePanelItems.get(deviceEntry);

		if (deviceItem == null) {
			return;
		}

		if (!all) {
			for (int i = from; i <= to; i++) {
				deviceItem.selectSubItem(i, true);
			}

			if (channelsSelection.containsKey(deviceEntry)) {
				Arrays.fill(channelsSelection.get(deviceEntry), from, to + 1,
						true);
			}

		} else {
			deviceItem.selectSubItems(true);

			if (channelsSelection.containsKey(deviceEntry)) {
				Arrays.fill(channelsSelection.get(deviceEntry), true);
			}

		}
	}

	/**
	 * Empties the collections before SWT disposes the children, so the children's dispose notices
	 * find no entry and no flags to update.
	 */
	@Override
	public void dispose() {
		deviceSelection.clear();
		channelsSelection.clear();
		listeners.clear();
		devicePanelItems.clear();

		super.dispose();
	}

	/**
	 * Channel rows that were selected also clear their flag, which keeps channelsSelection in step
	 * with the rows still shown.
	 */
	@Override
	public void widgetDisposed(DisposeEvent e) {
		if (e.widget instanceof MDDevicePanelItem) {
			addRemovePanelItemListener((MDDevicePanelItem) e.widget, false);
		} else if (e.widget instanceof MDChannelPanelItem) {
			MDChannelPanelItem item = (MDChannelPanelItem) e.widget;
			addRemovePanelItemListener(item, false);

			if (item.isSelected()) {
				removeChannelItemFromSelection(item);
			}
		}

		e.widget.removeDisposeListener(this);
	}

}
