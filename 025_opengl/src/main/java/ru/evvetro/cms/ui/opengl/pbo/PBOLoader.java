/*
 * A single callback that receives a PBOUnpack with a width and height.
 */
package ru.evvetro.cms.ui.opengl.pbo;

public interface PBOLoader {
	public void load(PBOUnpack pbo, int width, int height);
}
