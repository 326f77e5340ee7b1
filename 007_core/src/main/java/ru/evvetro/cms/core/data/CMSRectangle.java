package ru.evvetro.cms.core.data;

/**
 * Rectangle of a slot in a SlotLayout.
 */
public abstract class CMSRectangle {

	public double x;
	public double y;
	public double width;
	public double height;

	/**
	 * Leaves all four fields at 0.
	 */
	public CMSRectangle() {
	}

	public CMSRectangle(double x, double y, double width, double height) {
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
	}
}
