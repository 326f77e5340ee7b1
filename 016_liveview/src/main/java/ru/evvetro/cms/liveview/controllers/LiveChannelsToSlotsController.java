/*
 * Binds one live channel to the split-screen slots that show it and drives the decoder feeding
 * those slots. The manager attaches slots with addSlot, hands over a decoder thread with
 * setDecoder and calls timerTask on every tick. decodeToTexture then pushes frames through the PBO
 * surfaces and redraws. Resize, zoom and expand/contract events only set updateCurrent, so the
 * next tick repaints the current frame. When the last slot closes, the manager is asked to update,
 * which stops the decoder and drops this controller.
 */
package ru.evvetro.cms.liveview.controllers;

import java.text.SimpleDateFormat;

import org.eclipse.swt.widgets.Display;

import ru.evvetro.cms.core.data.events.LiveEvent;
import ru.evvetro.cms.core.data.events.live.DI;
import ru.evvetro.cms.core.data.events.live.DO;
import ru.evvetro.cms.core.data.events.live.Motion;
import ru.evvetro.cms.core.data.states.DeviceState;
import ru.evvetro.cms.core.data.states.Idle;
import ru.evvetro.cms.core.data.states.LiveView;
import ru.evvetro.cms.core.exceptions.DeviceException;
import ru.evvetro.cms.core.interfaces.live.LiveChannel;
import ru.evvetro.cms.core.interfaces.live.LiveChannelsProvider;
import ru.evvetro.cms.decoder.interfaces.CommonDecoder;
import ru.evvetro.cms.decoder.interfaces.DecodedFrame;
import ru.evvetro.cms.decoder.interfaces.VideoOutput;
import ru.evvetro.cms.liveview.Activator;
import ru.evvetro.cms.splitscreen.SplitScreen;
import ru.evvetro.cms.splitscreen.controllers.SlotsImmutableArray;
import ru.evvetro.cms.splitscreen.pbo.PBOSurfaceFactory;
import ru.evvetro.cms.splitscreen.slot.Slot;
import ru.evvetro.cms.splitscreen.slot.icons.DiIcon;
import ru.evvetro.cms.splitscreen.slot.icons.DoIcon;
import ru.evvetro.cms.splitscreen.slot.icons.MotionIcon;
import ru.evvetro.cms.splitscreen.slot.icons.SlotIcon;
import ru.evvetro.cms.splitscreen.slot.listeners.SlotCloseListener;
import ru.evvetro.cms.splitscreen.slot.listeners.ZoomListener;
import ru.evvetro.cms.splitscreen.slot.states.EmptyState;
import ru.evvetro.cms.splitscreen.slot.states.WaitState;
import ru.evvetro.cms.ui.opengl.effects.ExpandContractListener;
import ru.evvetro.cms.ui.opengl.events.GLControlEvent;
import ru.evvetro.cms.ui.opengl.events.GLFocusEvent;
import ru.evvetro.cms.ui.opengl.listeners.GLControlListener;
import ru.evvetro.cms.ui.opengl.listeners.GLFocusListener;
import ru.evvetro.cms.ui.opengl.resources.GLRectangle;
import ru.evvetro.cms.ui.opengl.widgets.GLWidget;

public class LiveChannelsToSlotsController implements ZoomListener, ExpandContractListener, SlotCloseListener, GLFocusListener
{
	private final String deviceName;
	private final LiveChannel channel;
	/**
	 * Read on timer ticks and written by setDecoder, removeAllSlots and, on the display thread,
	 * close. It is null until a decoder is started and again after it is stopped.
	 */
	private volatile CommonDecoder decoder;
	private final SlotsImmutableArray slots;
	private final SlotStatesController statesController;
	private final LiveViewControllersManager manager;
	private PBOSurfaceFactory surfaceFactory;
	private SplitScreen splitScreen;
	/**
	 * Static, so it is shared by every controller; focusGained uses it to take focus from
	 * whichever split screen held it last.
	 */
	private static SplitScreen focusedSplitScreen;
	/**
	 * Set by resize, zoom and expand/contract events; the next tick without a new frame repaints
	 * decoder.current() and clears it.
	 */
	private boolean updateCurrent;
	/**
	 * Consecutive ticks without a new frame, held at 500 once reached.
	 */
	private int withoutFrames;
	
	
	public LiveChannelsToSlotsController(String deviceName,LiveChannel channel,SplitScreen splitScreen,LiveViewControllersManager manager)
	{
		this.surfaceFactory = new PBOSurfaceFactory(splitScreen);
		this.deviceName = deviceName;
		this.channel = channel;
		this.splitScreen = splitScreen;
		this.manager = manager;
		this.slots = new SlotsImmutableArray();
		// The states controller observes the device and starts every slot in WAIT until frames
		// arrive.
		statesController = new SlotStatesController(slots, this);
		channel.getDevice().addStateObserver(statesController);
		statesController.setState(SlotStatesController.State.WAIT);
		updateCurrent = false;
		// A resized composite changes the output geometry, so the decoder must re-layout and the
		// current frame must be redrawn.
		splitScreen.getComposite().addControlListener(
				new GLControlListener(){

					@Override
					public void controlMoved(GLControlEvent e) {}

					@Override
					public void controlResized(GLControlEvent e) {
						
						if(decoder != null)
						{
							decoder.update();
						}
						updateCurrent = true;
					
					}});
	}

