/*
 * Draws a translucent timeline of archive records over a window of periodLength centred on the
 * cache's current time, with one blue quad per visible record and a white line at the centre
 * marking that time. setBounds derives the pixel-per-time scale k that both rendering and the
 * mouse handler use, so k stays zero until bounds are first set. A mouse press converts the
 * click's x position back into a time, moves the cache to it and triggers a redraw.
 */
package ru.evvetro.cms.playback.view.gl;

import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.lwjgl.opengl.GL11;

import ru.evvetro.cms.core.data.archive.ArchiveRecord;
import ru.evvetro.cms.playback.controllers.recordscache.RecordsCache;
import ru.evvetro.cms.ui.opengl.resources.GLColor;
import ru.evvetro.cms.ui.opengl.resources.GLRectangle;
import ru.evvetro.cms.ui.opengl.widgets.GLComposite;
import ru.evvetro.cms.ui.opengl.widgets.GLControl;

public class RecordsBar extends GLControl {
	
	private long halfPeriodLength;
	private long periodLength;
	/**
	 * Pixels per unit of time; set by setBounds.
	 */
	private double k;
	
	private RecordsCache recordsProvider;

	public RecordsBar(GLComposite parent, long periodLength, RecordsCache recordsProvider) {
		super(parent);
		this.setBackground(new GLColor(0, 0, 0, 0.1d));
		// Shifting by one halves the period, e.g. 60000 gives 30000, so the window spans current
		// time minus and plus this value.
		this.halfPeriodLength = periodLength >> 1;
		this.periodLength = periodLength;
		
		this.recordsProvider = recordsProvider;
		
		addMouseListener(new BarMouseListener());
	}

	@Override
	protected void render(int d, GLRectangle absoluteBounds) {
		super.render(d, absoluteBounds);
		
		// Time shown at the bar's left edge.
		long leftTime = recordsProvider.getCurrentTime() - halfPeriodLength;
		for (ArchiveRecord record : recordsProvider.getRecords()) {
			drawRectangle(absoluteBounds, record, leftTime);
		}
		
		// draw current time vertical line dividing vertical bar into two equal
		// parts
		GL11.glColor4d(1.0, 1.0, 1.0, 1.0);
		GL11.glBegin(GL11.GL_LINES);
		GL11.glVertex2d(absoluteBounds.x + absoluteBounds.width / 2d, absoluteBounds.y);
		GL11.glVertex2d(absoluteBounds.x + absoluteBounds.width / 2d, absoluteBounds.y
				+ absoluteBounds.height);
		GL11.glEnd();
	}

	private void drawRectangle(GLRectangle absoluteBounds, ArchiveRecord archiveRecord, long leftTime) {
		// Offsets of the record's ends from the left edge, in time units.
		long b = archiveRecord.getStart() - leftTime;
		long e = archiveRecord.getEnd() - leftTime;
		
		// Both ends are clipped to the window before scaling. With periodLength 1000 and width 500
		// (k 0.5), a record from 200 before the edge to 300 after it gives rS 0 and rE 150.
		double rS = k * (b > 0 ? b : 0);
		double rE = k * (e < periodLength ? e : periodLength);

		// Skips records wholly left of the window (rE not above 0) or wholly right of it (rS at or
		// past the width).
		if (rE > 0 && rS < absoluteBounds.width) {
			GL11.glColor4d(0.0, 0.0, 1.0, 1.0);
			GL11.glBegin(GL11.GL_QUADS);
			GL11.glVertex2d(absoluteBounds.x + rS, absoluteBounds.y);
			GL11.glVertex2d(absoluteBounds.x + rE, absoluteBounds.y);
			GL11.glVertex2d(absoluteBounds.x + rE, absoluteBounds.y + absoluteBounds.height);
			GL11.glVertex2d(absoluteBounds.x + rS, absoluteBounds.y + absoluteBounds.height);
			GL11.glEnd();
		}
	}

	@Override
	public void setBounds(double x, double y, double width, double height) {
		super.setBounds(x, y, width, height);
		// With width 500 and periodLength 1000, k is 0.5.
		k = width / periodLength;
	}

	private class BarMouseListener implements MouseListener {

		public void mouseDoubleClick(MouseEvent e) {
		}

		public void mouseDown(MouseEvent event) {
			// Inverts the drawing scale: new time is leftTime plus the click offset divided by k,
			// so a click on the centre line leaves the time unchanged.
			recordsProvider.setTime(recordsProvider.getCurrentTime() - halfPeriodLength +
					(long) ((1d / k) * (event.x - getAbsoluteBounds().x)));
			swtControl.updateGL();
		}

		public void mouseUp(MouseEvent e) {
		}
		
	}
	
}
