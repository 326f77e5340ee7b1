/*
 * Keeps one LiveChannelsToSlotsController per live channel and routes slot assignment, timer ticks
 * and teardown to them. Assigning a slot first detaches it from whichever controller holds it,
 * then finds or creates the controller for the target channel. update reconciles controllers with
 * their channels: empty ones are stopped and dropped, and non-empty ones without a decoder get
 * their channel added. The affected devices are returned to the caller. setDecoders then starts
 * decoder threads for controllers still lacking one.
 */
package ru.evvetro.cms.liveview.controllers;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import ru.evvetro.cms.core.interfaces.device.Channel;
import ru.evvetro.cms.core.interfaces.live.LiveChannel;
import ru.evvetro.cms.core.interfaces.live.LiveChannelsProvider;
import ru.evvetro.cms.core.util.ImmutableArrayList;
import ru.evvetro.cms.decoder.interfaces.CommonDecoder;
import ru.evvetro.cms.liveview.Activator;
import ru.evvetro.cms.liveview.context.LiveViewPredecodeUnit;
import ru.evvetro.cms.splitscreen.SplitScreen;
import ru.evvetro.cms.splitscreen.slot.Slot;

public class LiveViewControllersManager 
{
	private final ImmutableArrayList<LiveChannelsToSlotsController> controllers;

	
	public LiveViewControllersManager()
	{
		controllers = new ImmutableArrayList<LiveChannelsToSlotsController>(10);
	}
	
	/**
	 * Pairs channels.get(i) with slots.get(i), so channels needs at least slots.size() entries,
	 * each a LiveChannel.
	 */
	public void addChannelsToSlots(List<? extends Channel> channels,List<Slot> slots,SplitScreen splitScreen)
	{
		for(int i = 0; i < slots.size(); i++)
		{
			LiveChannel channel = (LiveChannel) channels.get(i);
			Slot slot = slots.get(i);
			removeSlot(slot);
			// Controllers are reused per channel, so several slots showing one channel share one
			// decoder.
			LiveChannelsToSlotsController controller = getController(channel);
			if(controller == null)
			{
				controller = new LiveChannelsToSlotsController(getDeviceName(channel), channel, splitScreen,this);
				controllers.add(controller);		
			}	
			controller.addSlot(slot);
		}
	}
	
	
	public void setChannelToSlot(Channel channel,Slot slot,SplitScreen splitScreen)
	{
		LiveChannel liveChannel = (LiveChannel)channel;
		removeSlot(slot);
		LiveChannelsToSlotsController controller = getController(channel);
		if(controller == null)
		{
			controller = new LiveChannelsToSlotsController(getDeviceName(liveChannel), liveChannel, splitScreen,this);
			controllers.add(controller);
		}
		controller.addSlot(slot);
	}
	
	/**
	 * A slot held by no controller is ignored.
	 */
	public void removeSlot(Slot slot)
	{
		LiveChannelsToSlotsController controller = getController(slot);
		if(controller != null)
		{
			controller.remove(slot);
		}
	}

	/**
	 * Synchronized because it is reached both from callers and from each controller's close.
	 */
	public synchronized Set<LiveChannelsProvider> update()
	{
		Set<LiveChannelsProvider> devices = new HashSet<LiveChannelsProvider>();
		List<LiveChannelsToSlotsController> ctrls = controllers.get();
		for(int i = 0; i < ctrls.size(); i++)
		{
			LiveChannelsToSlotsController controller = ctrls.get(i);
			// An empty controller's decoder thread is stopped and its channel removed. The
			// controller is dropped and its device is recorded, with each device listed once
			// thanks to the set.
			if(controller.isEmpty())
			{
				if(controller.getDecoder() != null)
				{
					CommonDecoder decoder = controller.getDecoder();
					try 
					{
						Activator.getDecoderService().stopDecoderThread(decoder);
					} catch (InterruptedException e) 
					{
						e.printStackTrace();
					}
				}
				controller.setDecoder(null);
				controller.getChannel().remove();
				controllers.remove(controller);		
				devices.add((LiveChannelsProvider)controller.getChannel().getDevice());
			}
			else
			{
				// A non-empty controller without a decoder gets its channel added, and its device
				// is reported for processing.
				if(controller.getDecoder() == null)
				{
					controller.getChannel().add();
					devices.add((LiveChannelsProvider)controller.getChannel().getDevice());
				}
			}
		}
		return devices;
	}