	public void addSlot(Slot slot)
	{
		slots.addSlot(slot);
		slot.setName(getSlotName());
		slot.addExpandContractListener(this);
		WaitState state = new WaitState("Connecting");
		slot.setState(state);
		slot.addSlotCloseListener(this);
		slot.getComposite().addFocusListener(this);
		statesController.addSlot(slot);
		// With a running decoder the slot's output joins at once; otherwise setDecoder registers
		// it later together with the others.
		if(decoder != null)
		{
			decoder.addVideoOutput(slot.getVideoOutput());
			decoder.update();	
		}
	}
	
	/**
	 * Full detach: the output leaves the decoder and the slot is blanked and loses its icons.
	 * Audio is muted if this slot held focus.
	 */
	private void removeSlot(Slot slot)
	{
		if(decoder != null)
		{
			decoder.removeVideoOutput(slot.getVideoOutput());
			decoder.update();
		}
		slot.removeSlotCloseListener(this);
		slot.getComposite().removeFocusListener(this);
		slot.removeExpandContractListener(this);
		slots.removeSlot(slot);
		slot.setName("");
		slot.setState(new EmptyState());
		slot.setEventIcons(null);
		if(splitScreen.getFocus() == slot)
		{
			Activator.getAudioService().selectTrack(null);
		}
	}

	public void timerTask()
	{
		// Same lock as setDecoder, so the decoder cannot be swapped in the middle of a frame.
		synchronized(this)
		{
			decodeToTexture();
		}
	}
	
	private void decodeToTexture()
	{
		if(decoder == null)
		{
			return;
		}
	
		// A new frame is taken only when decoder.next() reports one and the device is in LiveView;
		// seeing one switches the slots to VIDEO.
		if((decoder.next() != null) && (channel.getDevice().getState() instanceof LiveView))
		{
			statesController.setState(SlotStatesController.State.VIDEO);
			DecodedFrame frame = decoder.pollToCurrent();
			if(frame == null)
			{
				return;
			}
			// Order matters: the frame fills the PBO surfaces and sets the outputs, then
			// surfaceFactory.load uploads the PBOs into textures before updateGL draws them.
			frame.loadSurfaces(surfaceFactory);			
			frame.setVideoOutputs();
			surfaceFactory.load();
			// A frame dated 14:05:09 shows "14:05:09" on every slot.
			SimpleDateFormat df = new SimpleDateFormat("HH:mm:ss");
			String time = df.format(frame.getFrame().getDate());	
			// One icon per event, in event order; an event that is not Motion, DI or DO leaves a
			// null entry.
			SlotIcon icons[] = new SlotIcon[frame.getFrame().getEvents().length]; 
			for(int k = 0; k < icons.length; k++)
			{
				LiveEvent event = frame.getFrame().getEvents()[k];
				if(event instanceof Motion)
				{
					icons[k] = new MotionIcon(splitScreen.getMainTexture());	
				}
				if(event instanceof DI)
				{
					icons[k] = new DiIcon(splitScreen.getMainTexture());
				}
				if(event instanceof DO)
				{
					icons[k] = new DoIcon(splitScreen.getMainTexture());
				}
			}
			for(Slot slot : slots.getSlots())
			{
				slot.setTime(time);
				slot.setEventIcons(icons);
			}
			// A new frame restarts the signal-lost count.
			withoutFrames = 0;
			splitScreen.updateGL();
			return;
		}
		else if(updateCurrent)
		{

			// Repaints the frame already decoded, without consuming a new one, after a layout
			// change.
			DecodedFrame frame = decoder.current();
			if(frame != null)
			{
				frame.loadSurfaces(surfaceFactory);			
				frame.setVideoOutputs();
				surfaceFactory.load();
				splitScreen.updateGL();
			}
			updateCurrent = false;
		}
		// count timer ticks without a new frame; after 500 the signal is considered lost
		withoutFrames++;
		if(withoutFrames >= 500)
		{
			if(statesController.getState() == SlotStatesController.State.VIDEO) 
			{
				statesController.setState(SlotStatesController.State.SIGNAL_LOST);
			}
			// Holding the counter at 500 keeps it from growing without bound. After 499 frameless
			// ticks, the 500th moves VIDEO to SIGNAL_LOST; other states are left alone.
			withoutFrames = 500;
		}
		
	}
	
	/**
	 * Device "Cam" with channel "1" gives "Cam / 1"; a channel with a null name gives just "Cam".
	 */
	private String getSlotName()
	{
		if(channel.getName() == null)
		{
			return deviceName;
		}
		return deviceName + " / " + channel.getName(); 
	}
	
