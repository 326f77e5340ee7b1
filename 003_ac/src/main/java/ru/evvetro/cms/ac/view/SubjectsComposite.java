/*
 * Shows a single-selection tree with two top-level items. One lists modules from the operation
 * service and the other lists device registry entries. What the user picks is reported to an
 * optional SubjectsListener. Each item's data gives its kind: a Module, a DeviceRegistryEntry, an
 * Integer channel id under a device item, or null for the two group headers. Channels are loaded
 * the first time a device item is selected, by getting the device from the registry and querying
 * its live and playback providers under a busy cursor. The query methods read the current tree
 * selection when called and keep no copy of it.
 */
package ru.evvetro.cms.ac.view;

import java.lang.reflect.InvocationTargetException;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.PlatformUI;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ru.evvetro.cms.core.data.persistence.DeviceRegistryEntry;
import ru.evvetro.cms.core.data.persistence.ac.Module;
import ru.evvetro.cms.core.data.states.Connected;
import ru.evvetro.cms.core.exceptions.DeviceException;
import ru.evvetro.cms.core.exceptions.service.devicesregistry.CanNotGetDeviceException;
import ru.evvetro.cms.core.interfaces.device.Device;
import ru.evvetro.cms.core.interfaces.live.LiveChannel;
import ru.evvetro.cms.core.interfaces.live.LiveChannelsProvider;
import ru.evvetro.cms.core.interfaces.playback.PlaybackChannel;
import ru.evvetro.cms.core.interfaces.playback.PlaybackProvider;
import ru.evvetro.cms.core.services.DevicesRegistry;
import ru.evvetro.cms.core.services.ac.OperationService;

public class SubjectsComposite extends Composite {
	
	private final static Logger logger = LoggerFactory.getLogger(SubjectsComposite.class);
	/**
	 * Built once in the constructor; the data on its items is what the selection listener and
	 * every query method dispatch on.
	 */
	private final Tree tree;
	private final DevicesRegistry devicesRegistry;
	private final OperationService operationService;
	/**
	 * Optional and may be null; every callback site in this class checks it before use.
	 */
	private SubjectsListener listener; 
	
	public SubjectsComposite(Composite parent, DevicesRegistry devicesRegistry, OperationService operationService) {
		super(parent, SWT.NONE);
		this.devicesRegistry = devicesRegistry;
		this.operationService = operationService;
		GridLayout layout = new GridLayout(1, false);
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		setLayout(layout);
		
		//Tree and tree items
		tree = createTree(this);
		tree.setLayoutData(new GridData(GridData.FILL_BOTH));
		tree.addSelectionListener(new SelectionListener() {
			
			@Override
			public void widgetSelected(SelectionEvent e) {
				// A group header carries null data, so it triggers nothingSelected and then
				// matches none of the branches below.
				if (e.item == null) return;
				if (e.item.getData() == null && listener != null) {
					listener.nothingSelected();
				}
				if (e.item.getData() instanceof Module) {
					if (listener != null) {
						listener.moduleSelected((Module)e.item.getData());
					}
				} else if (e.item.getData() instanceof DeviceRegistryEntry) {
					// Channels are added as children before the listener is notified, so they
					// already exist when deviceSelected runs; addChannels returns at once if the
					// item already has children.
					addChannels((TreeItem) e.item, (DeviceRegistryEntry)e.item.getData());
					if (listener != null) {
						listener.deviceSelected((DeviceRegistryEntry)e.item.getData());
					}
				} else if (e.item.getData() instanceof Integer) {
					// Channel items sit directly under their device item, so the parent's data is
					// the DeviceRegistryEntry that owns this channel id.
					TreeItem item = (TreeItem) e.item;
					TreeItem root = item.getParentItem();
					if (listener != null) {
						listener.channelSelected((DeviceRegistryEntry) root.getData(), (int)item.getData());
					}
				}
			}
			
			@Override
			public void widgetDefaultSelected(SelectionEvent e) {}
			
		});
	}
	
	
	//Modules and devices tree
	private Tree createTree(Composite parent) {
		// SWT.SINGLE allows at most one selected item, which is why the query methods look only at
		// the first element of getSelection.
		Tree subjectsTree = new Tree(parent, SWT.SINGLE | SWT.FULL_SELECTION);
		// Modules are added before devices, so the Modules header is the first root item and
		// Devices the second.
		addModules(subjectsTree);
		addDevices(subjectsTree);
		return subjectsTree;
	}
	
