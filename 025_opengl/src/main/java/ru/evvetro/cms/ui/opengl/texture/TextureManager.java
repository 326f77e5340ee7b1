package ru.evvetro.cms.ui.opengl.texture;

import org.lwjgl.LWJGLException;
import org.lwjgl.opengl.GLContext;

import ru.evvetro.cms.ui.opengl.SwtGLControl;

/** Hands out the textures of one canvas (shared with the canvases created to share with it) */
public class TextureManager {
	private final SwtGLControl control;

	public TextureManager(SwtGLControl control) {
		this.control = control;
	}

	public TextureModule addTextureModule() {
		return new TextureModule(this);
	}

	/** makes the canvas' context current for GL calls outside its paint; false once it is disposed */
	boolean makeCurrent() {
		// Once the canvas is disposed, callers skip their GL work.
		if (control.isDisposed()) return false;
		if (!control.isCurrent()) {
			control.setCurrent();
			try {
				GLContext.useContext(control);
			} catch (LWJGLException e) {
				SwtGLControl.logger.error("Can't init GLContext " + e);
				return false;
			}
		}
		return true;
	}
}
