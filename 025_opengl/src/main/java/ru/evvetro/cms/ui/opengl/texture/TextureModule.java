/*
 * Wraps one GL 2D texture whose storage is allocated again only when the width, height or pixel
 * format of the loaded picture changes; the pixels themselves come from a PBOUnpack. load and
 * release both lock on GLContext.class and ask the TextureManager to make its canvas context
 * current before any GL call, so both can be called outside the paint. An id of 0 means no texture
 * exists yet, and release returns the module to that state so that the next load starts afresh.
 */
package ru.evvetro.cms.ui.opengl.texture;

import java.nio.ByteBuffer;

import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL12;
import org.lwjgl.opengl.GLContext;

import ru.evvetro.cms.ui.opengl.pbo.PBOUnpack;
import ru.evvetro.cms.ui.opengl.resources.GLRectangle;

/** One GL texture, sized as the picture last loaded into it */
public class TextureModule {
	private final TextureManager manager;
	/**
	 * 0 until the first load generates a texture name; release sets it back to 0.
	 */
	private int id;
	private int width;
	private int height;
	private int format;

	TextureModule(TextureManager manager) {
		this.manager = manager;
	}

	public void bind() {
		GL11.glBindTexture(GL11.GL_TEXTURE_2D, id);
	}

	/** the texture holds the picture at its own size: a region in 0..1 of the picture is its texture region */
	public GLRectangle getTexCoords(GLRectangle bounds) {
		return bounds.clone();
	}

	public void load(int width, int height, PBOUnpack pbo) {
		// Holds the lock while the context is made current and the calls below are issued, so they
		// are not mixed with other code that locks on the same class.
		synchronized (GLContext.class) {
			// Returns silently when the canvas is disposed or its context cannot be made current,
			// leaving the texture as it was.
			if (!manager.makeCurrent()) return;
			if (id == 0) id = GL11.glGenTextures();
			bind();
			// Storage is allocated only on a change; e.g. loading 640x480 twice in the same format
			// allocates once, and the second load only unpacks new pixels into the existing
			// storage.
			if (width != this.width || height != this.height || format != pbo.getFormat()) {
				this.width = width;
				this.height = height;
				format = pbo.getFormat();
				GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MIN_FILTER, GL11.GL_LINEAR);
				GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MAG_FILTER, GL11.GL_LINEAR);
				GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_WRAP_S, GL12.GL_CLAMP_TO_EDGE);
				GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_WRAP_T, GL12.GL_CLAMP_TO_EDGE);
				// Null data allocates storage without pixels; format serves as both the internal
				// and the client format, with unsigned bytes.
				GL11.glTexImage2D(GL11.GL_TEXTURE_2D, 0, format, width, height, 0, format, GL11.GL_UNSIGNED_BYTE, (ByteBuffer) null);
			}
			// Called with this texture bound.
			pbo.unpack();
		}
	}

	public void release() {
		synchronized (GLContext.class) {
			// The GL name is deleted only when one exists and the context can be made current; in
			// either case the module goes back to the empty state.
			if (id != 0 && manager.makeCurrent()) GL11.glDeleteTextures(id);
			id = 0;
			// A zero size forces the next load to allocate again, even at the same dimensions.
			width = height = 0;
		}
	}
}