	/**
	 * Adds a Modules header with null data and one child per module, labelled with its name and
	 * carrying the Module itself as data.
	 */
	private void addModules(Tree tree) {
		Collection<Module> allModules = operationService.getAllModules();
		TreeItem root = new TreeItem(tree, SWT.NONE);
		root.setText("Modules");
		for (Module module : allModules) {
			TreeItem item = new TreeItem(root, SWT.NONE);
			item.setText(module.getName());
			item.setData(module);
		}
	}
	
	/**
	 * The header is created before the registry call, so it appears even when fetching fails; a
	 * failure is logged and the header is left with no children.
	 */
	private void addDevices(Tree tree) {
		TreeItem root = new TreeItem(tree, SWT.NONE);
		root.setText("Devices");
		Collection<DeviceRegistryEntry> deviceEntries = null;
		try {
			deviceEntries = devicesRegistry.getAll();
		} catch (CanNotGetDeviceException e) {
			logger.error("Unable to get devices", e);
		}
		if (deviceEntries == null) return;
		for (DeviceRegistryEntry entry : deviceEntries) {
			TreeItem item = new TreeItem(root, SWT.NONE);
			item.setText(entry.getName());
			item.setData(entry);
		}
	}
		
	/**
	 * Fills a device item with its channels, live ones first and then playback ones, each child
	 * carrying its channel id as data.
	 */
	private void addChannels(TreeItem root, DeviceRegistryEntry entry) {
		// Existing children mean the channels were already loaded, so later selections skip the
		// device query; if the device returned no channels, the item stays empty and the next
		// selection queries again.
		if (root.getItemCount() > 0) return;
		try {
			Device device = devicesRegistry.getDevice(entry);
			//Live channels section
			addLiveChannelsOnly(root, entry, device);
			//Playback channels section
			addPlaybackChannelsOnly(root, entry, device);
		} catch (CanNotGetDeviceException e) {
			// Not getting the device is only logged; the item stays childless, so selecting it
			// again retries.
			logger.error("Unable to get device", e);
		}
	}
	
	/**
	 * Adds one child with a "[Live] " prefix per live channel, but only when the device provides
	 * live channels.
	 */
	private void addLiveChannelsOnly(TreeItem root, DeviceRegistryEntry entry, Device device) {
		if (device instanceof LiveChannelsProvider) {
			LiveChannelsProvider liveChannelsProvider = (LiveChannelsProvider) device;
			List<LiveChannel> liveChannels = getLiveChannels(liveChannelsProvider, false, getShell());
			for (LiveChannel ch : liveChannels) {
				TreeItem item = new TreeItem(root, SWT.NONE);
				String name = ch.getName();
				if (name == null) {
					// An unnamed channel is labelled from its id plus one, so id 0 becomes
					// "Channel 1" and id 3 becomes "Channel 4".
					name = "Channel " + (ch.getId() + 1);
				}
				name = "[Live] " + name;
				item.setText(name);
				// The id is stored boxed as an Integer, which is how the selection listener and
				// the query methods recognise a channel item.
				item.setData(ch.getId());
			}
		}
	}
	
	/**
	 * Package-visible helper that runs the fetch under the workbench busy cursor and returns the
	 * gathered list, which stays empty if the provider fails or the task is interrupted.
	 */
	static List<LiveChannel> getLiveChannels(final LiveChannelsProvider liveChannelsProvider, final boolean silently, Shell shell) {
		// Final so the anonymous runnable can fill it; the results reach the caller only through
		// this list.
		final List<LiveChannel> liveChannels = new ArrayList<>();
		try {
			PlatformUI.getWorkbench().getProgressService().busyCursorWhile(new IRunnableWithProgress() {
			
				@Override
				public void run(IProgressMonitor monitor)
						throws InvocationTargetException, InterruptedException {
					try {
						// Connects only when synchronize reports a state other than Connected; the
						// finally block frees the provider whether the fetch succeeds or fails.
						if (!(liveChannelsProvider.synchronize() instanceof Connected)) {
							liveChannelsProvider.connect();
						}
						liveChannels.addAll(liveChannelsProvider.getLiveChannels());
					} catch (DeviceException e) {
						// Wrapping the device error is how the runnable reports failure through
						// busyCursorWhile to the catch below.
						throw new InvocationTargetException(e);
					} finally {
						liveChannelsProvider.free();
					}
				}
			});
		} catch (InvocationTargetException e1) {
			// When silently is true, a failure shows only as an empty list; otherwise an error box
			// opens on the given shell.
			if (!silently) {
				MessageBox mb = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
				mb.setMessage("Unable to get live channels from device. Check connection parameters");
				mb.open();
			}
		} catch (InterruptedException e1) {
			// An interruption is only traced, and the list is returned with whatever was added
			// before it.
			logger.trace("Task interrupted");
		}
		return liveChannels;
	}
	
