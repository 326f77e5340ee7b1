/*
 * Mutable rectangle over CMSRectangle's double fields that adds in-place repositioning, a
 * half-open hit test for integer points and a clone that copies the values.
 */
package ru.evvetro.cms.ui.opengl.resources;

import ru.evvetro.cms.core.data.CMSRectangle;

public class GLRectangle extends CMSRectangle implements Cloneable {

	public GLRectangle() {
	}

	public GLRectangle(double x, double y, double width, double height) {
		super(x, y, width, height);
	}

	public void set(double x, double y, double width, double height) {
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
	}

	/**
	 * Half-open test: the left and top edges are inside and the right and bottom edges are not;
	 * e.g. x=10, width=30 accepts 10..39 and rejects 40.
	 */
	public boolean contains(int x, int y) {
		return x >= this.x && y >= this.y && x < this.x + width && y < this.y + height;
	}

	@Override
	public GLRectangle clone() {
		return new GLRectangle(x, y, width, height);
	}
}
