/*
 * Pairs a PicturePart with a DoubleRectangle region; the surface itself is reached through the
 * PicturePart.
 */
package ru.evvetro.cms.decoder.interfaces;

import ru.evvetro.cms.decoder.data.DoubleRectangle;
import ru.evvetro.cms.decoder.data.PicturePart;

public class SurfacePart {

	private PicturePart surfaceParams;
	private DoubleRectangle surfacePart;

	public PicturePart getSurfaceParams() {
		return surfaceParams;
	}

	public DoubleRectangle getSurfacePart() {
		return surfacePart;
	}

	public void setSurfaceParams(PicturePart surfaceParams) {
		this.surfaceParams = surfaceParams;
	}

	public void setSurfacePart(DoubleRectangle surfacePart) {
		this.surfacePart = surfacePart;
	}

	/**
	 * Throws NullPointerException unless setSurfaceParams was first given a non-null value.
	 */
	public Surface getSurface() {
		return surfaceParams.getSurface();
	}

}