	/**
	 * Works like addLiveChannelsOnly but uses a "[Playback] " prefix; because it runs second,
	 * playback children follow the live ones.
	 */
	private void addPlaybackChannelsOnly(TreeItem root, DeviceRegistryEntry entry, Device device) {
		if (device instanceof PlaybackProvider) {
			PlaybackProvider playbackProvider = (PlaybackProvider) device;
			List<PlaybackChannel> playbackChannels = getPlaybackChannels(playbackProvider, false, getShell());
			for (PlaybackChannel ch : playbackChannels) {
				TreeItem item = new TreeItem(root, SWT.NONE);
				String name = ch.getName();
				if (name == null) {
					name = "Channel " + (ch.getId() + 1);
				}
				name = "[Playback] " + name;
				item.setText(name);
				item.setData(ch.getId());
			}
		}
	}
	
	/**
	 * Runs the same connect, fetch and free sequence as getLiveChannels, on a PlaybackProvider and
	 * with its own error message.
	 */
	static List<PlaybackChannel> getPlaybackChannels(final PlaybackProvider playbackProvider, final boolean silently, Shell shell) {
		final List<PlaybackChannel> playbackChannels = new ArrayList<>();
		try {
			PlatformUI.getWorkbench().getProgressService().busyCursorWhile(new IRunnableWithProgress() {
				
				@Override
				public void run(IProgressMonitor monitor)
						throws InvocationTargetException, InterruptedException {
					try {
						if (!(playbackProvider.synchronize() instanceof Connected)) {
							playbackProvider.connect();
						}
						playbackChannels.addAll(playbackProvider.getPlaybackChannels());
					} catch (DeviceException e) {
						throw new InvocationTargetException(e);
					} finally {
						playbackProvider.free();
					}
				}
			});
		} catch (InvocationTargetException e1) {
			if (!silently) {
				MessageBox mb = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
				mb.setMessage("Unable to get playback channels from device. Check connection parameters");
				mb.open();
			}
		} catch (InterruptedException e1) {
			logger.trace("Task interrupted");
		}
		return playbackChannels;
	}
	
	/**
	 * True for a selected module, device or channel item; the two headers have null data and count
	 * as no selection.
	 */
	public boolean hasSelection() {
		if (tree.getSelectionCount() == 0) {
			return false;
		}
		if (tree.getSelection()[0].getData() == null) {
			return false;
		}
		return true;
	}
	
	public boolean hasModuleSelection() {
		if (tree.getSelectionCount() > 0 && tree.getSelection()[0].getData() instanceof Module) {
			return true;
		}
		return false;
	}
	
	public boolean hasDeviceSelection() {
		if (tree.getSelectionCount() > 0 && tree.getSelection()[0].getData() instanceof DeviceRegistryEntry) {
			return true;
		}
		return false;
	}
	
	public boolean hasChannelSelection() {
		if (tree.getSelectionCount() > 0 && tree.getSelection()[0].getData() instanceof Integer) {
			return true;
		}
		return false;
	}
	
	public Module getSelectedModule() {
		if (tree.getSelectionCount() > 0 && tree.getSelection()[0].getData() instanceof Module) {
			return (Module) tree.getSelection()[0].getData();
		}
		return null;
	}
	
	public DeviceRegistryEntry getSelectedDevice() {
		if (tree.getSelectionCount() > 0 && tree.getSelection()[0].getData() instanceof DeviceRegistryEntry) {
			return (DeviceRegistryEntry) tree.getSelection()[0].getData();
		}
		return null;
	}
	

	
	/**
	 * Pairs the selected channel id with the entry of its parent device item; returns null unless
	 * a channel item is selected.
	 */
	public Map.Entry<DeviceRegistryEntry, Integer> getSelectedChannel() {
		if (tree.getSelectionCount() > 0 && tree.getSelection()[0].getData() instanceof Integer) {
			TreeItem item = tree.getSelection()[0];
			TreeItem root = item.getParentItem();
			Map.Entry<DeviceRegistryEntry, Integer> entry = new AbstractMap.SimpleEntry<DeviceRegistryEntry, Integer>((DeviceRegistryEntry)root.getData(), (Integer)item.getData());
			return entry;
		}
		return null;
	}
	
	/**
	 * Replaces any earlier listener; passing null stops notifications, since every callback checks
	 * for null.
	 */
	public void setListener(SubjectsListener listener) {
		this.listener = listener;
	}

}
