/*
 * Checks the rectangles that two slot layouts compute for a given area: a 2x2 table of equal cells
 * inside the margins, and a layout whose first slot covers a 3x3 block of cells, with seven single
 * cells around it.
 */
package ru.evvetro.cms.splitscreen.layouts;

import static org.junit.Assert.*;

import org.junit.Test;

import ru.evvetro.cms.core.data.CMSRectangle;

public class SlotLayoutsTest {

	private static void assertRect(CMSRectangle r, double x, double y, double width, double height) {
		assertArrayEquals(new double[] {x, y, width, height}, new double[] {r.x, r.y, r.width, r.height}, 0);
	}

	@Test
	public void tableSplitsTheAreaIntoEqualCellsInsideTheMargins() {
		CMSRectangle[] r = new SlotLayout2x2().resize(202, 102);
		assertEquals(4, r.length);
		assertRect(r[0], 1, 1, 100, 49);
		assertRect(r[1], 101, 1, 100, 49);
		assertRect(r[3], 101, 51, 100, 49);
	}

	@Test
	public void mergedLayoutHasOneBigSlotOverThreeByThreeCells() {
		SlotLayout1bx7s layout = new SlotLayout1bx7s();
		CMSRectangle[] r = layout.resize(405, 405);
		assertEquals(8, r.length);
		// 405 is 4 x 100 plus 5 px of 1 px lines, so the big slot spans three cells and two lines
		// (302 px), and the next column starts at 1 + 302 + 1 = 304.
		assertRect(r[0], 1, 1, 302, 302);
		assertRect(r[1], 304, 1, 100, 100);
		assertRect(r[4], 1, 304, 100, 100);
		assertRect(r[7], 304, 304, 100, 100);
		// getRectangle returns the same objects that resize produced, while clone builds new
		// rectangles.
		assertSame(r[0], layout.getRectangle(0));
		assertNotSame(r[0], layout.clone(405, 405)[0]);
	}
}
