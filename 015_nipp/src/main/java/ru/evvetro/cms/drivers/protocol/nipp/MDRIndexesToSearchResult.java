/*
 * Merges a stream of decoded frames into per-channel time ranges for archive search. Each call to
 * addDataIndex does one of three things: it starts a range for a new channel, extends that
 * channel's open range, or, when the gap exceeds 1000, closes the range as an ArchiveSearchResult
 * and opens a new one at the frame. After the last frame, done() turns every range still open into
 * a result.
 */
package ru.evvetro.cms.drivers.protocol.nipp;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ru.evvetro.cms.core.data.archive.events.DiOn;
import ru.evvetro.cms.core.data.archive.events.DoOn;
import ru.evvetro.cms.core.data.archive.events.Event;
import ru.evvetro.cms.core.data.archive.events.MotionOn;
import ru.evvetro.cms.core.data.frame.Frame;
import ru.evvetro.cms.core.interfaces.playback.ArchiveSearchResult;
import ru.evvetro.cms.drivers.protocol.nipp.data.DataIndex;
import ru.evvetro.cms.drivers.protocol.nipp.data.MdrEvent;
import ru.evvetro.cms.drivers.protocol.nipp.data.MediaLink;

public class MDRIndexesToSearchResult {
	
	/**
	 * Open range per channel id, one entry per channel; a closed range is overwritten in place and
	 * reused as the new one.
	 */
	private Map<Integer, SearchResultRange> ranges = new HashMap<Integer, SearchResultRange>(16);
	public long current = -1;
	public MediaLink start;
	public MediaLink last;
	
	
	/**
	 * Returns null unless this frame closes a range. For example, if the open range ends at 5000,
	 * a frame at 5800 moves the end to 5800. A frame at 7000 is then 1200 past it, so the range up
	 * to 5800 is returned and a new range starts at 7000.
	 */
	public ArchiveSearchResult addDataIndex(final NippMediaData nippMediaData, final DataIndex index) {
		
		Frame frame = nippMediaData.frame;
		MediaData data = nippMediaData.mediaData;
		
		long frameTime = frame.getDate();
		if (frameTime == 0) {
			frameTime = frame.getDate();
		}
		int camId = frame.getChannelId();
		
		if (!ranges.containsKey(camId)) {
			SearchResultRange range = new SearchResultRange();
			range.start = data;
			range.startIndex = index;
			range.startTime = frameTime;
			range.endTime = frameTime;
			ranges.put(camId, range);
			return null;
		} else {
			SearchResultRange range = ranges.get(camId);
			if (frameTime - range.endTime > 1000) {
				frameTime = frame.getDate();
				if (frameTime - range.endTime > 1000) {
					ArchiveSearchResult archiveSearchResult = rangeToSearchResult(camId, range);
					range.start = data;
					range.startIndex = index;
					range.startTime = frameTime;
					range.endTime = frameTime;
					
					ranges.put(camId, range);
					return archiveSearchResult;
				}

				range.endTime = frameTime;
			} else {
				range.endTime = frameTime;
			}
			return null;
		}
	}
	
	
	private ArchiveSearchResult rangeToSearchResult(int camId, SearchResultRange range) {
		
		ArchiveSearchResult archiveSearchResult = new ArchiveSearchResult(camId, range.startTime, range.endTime, "",
		        range.startIndex, this.getEvents(range.startIndex.getEvent()));
		return archiveSearchResult;
	}
	
	
	/**
	 * Adds motion, digital input and digital output markers for each nonzero flag of the range's
	 * first index, in that order; if all flags are zero the list is empty.
	 */
	private List<Event> getEvents(final MdrEvent event) {
		
		List<Event> events = new ArrayList<Event>();
		
		if (event.getMotion() != 0) {
			events.add(new MotionOn());
		}
		
		if (event.getDiState() != 0) {
			events.add(new DiOn());
		}
		
		if (event.getDoState() != 0) {
			events.add(new DoOn());
		}
		
		return events;
	}
	
	
	/**
	 * Results come in HashMap iteration order, not sorted by channel.
	 */
	public List<ArchiveSearchResult> done() {
		
		List<ArchiveSearchResult> searchResults = new ArrayList<ArchiveSearchResult>(ranges.size());
		for (Map.Entry<Integer, SearchResultRange> entity : ranges.entrySet()) {
			SearchResultRange range = entity.getValue();
			ArchiveSearchResult srchRslt = new ArchiveSearchResult(entity.getKey(), range.startTime, range.endTime, "",
			        range.startIndex, this.getEvents(range.startIndex.getEvent()));
			searchResults.add(srchRslt);
		}
		
		return searchResults;
	}
	
	private class SearchResultRange {
		
		public MediaData start;
		public long startTime;
		public DataIndex startIndex;
		public long endTime;
	}
	
}
