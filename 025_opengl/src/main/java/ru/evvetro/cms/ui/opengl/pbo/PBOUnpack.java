package ru.evvetro.cms.ui.opengl.pbo;

import java.nio.ByteBuffer;

import org.lwjgl.BufferUtils;
import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL15;
import org.lwjgl.opengl.GL21;

/**
 * Picture of width x height pixels of bpp bytes (3: RGB, 4: RGBA). load() keeps a copy (any thread),
 * unpack() moves it into the bound texture through a pixel buffer object (GL thread).
 */
public class PBOUnpack {
	private int width;
	private int height;
	private int bpp;
	private ByteBuffer data;
	private boolean loaded;
	private int buffer;

	public PBOUnpack(int width, int height, int bpp) {
		resize(width, height, bpp);
	}

	public synchronized void resize(int width, int height, int bpp) {
		this.width = width;
		this.height = height;
		this.bpp = bpp;
		// A new size drops the stored picture and any picture still waiting to be unpacked.
		data = BufferUtils.createByteBuffer(width * height * bpp);
		loaded = false;
	}

	public synchronized void load(ByteBuffer picture) {
		ByteBuffer src = picture.duplicate();
		// Copies at most capacity bytes and leaves the caller's position alone. A shorter picture
		// leaves the rest of the buffer as it was.
		src.limit(Math.min(src.limit(), src.position() + data.capacity()));
		data.clear();
		data.put(src);
		// clear rather than flip, so the whole capacity always goes to GL even when the picture
		// was shorter.
		data.clear();
		loaded = true;
	}

	/** @return true if a new picture was unpacked into the bound texture */
	public synchronized boolean unpack() {
		if (!loaded) return false;
		if (buffer == 0) buffer = GL15.glGenBuffers();
		GL15.glBindBuffer(GL21.GL_PIXEL_UNPACK_BUFFER, buffer);
		GL15.glBufferData(GL21.GL_PIXEL_UNPACK_BUFFER, data, GL15.GL_STREAM_DRAW);
		// With an unpack buffer bound, the last argument is an offset into that buffer, not client
		// memory.
		GL11.glTexSubImage2D(GL11.GL_TEXTURE_2D, 0, 0, 0, width, height, getFormat(), GL11.GL_UNSIGNED_BYTE, 0L);
		// Unbound so later texture uploads read from client memory again.
		GL15.glBindBuffer(GL21.GL_PIXEL_UNPACK_BUFFER, 0);
		// Each loaded picture is unpacked only once.
		loaded = false;
		return true;
	}

	public int getFormat() {
		return bpp == 4 ? GL11.GL_RGBA : GL11.GL_RGB;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}
}
