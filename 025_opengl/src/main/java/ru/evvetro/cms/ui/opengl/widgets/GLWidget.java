/*
 * Base for rectangles drawn with immediate-mode OpenGL inside a parent GLComposite, sharing its
 * SwtGLControl. Bounds are relative to the parent. Absolute bounds are worked out on demand from
 * the parent chain and cached until resetAbsoluteBounds. setBounds is the path for every geometry
 * change: it fires move and resize listeners and requests a redraw. draw wraps render between each
 * effect's beforeDraw and afterDraw, and most setters end with swtControl.updateGL.
 */
package ru.evvetro.cms.ui.opengl.widgets;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.graphics.Point;
import org.lwjgl.opengl.GL11;

import ru.evvetro.cms.ui.opengl.SwtGLControl;
import ru.evvetro.cms.ui.opengl.effects.Effect;
import ru.evvetro.cms.ui.opengl.events.GLControlEvent;
import ru.evvetro.cms.ui.opengl.listeners.GLControlListener;
import ru.evvetro.cms.ui.opengl.resources.GLColor;
import ru.evvetro.cms.ui.opengl.resources.GLRectangle;
import ru.evvetro.cms.ui.opengl.texture.TextureModule;

public class GLWidget {

	private GLComposite parent;

	public final SwtGLControl swtControl;

	protected GLColor background = new GLColor(1d, 1d, 1d, 1d);
	protected TextureModule textureModule;
	protected GLRectangle textureBounds = new GLRectangle(0, 0, 1, 1);
	/**
	 * Texture coordinates that render actually uses, derived from textureBounds by
	 * textureModule.getTexCoords. render reads them whenever textureModule is non-null.
	 */
	protected GLRectangle acTextureBounds;

	private GLRectangle absoluteBounds;

	private GLRectangle bounds = new GLRectangle(0, 0, 0, 0);

	protected boolean visible = true;

	protected List<GLControlListener> controlListeners = new ArrayList<GLControlListener>(2);

	protected String toolTip = "Widget";

	/**
	 * Root constructor with no parent. getAbsoluteBounds then uses the widget's own bounds, while
	 * dispose and setParent dereference parent.
	 */
	GLWidget(SwtGLControl control) {
		this.swtControl = control;
	}

	public GLWidget(GLComposite parent) {
		this.parent = parent;
		this.parent.add(this);
		this.swtControl = parent.swtControl;
		this.swtControl.updateGL();
	}

	public final void draw() {
		draw(0);
	}

	/**
	 * Effect hooks run even while the widget is hidden; only render is skipped.
	 */
	public final void draw(int ms) {
		for ( int i = 0; i < effects.size(); i++ ) {
			Effect effect = effects.get(i);
			effect.beforeDraw(this);
		}

		if ( visible )
			render(ms, getAbsoluteBounds());

		for ( int i = 0; i < effects.size(); i++ ) {
			Effect effect = effects.get(i);
			effect.afterDraw(this);
		}


	}

	/**
	 * One quad in the background colour, textured when a module is set. Corners run (x, y),
	 * (x+width, y), the far corner, then (x, y+height), each paired with the matching corner of
	 * acTextureBounds.
	 */
	protected void render(int ms, GLRectangle absoluteBounds) {

		if (background != null ) {
			GL11.glColor4d(background.red, background.green, background.blue, background.alpha);
		}
		if(textureModule != null) {
			GL11.glEnable(GL11.GL_TEXTURE_2D);
			textureModule.bind();
		} else {
			GL11.glDisable(GL11.GL_TEXTURE_2D);
		}

		GL11.glBegin(GL11.GL_QUADS);

		if(textureModule != null) {
			GL11.glTexCoord2d(acTextureBounds.x, acTextureBounds.y);
		}
		GL11.glVertex2d(absoluteBounds.x, absoluteBounds.y);

		if(textureModule != null) {
			GL11.glTexCoord2d(acTextureBounds.x + acTextureBounds.width, acTextureBounds.y);
		}
		GL11.glVertex2d(absoluteBounds.x + absoluteBounds.width, absoluteBounds.y);

		if(textureModule != null) {
			GL11.glTexCoord2d(acTextureBounds.x + acTextureBounds.width, acTextureBounds.y + acTextureBounds.height);
		}
		GL11.glVertex2d(absoluteBounds.x + absoluteBounds.width, absoluteBounds.y + absoluteBounds.height);

		if(textureModule != null) {
			GL11.glTexCoord2d(acTextureBounds.x, acTextureBounds.y + acTextureBounds.height);
		}
		GL11.glVertex2d(absoluteBounds.x, absoluteBounds.y + absoluteBounds.height);

		GL11.glEnd();
	}

	public GLRectangle getBounds() {
		return bounds;
	}

	public void setLocation(Point position) {
		setLocation(position.x, position.y);
	}

	public void setLocation(double x, double y) {
		setBounds(x, y, bounds.width, bounds.height);
	}

