package ru.evvetro.cms.map.window.object;

/**
 * Point with double coordinates: positions of the camera tools, kept unrounded while they are dragged.
 */
public class PointD {
	/**
	 * Public and mutable: a drag moves the point in place, without rounding to pixels.
	 */
	public double x;
	public double y;

	public PointD(double x, double y) {
		this.x = x;
		this.y = y;
	}

	@Override
	public String toString() {
		return "PointD {" + x + ", " + y + "}";
	}
}
