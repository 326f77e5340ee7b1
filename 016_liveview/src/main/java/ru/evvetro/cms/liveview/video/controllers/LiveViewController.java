/*
 * Drives one split screen as its drop listener, slot-close listener and presets panel listener.
 * LiveViewContext holds the real channel-to-slot assignments and redraws on update(), which
 * follows each change. channelsToSlot mirrors those assignments by slot id. Channels arrive by
 * dropping channel or provider lists, by dragging between slots, from a stored preset, or carried
 * over on a layout change. Presets are built from the context's map and stored in the preset
 * registry.
 */
package ru.evvetro.cms.liveview.video.controllers;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DropTarget;
import org.eclipse.swt.dnd.DropTargetAdapter;
import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Display;

import ru.evvetro.cms.core.data.SlotLayout;
import ru.evvetro.cms.core.data.persistence.DeviceRegistryEntry;
import ru.evvetro.cms.core.data.persistence.Preset;
import ru.evvetro.cms.core.data.persistence.PresetItem;
import ru.evvetro.cms.core.data.states.Connected;
import ru.evvetro.cms.core.exceptions.DeviceException;
import ru.evvetro.cms.core.exceptions.service.devicesregistry.CanNotGetDeviceException;
import ru.evvetro.cms.core.exceptions.service.preset.CanNotAddPresetException;
import ru.evvetro.cms.core.exceptions.service.preset.CanNotRemovePresetException;
import ru.evvetro.cms.core.exceptions.service.slotlayout.CanNotGetSlotLayoutException;
import ru.evvetro.cms.core.interfaces.device.Channel;
import ru.evvetro.cms.core.interfaces.live.LiveChannel;
import ru.evvetro.cms.core.interfaces.live.LiveChannelsProvider;
import ru.evvetro.cms.liveview.Activator;
import ru.evvetro.cms.liveview.context.LiveViewContext;
import ru.evvetro.cms.splitscreen.SplitScreen;
import ru.evvetro.cms.splitscreen.slot.Slot;
import ru.evvetro.cms.splitscreen.slot.listeners.SlotCloseListener;
import ru.evvetro.cms.splitscreen.slot.states.EmptyState;
import ru.evvetro.cms.ui.dialogs.MDTextInputDialog;
import ru.evvetro.cms.ui.dndstorage.DNDStorage;
import ru.evvetro.cms.ui.layoutpanel.PresetsPanelListener;
import ru.evvetro.cms.ui.services.IRunnable;

