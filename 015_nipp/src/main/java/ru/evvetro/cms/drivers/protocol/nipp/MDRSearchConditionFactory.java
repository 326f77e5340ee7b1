/*
 * Translates a time window and an event filter into an MdrSearchCondition. Most date fields are
 * set to -1, the whole window goes into the year fields as epoch seconds, and the requested events
 * become flags in the level-high event.
 */
package ru.evvetro.cms.drivers.protocol.nipp;

import java.util.Calendar;

import ru.evvetro.cms.core.data.archive.events.CamOff;
import ru.evvetro.cms.core.data.archive.events.DiOn;
import ru.evvetro.cms.core.data.archive.events.Event;
import ru.evvetro.cms.core.data.archive.events.MotionOn;
import ru.evvetro.cms.drivers.protocol.nipp.data.MdrEvent;
import ru.evvetro.cms.drivers.protocol.nipp.data.MdrSearchCondition;

public class MDRSearchConditionFactory {
	
	/**
	 * Builds the same condition as the channel-less form, then narrows the search to the camera
	 * whose identifier equals groupId.
	 */
	public MdrSearchCondition create(int groupId, Calendar start, Calendar end, Event[] events) {
		
		MdrSearchCondition searchCondition = create(start, end, events);
		searchCondition.setCamera(Camera.fromCameraId(groupId));
		return searchCondition;
	}
	
	public MdrSearchCondition create(Calendar start, Calendar end, Event[] events) {
		
		MdrSearchCondition mdrCondition = new MdrSearchCondition();
		
		mdrCondition.setVsmId(65534);
		// Fields set to -1 here stay that way unless overwritten below; the year fields are
		// replaced further down.
		mdrCondition.setCamera(Camera.fromCameraId(-1));
		mdrCondition.setDayBegin(-1);
		mdrCondition.setDayEnd(-1);
		mdrCondition.setMonthBegin(-1);
		mdrCondition.setMonthEnd(-1);
		mdrCondition.setHourBegin(-1);
		mdrCondition.setHourEnd(-1);
		mdrCondition.setMinuteBegin(-1);
		mdrCondition.setMinuteEnd(-1);
		mdrCondition.setYearBegin(-1);
		mdrCondition.setYearEnd(-1);
		mdrCondition.setMediaId(-1);
		
		mdrCondition.setCombinationMonthWithDay(1);
		mdrCondition.setCombinationDayWithHour(0);
		mdrCondition.setCombinationHourWithMinute(1);
		
		// Milliseconds are divided by 1000 and cast to int, so any sub-second part is dropped.
		mdrCondition.setYearBegin((int) (start.getTimeInMillis() / 1000));
		mdrCondition.setYearEnd((int) (end.getTimeInMillis() / 1000));
		
		mdrCondition.setLevelHighEvent(getEvents(events));
		mdrCondition.setLevelLowEvent(new MdrEvent());
		mdrCondition.setEdgeFailEvent(new MdrEvent());
		mdrCondition.setEdgeRiseEvent(new MdrEvent());
		mdrCondition.setOperationType(1);
		mdrCondition.setTimeType(1);
		
		mdrCondition.setDescription("CMS search condition");
		
		return mdrCondition;
	}
	
	
	/**
	 * MotionOn and DiOn set their flags to 1, and a repeated event just sets the same flag again.
	 * Event types other than MotionOn, DiOn and CamOff are ignored, and a null array raises
	 * NullPointerException.
	 */
	private MdrEvent getEvents(Event[] events) {
		
		MdrEvent result = new MdrEvent();
		
		for (Event event : events) {
			if (event instanceof MotionOn) {
				result.setMotion((byte) 0x01);
			} else if (event instanceof DiOn) {
				result.setDiState((byte) 0x01);
			} else if (event instanceof CamOff) {
				result.setCameraState((byte) 0x0);
			}
		}
		
		return result;
	}
	
	
}
