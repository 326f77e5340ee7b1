package ru.evvetro.cms.ui.opengl.pbo;

import java.util.concurrent.ArrayBlockingQueue;

/** Bounded queue of pixel buffers waiting to be unpacked into textures */
public class PBOUnpackQueue extends ArrayBlockingQueue<PBOUnpack> {
	private static final long serialVersionUID = 1L;

	public PBOUnpackQueue(int capacity) {
		super(capacity);
	}
}
