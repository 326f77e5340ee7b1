/*
 * An SWT OpenGL canvas that renders a tree of GL widgets rooted at a GLComposite through LWJGL and
 * routes mouse input to them. Painting and updateGL only mark the canvas dirty, and draw renders
 * the composite and swaps buffers only while that flag is set. Resize and the AnimationTask both
 * call draw, and the task calls the composite's timerEvent first. Move, click and exit events go
 * to the control under the cursor, tracked in onControl, while wheel events go to the focused
 * control. The second constructor builds a context that shares GL objects with another canvas.
 */
package ru.evvetro.cms.ui.opengl;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.MouseMoveListener;
import org.eclipse.swt.events.MouseTrackListener;
import org.eclipse.swt.events.MouseWheelListener;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.opengl.GLCanvas;
import org.eclipse.swt.opengl.GLData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.lwjgl.LWJGLException;
import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GLContext;
import org.lwjgl.util.glu.GLU;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ru.evvetro.cms.rcp.interfaces.Task;
import ru.evvetro.cms.ui.opengl.texture.TextureManager;
import ru.evvetro.cms.ui.opengl.widgets.GLComposite;
import ru.evvetro.cms.ui.opengl.widgets.GLCompositeWithFocus;
import ru.evvetro.cms.ui.opengl.widgets.GLControl;

public class SwtGLControl extends GLCanvas{

	public static final Logger logger = LoggerFactory.getLogger(SwtGLControl.class);
	/**
	 * Built per canvas on the parent's display, and its run does nothing once the canvas is
	 * disposed.
	 */
	public final Task animationTask;
	/**
	 * Shared by every canvas made with the first constructor, and the static block turns on double
	 * buffering before any of them uses it.
	 */
	public static final GLData glData = new GLData();
	static {
		glData.doubleBuffer = true;
	}
	
	private TextureManager textureManager;
	/**
	 * Time of the last drawn frame in milliseconds; it is null until the first frame, so that
	 * frame gets no elapsed time.
	 */
	private Long lastDraw = null;
	private GLComposite composite;
	/**
	 * Receives wheel events and is changed only through setFocus(GLControl).
	 */
	private GLControl focus = null;
	/**
	 * Control last found under the cursor; it is null over empty space or after the mouse leaves
	 * the canvas.
	 */
	private GLControl onControl = null;
	
	public GLControl getOnControl() {
		return onControl;
	}

	public void setOnControl(GLControl onControl) {
		this.onControl = onControl;
	}

	public SwtGLControl(Composite parent, int style) {
		// The caller's style is OR-ed with fixed flags, and the static double-buffered GLData is
		// used.
		super(parent, SWT.DOUBLE_BUFFERED | SWT.NO_REDRAW_RESIZE | SWT.NO_BACKGROUND | style,glData);
		composite = new GLComposite(this);
		animationTask = new AnimationTask(parent.getDisplay());
		initialize();
		addListeners();
	}
	
	/**
	 * Shares textures and display lists with shareWith through shareContext, and the context is
	 * made current before shareWith's texture manager is read.
	 */
	public SwtGLControl(Composite parent, int style, SwtGLControl shareWith) {
		super(parent, style, shareData(shareWith));
		composite = new GLComposite(this);
		animationTask = new AnimationTask(parent.getDisplay());
		try {
			setCurrent();
			GLContext.useContext(this);
			
			textureManager = shareWith.getTextureManager();
		} catch (LWJGLException e) {
			logger.error("Can't init GLContext "+e);
		}
		initialize();
		addListeners();
	}

	// share textures and display lists with the other canvas
	private static GLData shareData(SwtGLControl shareWith) {
		GLData data = new GLData();
		data.doubleBuffer = true;
		data.shareContext = shareWith;
		return data;
	}

