/*
 * Runs archive event searches on a CString device for each selected channel and reports every hit
 * to a SearchClient. search holds the playback provider's lock for the whole run. searchExecute
 * asks the protocol for records on each channel between start and end, converted to device time.
 * The same bit values build the request mask from the selected events and turn each result's type
 * back into event objects.
 */
package ru.evvetro.cms.drivers.common.cstring.gui;

import java.util.ArrayList;
import java.util.List;

import ru.evvetro.cms.archive.search.modules.StandartArchiveSearchModule;
import ru.evvetro.cms.core.data.archive.events.CamOff;
import ru.evvetro.cms.core.data.archive.events.DiOn;
import ru.evvetro.cms.core.data.archive.events.Event;
import ru.evvetro.cms.core.data.archive.events.MotionOn;
import ru.evvetro.cms.core.exceptions.DeviceException;
import ru.evvetro.cms.core.interfaces.playback.ArchiveSearchResult;
import ru.evvetro.cms.core.interfaces.playback.PlaybackChannel;
import ru.evvetro.cms.core.interfaces.playback.PlaybackProvider;
import ru.evvetro.cms.core.interfaces.playback.SearchClient;
import ru.evvetro.cms.drivers.common.cstring.CStringDevice;
import ru.evvetro.cms.drivers.common.cstring.protocol.command.data.SearchResult;
import ru.evvetro.cms.drivers.common.cstring.protocolImpl.CStringProtocolImpl;

public class CStringStandardSearchModule  extends StandartArchiveSearchModule{

	private  CStringDevice cStringDevice;
	private Event[] supportedEvents = {new MotionOn(), new DiOn(), new CamOff()};
	private CStringProtocolImpl protocolImpl;
	
	public CStringStandardSearchModule(final PlaybackProvider device, final CStringProtocolImpl protocolImpl) {
		super(device);
		// The cast requires the provider to be a CStringDevice; any other provider throws
		// ClassCastException here.
		cStringDevice = (CStringDevice)device;
		this.protocolImpl = protocolImpl;
	}

	@Override
	public Event[] getSupportedEvents() {
		return supportedEvents;
	}

	@Override
	public void search(final SearchClient client) throws DeviceException {
		// The lock is taken before the try, so free in finally runs only after a successful lock.
		// Any exception, including a DeviceException, is rewrapped in a new DeviceException.
		getPlaybackProvider().lock();
		try {
			searchExecute(client);
		} catch (Exception e) {
			throw new DeviceException(e);
		} finally {
			getPlaybackProvider().free();
		}		
		
	}	
	
	private void searchExecute(final SearchClient client) throws DeviceException
	{
		protocolImpl.requestDaysWithRecords(2012, 6);
		for (int selectedChannel : selectedChannelsIds) {
			// Interruption is checked only between channels, so a channel already being searched
			// finishes first.
			if (Thread.currentThread().isInterrupted())
				return;
			PlaybackChannel channel = cStringDevice.getPlaybackChannels().get(selectedChannel);
			List<SearchResult> results = protocolImpl.search(getEventsId(), selectedChannel, cStringDevice.toDVRTime(start.getTimeInMillis()), cStringDevice.toDVRTime(end.getTimeInMillis()));
			for(SearchResult result : results)
			{
				long r = result.getUtcTime();
				// Result times are converted from device time back to epoch milliseconds, matching
				// the scale of start and end.
				r = cStringDevice.fromDVRTime(r);
				ArchiveSearchResult archiveSearchResult = new ArchiveSearchResult(channel.getId(), r,null, null, getResultEvents(result));
				// The channel is looked up again in the inherited channels list; null is set if no
				// id matches.
				archiveSearchResult.setChannel(getPlaybackChannel(channel.getId()));
				client.notify(archiveSearchResult);
			}
		}
	}
	
	private PlaybackChannel getPlaybackChannel(int channelId)
	{
		for(Object item : channels)
		{
			PlaybackChannel channel = (PlaybackChannel) item;
			if(channel.getId() == channelId)
				return channel;
		}
		return null;
	}
	
	// Type bits: 0x02 motion, 0x04 digital input, 0x40 camera off
	private List<Event> getResultEvents(SearchResult result)
	{
		List<Event> events = new ArrayList<Event>(3);
		if((result.getType() & 0x02) != 0)
		{
			events.add(new MotionOn());
		}
		if((result.getType() & 0x04) != 0)
		{
			events.add(new DiOn());
		}
		if((result.getType() & 0x40) != 0)
		{
			events.add(new CamOff());
		}
		return events;
	}
	
	private int getEventsId()
	{
		// For example, MotionOn and CamOff selected give 0x02 | 0x40 = 0x42. Other event types add
		// no bit, and an empty selection gives 0.
		int rslt = 0;
		for(Event event : events)
		{
			if(event instanceof MotionOn)
				rslt |= 0x02;
			else if(event instanceof DiOn)
				rslt |= 0x04;
			else if(event instanceof CamOff)
				rslt |= 0x40;
		}
		return rslt;
	}
}
