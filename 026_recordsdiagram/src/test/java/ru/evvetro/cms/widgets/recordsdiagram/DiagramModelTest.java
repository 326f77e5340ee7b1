/*
 * Builds a model, section, track and records, and watches the ModelEvents the model sends in
 * Object[] notifications; take() drains them so each step checks only its own events. It checks
 * that a coinciding record is refused silently. It also checks that moving a record's start moves
 * the track and model minimum in either direction, that removing the earliest record restores the
 * minimum, and that getRecords counts records touching the period's edges.
 */
package ru.evvetro.cms.widgets.recordsdiagram;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import org.junit.Test;

import ru.evvetro.cms.widgets.recordsdiagram.model.DiagramModel.ModelEvents;
import ru.evvetro.cms.widgets.recordsdiagram.model.impl.BasicDiagramModel;
import ru.evvetro.cms.widgets.recordsdiagram.model.impl.BasicRecord;
import ru.evvetro.cms.widgets.recordsdiagram.model.impl.BasicSection;
import ru.evvetro.cms.widgets.recordsdiagram.model.impl.BasicTrack;

public class DiagramModelTest {

	private final List<Object> events = new ArrayList<Object>();

	/**
	 * Cleared fields make two calls with the same hour produce equal Calendars, as assertEquals
	 * needs.
	 */
	private static Calendar hour(int hour) {
		Calendar date = Calendar.getInstance();
		date.clear();
		date.set(2024, Calendar.MARCH, 12, hour, 0);
		return date;
	}

	private List<Object> take() {
		List<Object> taken = new ArrayList<Object>(events);
		events.clear();
		return taken;
	}

	@Test
	public void modelWithRecordsNotifiesObservers() {
		BasicDiagramModel model = new BasicDiagramModel();
		model.addObserver(new Observer() {
			public void update(Observable o, Object arg) {
				if (arg instanceof Object[]) {
					events.addAll(Arrays.asList((Object[]) arg));
				}
			}
		});
		BasicSection section = new BasicSection("DVR");
		model.addSection(section);
		assertEquals(Arrays.asList(ModelEvents.ADD_SECTION), take());
		BasicTrack track = new BasicTrack("Channel 1");
		section.addTrack(track);
		assertTrue(take().contains(ModelEvents.ADD_TRACK));

		track.addRecord(new BasicRecord(hour(10), hour(11)));
		assertTrue(take().contains(ModelEvents.MODIFY_BOTH));
		assertEquals(hour(10), model.getMinSectionDate());
		assertEquals(hour(11), model.getMaxSectionDate());

		track.addRecord(new BasicRecord(hour(10), hour(11)));
		assertEquals("a coinciding record is not added", 1, track.getRecords(hour(0), hour(23)).size());
		assertEquals(0, take().size());

		BasicRecord early = new BasicRecord(hour(8), hour(9));
		track.addRecord(early);
		early.setStart(hour(7));
		// The events of both addRecord and setStart are taken; only the first is checked.
		assertEquals(Arrays.asList(ModelEvents.MODIFY_START), take().subList(0, 1));
		assertEquals(hour(7), model.getMinSectionDate());
		assertEquals(Arrays.asList(early), track.getRecords(hour(6), hour(7)));
		// The early record ends at 9:00 and the other starts at 10:00, so both touch the period's
		// edges and both count.
		assertEquals("records touching the period", 2, track.getRecords(hour(9), hour(10)).size());

		track.removeRecord(early);
		assertTrue(take().contains(ModelEvents.MODIFY_START));
		assertEquals(hour(10), model.getMinSectionDate());

		BasicRecord r = new BasicRecord(hour(8), hour(11));
		track.addRecord(r);
		// The start moves later, from 8:00 to 9:00, inside a record that still ends at 11:00.
		r.setStart(hour(9));
		assertEquals("a start moved later moves the minimum", hour(9), track.getMinDate());
		assertEquals(hour(9), model.getMinSectionDate());
	}
}