	/**
	 * Paint events only set the update flag, so pixels change on the next draw call, not inside
	 * the paint callback.
	 */
	protected void addListeners(){
		addMouseTrackListener(new GLMouseTrackListener());
		addMouseMoveListener(new GLMouseMoveListener());
		addMouseWheelListener(new GLMouseWheelListener());
		addMouseListener(new GLMouseListener());
		addPaintListener(new PaintListener() {
			
			@Override
			public void paintControl(PaintEvent e) {
				updateGL();
			}
		});
	}
	
		
	@Override
	public void setBounds(int x, int y, int width, int height) {
		// Each bounds change also rebuilds the projection through resize, which ignores a zero
		// width or height.
		super.setBounds(x, y, width, height);
		resize(width, height);
	}

	/**
	 * The context must be current and bound to LWJGL before any GL11 call; on failure only an
	 * error is logged and textureManager keeps its previous value.
	 */
	protected void initialize(){
		try {
			setCurrent();
			GLContext.useContext(this);
			initGL();
			textureManager = new TextureManager(this);
		} catch (LWJGLException e) {
			logger.error("Can't init GLContext "+e);
		}
		
	}
	
	/**
	 * Sets up each new context with 2D texturing modulated by color, alpha blending, scissor
	 * clipping, a black clear color and byte-aligned pixel unpacking.
	 */
	private void initGL() {
		GL11.glEnable(GL11.GL_TEXTURE_2D);
		
		
		GL11.glEnable(GL11.GL_BLEND);
		GL11.glEnable(GL11.GL_SCISSOR_TEST);
		
		GL11.glHint(GL11.GL_PERSPECTIVE_CORRECTION_HINT, GL11.GL_NICEST);
		GL11.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA);
		GL11.glTexEnvf(GL11.GL_TEXTURE_ENV, GL11.GL_TEXTURE_ENV_MODE, GL11.GL_MODULATE);
		GL11.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
		GL11.glPixelStorei(GL11.GL_UNPACK_ALIGNMENT, 1);
		
		
	}
	
	/**
	 * The zero-size return avoids a degenerate projection. It holds the same GLContext.class lock
	 * as draw, so a resize and a frame cannot interleave GL calls.
	 */
	protected void resize(int width, int height) {
		if (width == 0 || height == 0) return;
		synchronized (GLContext.class) {
			if (!isCurrent()){
				setCurrent();
			}
			GL11.glViewport(0, 0, getBounds().width, getBounds().height);
			GL11.glMatrixMode(GL11.GL_PROJECTION);
			GL11.glLoadIdentity();
			// Puts the origin at the top-left with y growing downward, so on an 800x600 canvas the
			// point (800,600) is the bottom-right corner, as in SWT mouse coordinates.
			GLU.gluOrtho2D(0, width, height, 0);
			GL11.glMatrixMode(GL11.GL_MODELVIEW);
			GL11.glLoadIdentity();
			composite.setSize(width, height);
			// The flag is set first because draw returns at once without it.
			updateGL();
			draw();
		}
	}
	
	/**
	 * Dirty flag, set by updateGL and cleared by draw after a frame is swapped.
	 */
	private boolean glUpdate = false;
	
	/**
	 * Renders one frame only if updateGL ran since the last frame; otherwise it returns without
	 * touching GL.
	 */
	public void draw() {	
		synchronized (GLContext.class) {
			if (!glUpdate) return;
			
			if (!isCurrent()){
				setCurrent();
				try {
					GLContext.useContext(this);
				} catch (LWJGLException e) {
					logger.error("Can't init GLContext "+e);
				}
			}
			GL11.glClear(GL11.GL_COLOR_BUFFER_BIT);
			// Resets the scissor box to the whole canvas each frame because scissor testing is
			// enabled.
			GL11.glScissor(0, 0, getSize().x, getSize().y);
			// Later frames pass the milliseconds since the previous frame, e.g. 40 when frames are
			// 40 ms apart.
			if (lastDraw == null){
				composite.draw();
			}else{
				composite.draw((int) (System.currentTimeMillis()-lastDraw));
			}
			lastDraw = System.currentTimeMillis();
			swapBuffers();
			glUpdate = false;
		}
	}
	public TextureManager getTextureManager() {
		return textureManager;
	}
	
	public GLComposite getComposite() {
		return composite;
	}

	/**
	 * Each run advances animations with timerEvent and then calls draw, so a frame appears only if
	 * something set the update flag.
	 */
	public class AnimationTask extends Task{

		public AnimationTask(Display display) {
			super(display);
		}

		@Override
		public void run() {
			if (!isDisposed()){
				getComposite().timerEvent();
				draw();
			}
		}

		@Override
		public boolean isActive() {
			return !isDisposed();
		}
		
	}
	private class GLMouseTrackListener implements MouseTrackListener{

		@Override
		public void mouseEnter(MouseEvent e) {
			// If a different control is now under the cursor, the old one gets mouseExit before
			// the new one, which may be null, gets mouseEnter.
			GLControl ctrl = composite.getControl(e.x, e.y);
			if (onControl!=null && onControl!=ctrl){
				onControl.mouseExit(e);
			}
			onControl = ctrl;
			if (onControl!=null){
				onControl.mouseEnter(e);
			}
		}

		@Override
		public void mouseExit(MouseEvent e) {
			if (onControl!=null){
				e.widget = null;
				onControl.mouseExit(e);
			}
			onControl = null;
		}

		@Override
		public void mouseHover(MouseEvent e) {
			GLControl ctrl = composite.getControl(e.x, e.y);
			if (onControl!=null && onControl!=ctrl){
				onControl.mouseExit(e);
			}
			onControl = ctrl;
			if (onControl!=null){
				onControl.mouseHover(e);
			}
		}
		
	}
	
	private class GLMouseMoveListener implements MouseMoveListener{

		@Override
		public void mouseMove(MouseEvent e) {
			// When the control under the cursor changes, exits climb from the old control through
			// its parents until one still contains the point, and then the new control gets
			// mouseEnter.
			GLControl c = composite.getControl(e.x, e.y);
			if (onControl!=c){
				while (onControl!=null && !onControl.contains(e.x, e.y)){
					onControl.mouseExit(e);
					onControl = onControl.getParent();
				}
				if (c != null){
					c.mouseEnter(e);
				}
				onControl = c;
			}
			if (onControl!=null){
				onControl.mouseMove(e);
			}
		}
		
	}
	
	private class GLMouseWheelListener implements MouseWheelListener{

		@Override
		public void mouseScrolled(MouseEvent e) {
			// Wheel events are dropped while no control holds focus.
			if (focus != null){
				focus.mouseScrolled(e);
			}
		}
		
	}
	
	private class GLMouseListener implements MouseListener{

		@Override
		public void mouseDoubleClick(MouseEvent e) {
			// This is SWT's setFocus for the canvas itself, not setFocus(GLControl).
			setFocus();
			if (onControl!=null){
				onControl.mouseDoubleClick(e);
			}
		}

		@Override
		public void mouseDown(MouseEvent e) {
			setFocus();
			if (onControl!=null){
				onControl.mouseDown(e);
			}
		}

		@Override
		public void mouseUp(MouseEvent e) {
			if (onControl!=null){
				onControl.mouseUp(e);
			}
			
		}
		
	}
	
	/**
	 * The old holder gets focusLost only when it differs from the new one and is a
	 * GLCompositeWithFocus; passing null clears the focus.
	 */
	public void setFocus(GLControl control) {
		if (focus != null && focus != control && focus instanceof GLCompositeWithFocus){
			((GLCompositeWithFocus)focus).focusLost();
		}
		focus = control;
	}
	
	public GLControl getFocus() {
		return focus;
	}

	/**
	 * Only sets the flag, and the frame is drawn on the next draw call from the animation task or
	 * resize.
	 */
	public void updateGL(){
		glUpdate = true;
	}
}