public class LiveViewController extends DropTargetAdapter 
	implements SlotCloseListener, PresetsPanelListener {

	private final SplitScreen splitScreen;
	private final LiveViewContext ctx;
	/**
	 * Indexed by slot id and sized to the current layout's slot count; it is replaced whenever the
	 * layout changes, so every slot id must stay below its length.
	 */
	private Channel[] channelsToSlot;

	public LiveViewController(SplitScreen splitScreen) {
		this.splitScreen = splitScreen;
		setDropTarget(splitScreen);
		ctx = LiveViewContext.getInstance();	
		channelsToSlot = new Channel[splitScreen.getSlotCount()];		
	}
	
	/**
	 * Pairs slots with channels by position, so channels needs at least as many entries as slots.
	 * With slots [s2, s3] and channels [a, b, c], s2 gets a and s3 gets b.
	 */
	public void addChannelsToSlots(List<? extends Channel> channels, List<Slot> slots) {

		int k = 0;
		Channel selectedChannel = null;
		for (Slot slot : slots) {
			//Снимаем слушатель закрытия на время переназначения каналов
			slot.removeSlotCloseListener(this);
			channelsToSlot[slot.getId()] = channels.get(k);
			// If the focused slot gets a channel, that channel's audio track is selected once the
			// context is updated.
			if (slot == splitScreen.getFocus()) {
				selectedChannel = channels.get(k);
			}
			k++;
		}
		ctx.setChannelsToSlots(channels, slots, splitScreen);
		ctx.update();
		
		if (selectedChannel != null) {
			Activator.getAudioService().selectTrack(selectedChannel);
		}
		
		//Возвращаем слушатели закрытия
		for (Slot slot : slots) {
			slot.addSlotCloseListener(this);
		}
	}

	/**
	 * Built from the context's map, not from channelsToSlot. Array index i is the slot id, and
	 * empty slots are skipped, so a map [a, null, b] yields items for slots 0 and 2.
	 */
	public Preset getPreset(String name) {
		List<PresetItem> items = new ArrayList<PresetItem>();
		Preset preset = new Preset(name, splitScreen.getSlotsLayout().getID(), items);		
		LiveChannel[] channels = ctx.getChannelsToSlotsMap(splitScreen);
		
		for (int i = 0; i < channels.length; i++) {
			if (channels[i] != null) {
				// The registry entry id is stored, so setPreset can find the device again by
				// getById.
				DeviceRegistryEntry entry = Activator.getLiveProviderRegistry().getDeviceRegistryEntry(channels[i].getDevice());				
				PresetItem item = new PresetItem(i, entry.getId(), channels[i].getId());
				items.add(item);
			}
		}
		preset.setPresetItems(items);
		return preset;
	}

	/**
	 * Clears every slot, switches to the preset's layout, then fills slots item by item. A
	 * provider that throws DeviceException is remembered, and its later items are skipped, so an
	 * unreachable device fails only once. If the layout cannot be found, the slots are left as
	 * they were.
	 */
	public void setPreset(Preset preset) throws CanNotGetDeviceException {
		
		try {
			final SlotLayout slotLayout = Activator.getSlotLayoutRegistry().getById(preset.getSlotLayoutId());			
			for (Slot slot : splitScreen.getSlots()) {				
				ctx.removeSlot(slot);
			}

			// Runs on the UI thread and blocks until it finishes, so getSlotById below sees the
			// new layout's slots; presetSelected calls this from a busy-cursor runnable.
			Display.getDefault().syncExec(new Runnable() {
				@Override
				public void run() {
					splitScreen.setLayout(slotLayout);
				}
			});

			channelsToSlot = new Channel[slotLayout.getSlotsCount()];
			//Сохраним провайдеров для которых произошла ошибка
			Set<LiveChannelsProvider> provider = new HashSet<LiveChannelsProvider>();

			for (PresetItem item : preset.getPresetItems()) {
				Slot slot = splitScreen.getSlotById(item.getSlotId());
				DeviceRegistryEntry entry = Activator.getLiveProviderRegistry().getById(item.getDeviceId());
				LiveChannelsProvider liveChannelsProvider = (LiveChannelsProvider) Activator.getLiveProviderRegistry().getDevice(entry);
				
				if (provider.contains(liveChannelsProvider)) {
					continue;
				}

				try {
					LiveChannel channel = getLiveChannel(liveChannelsProvider, item.getChannelId());
					// A null channel, from an unknown id or an interrupt, leaves the slot empty.
					if (channel != null) {
						ctx.setChannelToSlot(channel, slot, splitScreen);
						channelsToSlot[item.getSlotId()] = channel;
					}
				} catch (DeviceException e) {
					e.printStackTrace();
					provider.add(liveChannelsProvider);
				}
			}
		} catch (CanNotGetSlotLayoutException e) {
			e.printStackTrace();
		}
		// The context is refreshed even when the layout lookup failed.
		ctx.update();
	}

	/**
	 * Connects the provider if its synchronized state is not Connected, then searches its channels
	 * for a matching id. free() runs on every path, including a thrown DeviceException. The method
	 * returns null when nothing matches or the thread is interrupted.
	 */
	public LiveChannel getLiveChannel(LiveChannelsProvider provider, int id) throws DeviceException {		
		try {
			Object cState = provider.synchronize();
			if (cState instanceof Connected == false) {
				provider.connect();
			}

			List<? extends LiveChannel> liveChannels = provider.getLiveChannels();
			for (LiveChannel c : liveChannels) {
				if (c.getId() == id) {					
					return c;
				}
			}
		} catch (InterruptedException e) {
			// прерывание: канал не найден
		} finally {
			provider.free();
		}
		return null;
	}

	/**
	 * Устанавливает новую структуру раскладки.
	 */
	public void setSlotLayout(SlotLayout slotLayout) {
		// Slots the user has emptied lose their remembered channel first, so they are not refilled
		// in the new layout.
		for (int i = 0; i < channelsToSlot.length; i++) {
			if (channelsToSlot[i] != null &&
					splitScreen.getSlotById(i).getState() instanceof EmptyState) {
				channelsToSlot[i] = null;
			}
		}
		
		for (Slot slot : splitScreen.getSlots()) {				
			ctx.removeSlot(slot);
		}
		
		splitScreen.setLayout(slotLayout);

		List<Channel> channels = new ArrayList<Channel>(slotLayout.getSlotsCount());
		List<Slot> slotList = new ArrayList<Slot>(slotLayout.getSlotsCount());

		// Channels carry over by slot id up to the smaller of the new slot count and the old array
		// length. Old slots 0 and 3 filled, new layout of 2 slots: only slot 0's channel is kept.
		for (int i = 0; i < Math.min(slotLayout.getSlotsCount(), channelsToSlot.length); i++) {
			if (channelsToSlot[i] != null) {
				channels.add(channelsToSlot[i]);
				slotList.add(splitScreen.getSlotById(i));
			}
		}
		// The array is resized before addChannelsToSlots fills it again by slot id.
		channelsToSlot = new Channel[slotLayout.getSlotsCount()];

		addChannelsToSlots(channels, slotList);
	}

	public void closeAllSlots() {
		for (Slot slot : splitScreen.getSlots()) {				
			ctx.removeSlot(slot);
		}	
		
		for (int i = 0; i < channelsToSlot.length; i++) {
			channelsToSlot[i] = null;
		}
		ctx.update();
		
	}
	private void setDropTarget(SplitScreen splitScreen) {
		Transfer[] types = new Transfer[] { TextTransfer.getInstance() };
		// Only move drops carrying text are accepted; that text is a key into DNDStorage.
		DropTarget target = new DropTarget(splitScreen, DND.DROP_MOVE);
		target.setTransfer(types);
		target.addDropListener(this);
	}
	
	@Override
	public void drop(DropTargetEvent event) {
		
		//достаем список
		if (DNDStorage.get((String) event.data) instanceof Object[]) {
		
			Object[] source = (Object[]) DNDStorage.get((String) event.data);
			final List<LiveChannel> channels = new ArrayList<LiveChannel>();
			final Set<LiveChannelsProvider> channelsProviders = new HashSet<LiveChannelsProvider>();
	
			for (Object object : source) {
				// Providers are turned into their channels later; plain channels are used as they
				// are.
				if (object instanceof LiveChannelsProvider) {
					channelsProviders.add((LiveChannelsProvider) object);
				} else if (object instanceof LiveChannel) {
					channels.add((LiveChannel) object);
				}
			}
	
			try {
				// Provider channels are fetched under a busy cursor, and a failing provider is
				// logged without stopping the others.
				Activator.getProgressService().busyCursorWhile(new IRunnable() {
					
					@Override
					public void run() throws InvocationTargetException, InterruptedException {
						for (LiveChannelsProvider channelsProvider : channelsProviders) {
							try {
								channels.addAll(channelsProvider.getLiveChannels());
							} catch (DeviceException e) {
								e.printStackTrace();
							}
						}				
					}
				});
			} catch (Exception e) {		
				e.printStackTrace();
			}
	
			if (!channels.isEmpty()) {
	
				// Drop coordinates come relative to the display and are converted to split-screen
				// coordinates.
				Point m = splitScreen.toControl(event.x, event.y);
				Slot slot = splitScreen.getSlot(m.x, m.y);
	
				if (slot != null) {
					// The split screen picks the target slots from the slot under the cursor and
					// the number of channels.
					addChannelsToSlots(channels, splitScreen.getSlots(slot, channels.size()));
				}
			}
		} else 
			
		//перетаскивание канала из одного слота в другой
		if (DNDStorage.get((String) event.data) instanceof Slot) {
			Slot src = (Slot) DNDStorage.get((String) event.data);
			Point m = getSplitScreen().toControl(event.x, event.y);
			Slot dst = getSplitScreen().getSlot(m.x, m.y);

			Channel srcChannel = ctx.getChannelBySlot(src);
			Channel dstChannel = ctx.getChannelBySlot(dst);
			
			// If the source slot is empty, the destination's channel moves to the source; if the
			// destination is empty, the source's channel moves; if both are filled, the lists pair
			// crosswise to swap them.
			if (srcChannel == null) {
				ctx.removeSlot(dst);
				ctx.setChannelToSlot(dstChannel, src, splitScreen);
				ctx.update();
			} else if (dstChannel == null) {
				ctx.removeSlot(src);
				ctx.setChannelToSlot(srcChannel, dst, splitScreen);	
				ctx.update();
			} else {
				List<Channel> channels = new ArrayList<Channel>(2);
				List<Slot> slots = new ArrayList<Slot>(2);
				channels.add(srcChannel);
				channels.add(dstChannel);
				slots.add(dst);
				slots.add(src);
				ctx.setChannelsToSlots(channels, slots, splitScreen);
				ctx.update();
			}
			// The mirror array is swapped to match in all three cases.
			channelsToSlot[src.getId()] = dstChannel;
			channelsToSlot[dst.getId()] = srcChannel;
		}
	}

	@Override
	public void dragLeave(DropTargetEvent event) {
		splitScreen.dragLeave();
	}

	@Override
	public void dragOver(DropTargetEvent event) {
		// Converted the same way as in drop before the split screen handles the hover.
		Point p = splitScreen.toControl(event.x, event.y);
		splitScreen.dragOver(p.x, p.y);
	}

	public SplitScreen getSplitScreen() {
		return splitScreen;
	}
	
	/**
	 * Called when a slot closes. addChannelsToSlots re-adds this listener whenever a slot is
	 * refilled.
	 */
	@Override
	public void close(Slot slot) {
		channelsToSlot[slot.getId()] = null;
		slot.removeSlotCloseListener(this);
	}

	@Override
	public void presetSelected(final Preset preset) {
		
		try {
			Activator.getProgressService().busyCursorWhile(new IRunnable() {
				
				@Override
				public void run() throws InvocationTargetException, InterruptedException {
					try {
						setPreset(preset);
					} catch (CanNotGetDeviceException e) {
						e.printStackTrace();
					}
				}
			});
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
				
	}
	
	@Override
	public void newPresetSelected() {
		try {
			MDTextInputDialog inputDialog = new MDTextInputDialog(splitScreen.getShell());
			// The preset is saved only when the dialog is confirmed, using the entered name.
			if (inputDialog.open("Save preset", "Enter new preset name") == Window.OK) {
				Activator.getPresetRegistry().add(getPreset(inputDialog.getInputText()));
			}	
		} catch (CanNotAddPresetException e) {			
			e.printStackTrace();
		}
		
	}
	
	@Override
	public void deletePreset(Preset preset) {
		try {
			Activator.getPresetRegistry().remove(preset);
		} catch (CanNotRemovePresetException e) {
			e.printStackTrace();
		}
	}
}
