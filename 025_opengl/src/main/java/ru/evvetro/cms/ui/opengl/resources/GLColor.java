/*
 * Mutable RGBA colour with four public double components; clone builds a new instance, so a later
 * edit to either colour leaves the other unchanged.
 */
package ru.evvetro.cms.ui.opengl.resources;

/** RGBA colour, components 0..1 as GL11.glColor4d takes them */
public class GLColor implements Cloneable {

	public double red;
	public double green;
	public double blue;
	public double alpha;

	public GLColor(double red, double green, double blue) {
		// Delegates with alpha 1d, giving an opaque colour.
		this(red, green, blue, 1d);
	}

	public GLColor(double red, double green, double blue, double alpha) {
		this.red = red;
		this.green = green;
		this.blue = blue;
		this.alpha = alpha;
	}

	@Override
	public GLColor clone() {
		return new GLColor(red, green, blue, alpha);
	}
}
