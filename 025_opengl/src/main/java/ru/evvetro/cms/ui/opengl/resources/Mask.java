package ru.evvetro.cms.ui.opengl.resources;

/** Hit mask of a non-rectangular button: non-zero where the point (0..1 of the button) is active */
public interface Mask {
	public int get(double x, double y);
}
