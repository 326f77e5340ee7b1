/*
 * Checks the half-open containment of GLRectangle, and checks that clone copies the values instead
 * of sharing the instance.
 */
package ru.evvetro.cms.ui.opengl.resources;

import static org.junit.Assert.*;

import org.junit.Test;

public class GLRectangleTest {

	@Test
	public void containsTheLeftTopEdgeButNotTheRightBottomOne() {
		GLRectangle r = new GLRectangle(10, 20, 30, 40);
		assertTrue(r.contains(10, 20));
		assertTrue(r.contains(39, 59));
		// x=40 equals x+width (10+30), so the right edge is excluded.
		assertFalse(r.contains(40, 30));
		assertFalse(r.contains(20, 60));
		assertFalse(r.contains(9, 30));
	}

	@Test
	public void cloneIsDetachedAndSetMoves() {
		GLRectangle r = new GLRectangle(1, 2, 3, 4);
		GLRectangle c = r.clone();
		r.set(5, 6, 7, 8);
		assertEquals(1, c.x, 0);
		assertEquals(4, c.height, 0);
		assertTrue(r.contains(11, 13));
		// The clone still spans y 2..5, so y=6 lies on its excluded bottom edge.
		assertFalse(c.contains(1, 6));
	}
}