	public void setSize(double width, double height) {
		// -1 keeps a dimension: setSize(50, -1) on a 30 by 20 widget gives 50 by 20.
		width  = width  == -1 ? bounds.width  : width;
		height = height == -1 ? bounds.height : height;

		setBounds(bounds.x, bounds.y, width, height);
	}


	public void setBounds(GLRectangle bounds) {
		setBounds(bounds.x, bounds.y, bounds.width, bounds.height);
	}

	public void setBounds(double x, double y, double width, double height) {
		// Changes are detected before the fields are overwritten. If nothing differs, no listener
		// fires and no redraw is requested.
		boolean isMove   = x != bounds.x || y != bounds.y;
		boolean isResize = width != bounds.width || height != bounds.height;

		GLControlEvent event = new GLControlEvent();

		bounds.x = x;
		bounds.y = y;
		bounds.width = width;
		bounds.height = height;

		// newBounds is the widget's own bounds object, not a copy, so listeners see later changes
		// to it.
		event.newBounds = bounds;
		event.control  = this;

		if( isMove || isResize ) {
			resetAbsoluteBounds();
			// On a move plus a resize, each listener gets controlMoved before controlResized.
			for ( GLControlListener listener : controlListeners ) {
				if( isMove   )
					listener.controlMoved(event);
				if( isResize )
					listener.controlResized(event);
			}
			swtControl.updateGL();
		}
	}

	public void resetAbsoluteBounds() {
		absoluteBounds = null;
	}

	public GLRectangle getTextureBounds() {
		// Returns a copy, so callers cannot change the stored rectangle.
		return textureBounds.clone();
	}

	public void setTextureBounds(GLRectangle textureBounds) {
		if (textureModule != null) {
			// Without a module the coordinates are left alone; setTextureModule derives them
			// later.
			acTextureBounds = textureModule.getTexCoords(textureBounds);
		}
		this.textureBounds = textureBounds.clone();
		swtControl.updateGL();
	}

	public TextureModule getTextureModule() {
		return textureModule;
	}

	public GLComposite getParent() {
		return parent;
	}

	public void setTextureModule(TextureModule textureModule) {
		// Setting the same module again does nothing. Setting null leaves acTextureBounds as it
		// was, and render then ignores it.
		if (this.textureModule != textureModule) {
			this.textureModule = textureModule;

			if (textureModule != null) {
				acTextureBounds = textureModule.getTexCoords(textureBounds);
			}
			swtControl.updateGL();
		}
	}

	public void dispose() {
		// Leaves the parent first, then hides, drops listeners and effects, and requests a
		// repaint.
		parent.remove(this);
		hide();
		controlListeners.clear();
		effects.clear();
		swtControl.updateGL();
	}

	public GLColor getBackground() {
		return background.clone();
	}

	public void setBackground(GLColor background) {
		this.background = background.clone();
		swtControl.updateGL();
	}

	public void setAlpha(double alpha) {
		// Changes the widget's own colour object, which setBackground cloned, so the caller's
		// colour is untouched.
		background.alpha = alpha;
		swtControl.updateGL();
	}

	public void show() {
		visible = true;
		swtControl.updateGL();
	}

	public void hide() {
		visible = false;
		swtControl.updateGL();
	}

	public GLRectangle getAbsoluteBounds() {
		// Cached after first use. A parent at absolute (10, 20) and bounds (5, 5, 30, 30) give
		// (15, 25, 30, 30).
		if ( absoluteBounds == null ) {
			if ( parent == null ) {
				absoluteBounds = getBounds().clone();
			} else {
				GLRectangle parentBounds = parent.getAbsoluteBounds();
				absoluteBounds = new GLRectangle(
						parentBounds.x + bounds.x,
						parentBounds.y + bounds.y,
						bounds.width, bounds.height);
			}
		}
		return absoluteBounds;
	}


	public void addControlListener(GLControlListener listener) {
		if ( !controlListeners.contains(listener) )
			controlListeners .add(listener);
	}

	public void removeControlListener(GLControlListener listener) {
		controlListeners.remove(listener);
	}

	protected List<Effect> effects = new ArrayList<Effect>(2);
	public void timerEvent() {

		// Each effect that reports true requests a repaint, so one tick may request several.
		for ( int i = 0; i < effects.size(); i++ ) {
			Effect effect = effects.get(i);
			if (effect.timerEvent() ) {
				swtControl.updateGL();
			}
		}
	}

	public void addEffect(Effect effect) {
		if ( !effects.contains(effect) ) {
			effects.add(effect);
		}
		swtControl.updateGL();
	}

	public void removeEffect(Effect effect) {
		effects.remove(effect);
		swtControl.updateGL();
	}

	public GLControl getControl(int x, int y) {
		return null;
	}

	public boolean isVisible() {
		return visible;
	}

	public void setParent(GLComposite parent) {
		if(getParent() != parent) {
			// Needs a current parent: the widget is removed from it before joining the new one.
			getParent().remove(this);
			parent.add(this);
			this.parent = parent;
			swtControl.updateGL();
		}
	}

	public void show(boolean setAlphaToOne) {
		if (setAlphaToOne) {
			background.alpha = 1d;
		}
		show();
	}

}