	@Override
	public void zoom(VideoOutput videoOutput, VideoOutput thumb) 
	{
		if(decoder == null)
		{
			return;
		}
		// At zoom factor 1 the thumbnail is dropped from the decoder's outputs; any other factor
		// makes the decoder also render into it.
		if(videoOutput.getZoomFactor() == 1)
		{
			decoder.removeVideoOutput(thumb);
		}
		else
		{
			decoder.addVideoOutput(thumb);			
		}
		decoder.update();
		updateCurrent = true;
	}

	@Override
	public void expanded(GLWidget widget, GLRectangle bounds) {
		if(decoder != null)
		{
			decoder.update();
			updateCurrent = true;
		}
	
	}
	@Override
	public void contract(GLWidget widget, GLRectangle bounds) {
		if(decoder != null)
		{
			decoder.update();
			updateCurrent = true;
		}
	}

	public boolean isEmpty() {
		return slots.isEmpty();
	}
	public LiveChannel getChannel()
	{
		return channel;
	}
	
	/**
	 * Matches by equals over the current slot list.
	 */
	public boolean hasSlot(Slot slot)
	{
		for(Slot sSlot : slots.getSlots())
		{
			if(sSlot.equals(slot))
			{
				return true;
			}
		}
		return false;
	}

	/**
	 * Every slot already attached is registered with the new decoder; null only clears the field.
	 */
	public synchronized void setDecoder(CommonDecoder decoder)
	{
		this.decoder = decoder;
		if(decoder == null)
		{
			return;
		}
		for(Slot slot : slots.getSlots())
		{
			decoder.addVideoOutput(slot.getVideoOutput());
		}
		decoder.update();
	}
	
	public CommonDecoder getDecoder()
	{
		return decoder;
	}
	
	/**
	 * Closes each slot; the close that empties the list triggers manager.update.
	 */
	public void release()
	{
		for(Slot slot : slots.getSlots())
		{
			close(slot);
		}
	}
	
	/**
	 * Detaches every slot, then stops the decoder thread. The finally block clears the field even
	 * if the stop is interrupted.
	 */
	public void removeAllSlots()
	{
		for(Slot slot : slots.getSlots())
		{	
			removeSlot(slot);
		}
		if(decoder != null)
		{
			try 
			{
				Activator.getDecoderService().stopDecoderThread(decoder);
			} catch (InterruptedException e) 
			{
				e.printStackTrace();
			}
			finally
			{
				decoder = null;
			}
		}
	}

	/**
	 * Once the last slot is gone, manager.update stops the decoder and removes this controller.
	 * The field is then cleared on the display thread, and the device is asked to reprocess its
	 * live channels.
	 */
	public void close(Slot slot) 
	{
		removeSlot(slot);		
		
		if(slots.isEmpty())
		{
			manager.update();
			try 
			{
				DeviceState state = channel.getDevice().getState();
				// syncExec blocks until the display thread has cleared the field.
				Display.getDefault().syncExec(
						new Runnable(){
							@Override
							public void run() {
								decoder = null;
							}});
				// Channels are reprocessed only while the device is Idle or in LiveView.
				if((state instanceof Idle) || (state instanceof LiveView))
				{
					((LiveChannelsProvider)channel.getDevice()).processLiveChannels();
				}
			} catch (DeviceException e) 
			{
				e.printStackTrace();
			}
		}
	}

	public DecodedFrame getCurrentFrame() {
		// Reading the volatile field once means the null check and the call use the same decoder.
		CommonDecoder currentDecoder = decoder;
		if(currentDecoder == null)
		{
			return null;
		}
		return currentDecoder.current();
	}
	
	@Override
	public void focusGained(GLFocusEvent event) 
	{
		// Clears focus on the previously focused split screen unless it is disposed or is this
		// one. This keeps focus on one split screen at a time, and audio switches to this channel.
		if(focusedSplitScreen != null && focusedSplitScreen != splitScreen)
		{
			if(!focusedSplitScreen.isDisposed())
			{
				focusedSplitScreen.setFocus(null);
			}
		}
		Activator.getAudioService().selectTrack(channel);
		focusedSplitScreen = splitScreen;
	}

	@Override
	public void focusLost(GLFocusEvent event) 
	{
		Activator.getAudioService().selectTrack(null);
	}
	
	public String getDeviceName()
	{
		return deviceName;
	}

	/**
	 * Saves only when a current frame exists.
	 */
	public void createScreenShot() 
	{
		if(getCurrentFrame() != null)
		{
			ScreenShotSaver.save(getCurrentFrame(), getDeviceName(),channel.getName());
		}

	}

	/**
	 * Lighter detach used by the manager when a slot is reassigned. Unlike removeSlot, it neither
	 * calls decoder.update nor clears the event icons.
	 */
	public void remove(Slot slot) 
	{
		slot.removeSlotCloseListener(this);
		slot.getComposite().removeFocusListener(this);
		slot.removeExpandContractListener(this);
		slots.removeSlot(slot);
		slot.setName("");
		slot.setState(new EmptyState());
		CommonDecoder currentDecoder = decoder;
		if(currentDecoder != null)
		{
			currentDecoder.removeVideoOutput(slot.getVideoOutput());
		}
		if(splitScreen.getFocus() == slot)
		{
			Activator.getAudioService().selectTrack(null);
		}
	
	}

}