	private String getDeviceName(Channel channel)
	{
		return Activator.getLiveProviderRegistry().getDeviceName(channel.getDevice());
	}
	
	/**
	 * Finds a controller by channel equality; returns null when none matches.
	 */
	private LiveChannelsToSlotsController getController(Channel channel)
	{
		List<LiveChannelsToSlotsController> ctrls = controllers.get();
		for(int i = 0; i < ctrls.size(); i++)
		{
			LiveChannelsToSlotsController controller = ctrls.get(i);
			if(controller.getChannel().equals(channel))
			{
				return controller;
			}
		}
		return null;
	}
	private LiveChannelsToSlotsController getController(Slot slot)
	{
		List<LiveChannelsToSlotsController> ctrls = controllers.get();
		for(int i = 0; i < ctrls.size(); i++)
		{
			LiveChannelsToSlotsController controller = ctrls.get(i);
			if(controller.hasSlot(slot))
			{
				return controller;
			}
		}
		return null;
	}
	
	/**
	 * Each controller decodes and draws within this tick.
	 */
	public void timerEvent() 
	{
		List<LiveChannelsToSlotsController> ctrls = controllers.get();
		for(int i = 0; i < ctrls.size(); i++)
		{
			LiveChannelsToSlotsController controller = ctrls.get(i);
			controller.timerTask();
		}
	}

	public boolean isEmpty() 
	{
		return controllers.isEmpty();
	}
	
	/**
	 * Closing all slots already empties each controller; the update that follows stops decoders
	 * and collects the devices before the list is cleared.
	 */
	public Set<LiveChannelsProvider> release()
	{
		List<LiveChannelsToSlotsController> ctrls = controllers.get();
		for(int i = 0; i < ctrls.size(); i++)
		{
			LiveChannelsToSlotsController controller = ctrls.get(i);
			controller.release();
		}
		Set<LiveChannelsProvider> providers = this.update();
		controllers.clear();
		return providers;
	}

	/**
	 * Strips every slot from controllers on this device, then update stops their decoders and
	 * drops them.
	 */
	public void disconnect(LiveChannelsProvider provider)
	{
		List<LiveChannelsToSlotsController> ctrls = controllers.get();
		for(int i = 0; i < ctrls.size(); i++)
		{
			LiveChannelsToSlotsController controller = ctrls.get(i);
			if(controller.getChannel().getDevice().equals(provider))
			{
				controller.removeAllSlots();
			}
		}
		this.update();		
	}

	/**
	 * Only controllers without a decoder get a new decoder thread, built from a predecode unit for
	 * their channel.
	 */
	public void setDecoders() {
		List<LiveChannelsToSlotsController> ctrls = controllers.get();
		for(int i = 0; i < ctrls.size(); i++)
		{
			LiveChannelsToSlotsController controller = ctrls.get(i);
			if(controller.getDecoder() == null)
			{
				controller.getChannel().add();
				controller.setDecoder(Activator.getDecoderService().startDecoderThread(new LiveViewPredecodeUnit(controller.getChannel())));
			}
		}
		
	}

	/**
	 * Returns null when no controller holds the slot.
	 */
	public LiveChannel getChannel(Slot slot) 
	{
		List<LiveChannelsToSlotsController> ctrls = controllers.get();
		for(int i = 0; i < ctrls.size(); i++)
		{
			LiveChannelsToSlotsController controller = ctrls.get(i);
			if(controller.hasSlot(slot))
			{
				return controller.getChannel();
			}
		}
		return null;		
	}

}
