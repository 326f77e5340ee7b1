/*
 * Drives a real RecordsDiagram in an SWT shell with synthetic mouse events, while the test itself
 * acts as the diagram and section listener and logs each callback in calls. Its expand adds a
 * track and calls onSuccess at once, so one click on the section header must log expand, then the
 * span, then load. A click midway across the first track must move the marker to about noon. A
 * Ctrl wheel must then zoom to the 6 h step spanning 9:00 to 15:00.
 */
package ru.evvetro.cms.widgets.recordsdiagram;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.junit.After;
import org.junit.Test;

import ru.evvetro.cms.ui.scrollbar.impl.LabelBtnScrollBar;
import ru.evvetro.cms.widgets.recordsdiagram.model.Section;
import ru.evvetro.cms.widgets.recordsdiagram.model.impl.BasicDiagramModel;
import ru.evvetro.cms.widgets.recordsdiagram.model.impl.BasicSection;
import ru.evvetro.cms.widgets.recordsdiagram.model.impl.BasicTrack;

/** Runs under a display (Xvfb in CI); nothing is painted. */
public class RecordsDiagramTest implements DiagramEventListener, SectionListener {

	private static final long HOUR = 3600000L;

	private final Shell shell = new Shell(Display.getDefault());
	private final RecordsDiagram diagram = new RecordsDiagram(shell, SWT.NONE, new LabelBtnScrollBar(shell, SWT.NONE, true),
			new LabelBtnScrollBar(shell, SWT.NONE, false));
	private final List<Object> calls = new ArrayList<Object>();

	@After
	public void tearDown() {
		shell.dispose();
	}

	@Test
	public void expandedSectionLoadsTheDayAndClickMovesPlaybackToTheTimeThere() {
		diagram.setBounds(0, 0, 1000, 400);
		BasicDiagramModel model = new BasicDiagramModel();
		model.addSection(new BasicSection("DVR"));
		diagram.setModel(model);
		diagram.addDiagramEventListener(this);
		diagram.addSectionListener(this);
		Calendar day = Calendar.getInstance();
		day.clear();
		day.set(2024, Calendar.MARCH, 12);
		diagram.setStartDate((Calendar) day.clone());
		// Drops any callbacks caused by the setup, so the counts below start from zero.
		calls.clear();

		// The section header lies right under the time scale, so top + 8 falls inside it.
		int top = diagram.getProperties().getTimeScaleHeight();
		mouse(SWT.MouseDown, 8, top + 8, 0); // expand arrow of the section header
		assertEquals(3, calls.size());
		assertEquals("expand", calls.get(0));
		// The expand span is the visible day, because Scaler starts at its "1 d" step.
		assertEquals(day.getTimeInMillis(), ((TimeSpan) calls.get(1)).getStartDate().getTimeInMillis());
		assertEquals(day.getTimeInMillis() + 24 * HOUR, ((TimeSpan) calls.get(1)).getEndDate().getTimeInMillis());
		assertEquals("load", calls.get(2));
		calls.clear();

		int header = diagram.getProperties().getTrackHeaderWidth();
		// The time area width is the primary monitor's width minus the headers, not the shell's
		// 1000 pixels; the test expects its middle to map to noon.
		int width = diagram.getDisplay().getPrimaryMonitor().getBounds().width - header;
		int y = top + diagram.getProperties().getSectionHeaderHeight() + 8; // the first track
		mouse(SWT.MouseDown, header + width / 2, y, 0);
		mouse(SWT.MouseUp, header + width / 2, y, 0);
		assertEquals(1, calls.size());
		// The allowed error is one pixel's worth of time; a width of 1600 would give 86400000 /
		// 1600 = 54000 ms.
		assertEquals(day.getTimeInMillis() + 12 * HOUR, ((Calendar) calls.get(0)).getTimeInMillis(), 24.0 * HOUR / width);
		calls.clear();

		mouse(SWT.MouseWheel, header + 10, y, SWT.CTRL); // zoom in to 6 hours around the marker
		assertEquals("6 h", diagram.getScaler().getCurrentScalerStep().getLabel());
		// Only the last entry is read, as the span after the zoom.
		TimeSpan span = (TimeSpan) calls.get(calls.size() - 1);
		// A marker near 12:00 and a 6-hour window give 9:00 to 15:00.
		assertEquals(day.getTimeInMillis() + 9 * HOUR, span.getStartDate().getTimeInMillis());
		assertEquals(day.getTimeInMillis() + 15 * HOUR, span.getEndDate().getTimeInMillis());
	}

	private void mouse(int type, int x, int y, int stateMask) {
		Event event = new Event();
		event.x = x;
		event.y = y;
		// Wheel events carry no button; presses and releases use button 1.
		event.button = type == SWT.MouseWheel ? 0 : 1;
		event.count = 1;
		event.stateMask = stateMask;
		// notifyListeners hands the event straight to the diagram's listeners, outside the OS
		// event queue.
		diagram.notifyListeners(type, event);
	}

	public void expand(Section section, SectionCallback callback, TimeSpan timeSpan) {
		calls.add("expand");
		calls.add(timeSpan);
		((BasicSection) section).addTrack(new BasicTrack("Channel 1"));
		// Answering inside the expand call is what makes load the third entry of calls.
		callback.onSuccess();
	}

	public void loadSectionContent(Section section, TimeSpan timeSpan, boolean forceUpdate) {
		calls.add(forceUpdate ? "reload" : "load");
	}

	public void markerMoved(Calendar markerPosition) {
		calls.add(markerPosition);
	}

	public void afterScroll(TimeSpan timeSpan) {
		calls.add(timeSpan);
	}

	public void beforeScroll(TimeSpan timeSpan) {
	}

	public void collapse(Section section) {
	}

	public void reload(Section section, SectionCallback callback, TimeSpan timeSpan) {
	}

	public void disconnect(Section section) {
	}
}
