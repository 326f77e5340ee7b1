/*
 * OpenGL composite that implements Slot. It holds the slot's id, name, time, event icons and two
 * video outputs, and hands its visible content to a pluggable SlotState. setState releases the
 * previous state and then applies the new one to this slot. setTime and setEventIcons store their
 * value and then call update on the current state, which reads the value back through the getters.
 * Expand and contract animations both run through one ExpandContractEffect, and render draws a
 * white frame while a drag is over the slot.
 */
package ru.evvetro.cms.splitscreen.slot.impl;

import java.util.ArrayList;
import java.util.List;

import org.lwjgl.opengl.GL11;

import ru.evvetro.cms.splitscreen.SplitScreen;
import ru.evvetro.cms.splitscreen.design.SplitScreenDesignSettings;
import ru.evvetro.cms.splitscreen.slot.Slot;
import ru.evvetro.cms.splitscreen.slot.icons.SlotIcon;
import ru.evvetro.cms.splitscreen.slot.listeners.SlotCloseListener;
import ru.evvetro.cms.splitscreen.slot.states.EmptyState;
import ru.evvetro.cms.splitscreen.slot.states.SlotState;
import ru.evvetro.cms.splitscreen.slot.videooutputs.SlotVideoOutput;
import ru.evvetro.cms.splitscreen.slot.videooutputs.ThumbnailVideoOutput;
import ru.evvetro.cms.ui.opengl.effects.ExpandContractEffect;
import ru.evvetro.cms.ui.opengl.effects.ExpandContractListener;
import ru.evvetro.cms.ui.opengl.resources.GLRectangle;
import ru.evvetro.cms.ui.opengl.widgets.GLComposite;
import ru.evvetro.cms.ui.opengl.widgets.GLCompositeWithFocus;

public class SlotImpl extends GLCompositeWithFocus implements Slot {

	/**
	 * Состояние слота
	 */
	private SlotState state;

	/**
	 * Идентификатор слота
	 */
	private int id;

	/**
	 * Имя слота
	 */
	private String name;

	/**
	 * Эффект раскрытия. При раскрытии меняет прямоугольник данного
	 * GLComposite'а.
	 */
	private ExpandContractEffect expandEffect;
	/**
	 * Флаг, для отображения рамки вокруг слота.
	 */
	private boolean isDragOver = false;

	/**
	 * VideoOutput слота
	 */
	private SlotVideoOutput videoOutput;

	/**
	 * Thumbnail VideoOutput слота
	 */
	private ThumbnailVideoOutput thumbnailVideoOutput;

	/**
	 * Время
	 */
	private String time;
	
	/**
	 * Иконки
	 */
	private SlotIcon [] icons;

	/**
	 * Слушатели на закрытие слота.
	 */
	private List<SlotCloseListener> closeListeners;

	public SlotImpl(GLComposite parent, int id) {
		super(parent);
		this.id = id;
		setBackground(SplitScreenDesignSettings.SLOT_COLOR);

		// The effect goes into the inherited effects list so the widget drives it; expand and
		// contract only reconfigure and restart this one instance.
		expandEffect = new ExpandContractEffect();
		effects.add(expandEffect);

		// The slot starts in EmptyState without a call to apply, which does nothing there anyway,
		// so state is never null after construction.
		state = new EmptyState();
		videoOutput = new SlotVideoOutput(this);
		thumbnailVideoOutput = new ThumbnailVideoOutput();
		
		closeListeners = new ArrayList<SlotCloseListener>(2);
	}

	@Override
	public void addExpandContractListener(ExpandContractListener listener) {
		expandEffect.addExpandListener(listener);
	}

	@Override
	public void removeExpandContractListener(ExpandContractListener listener) {
		expandEffect.removeExpandListener(listener);
	}

	@Override
	public int getId() {
		return id;
	}

	@Override
	public SplitScreen getSplitScreen() {
		// Casts the inherited swtControl, so the slot must sit on a SplitScreen; any other control
		// type makes this throw ClassCastException.
		return (SplitScreen) swtControl;
	}

	@Override
	public void expand(GLRectangle bounds) {
		// The parent's bounds are cloned so that shifting x leaves the parent untouched; for a
		// parent at (0,0,800,600) the animation runs from the given bounds to (1,0,800,600).
		GLRectangle nBounds = getParent().getBounds().clone();
		// сдвигаем целевой прямоугольник на один пиксель вправо
		nBounds.x += 1;
		expandEffect.expand(bounds, nBounds);
		expandEffect.start();
	}

	@Override
	public void contract(GLRectangle bounds) {
		// The reverse of expand: it animates from the parent's full bounds back to the given
		// rectangle, with no one-pixel shift.
		expandEffect.collapse(getParent().getBounds(), bounds);
		expandEffect.start();
	}

	@Override
	public void setDragOver(boolean isDragOver) {
		this.isDragOver = isDragOver;
		// Forces a GL redraw so the frame shows or disappears at once.
		swtControl.updateGL();
	}

	@Override
	public void render(int ms, GLRectangle absoluteBounds) {
		super.render(ms, absoluteBounds);

		// Drawn after super.render so the frame lies on top of the content, with texturing off so
		// the lines are plain white. Half-pixel offsets put the lines on pixel centers: for x=10,
		// y=20, width=100, height=50 the top is at y=20.5, the right at x=108.5, the bottom at
		// y=69.5 and the left at x=10.5.
		if (isDragOver) {
			GL11.glDisable(GL11.GL_TEXTURE_2D);
			GL11.glColor3d(1, 1, 1);
			double x0 = absoluteBounds.x;
			double y0 = absoluteBounds.y;
			double x1 = absoluteBounds.x + absoluteBounds.width;
			double y1 = absoluteBounds.y + absoluteBounds.height;

			GL11.glBegin(GL11.GL_LINES);
			// horizontal
			GL11.glVertex2d(x0, y0 + 0.5);
			GL11.glVertex2d(x1, y0 + 0.5);

			// vertical
			GL11.glVertex2d(x1 - 1.5, y0);
			GL11.glVertex2d(x1 - 1.5, y1);

			GL11.glVertex2d(x1 - 1.5, y1 - 0.5);
			GL11.glVertex2d(x0, y1 - 0.5);

			GL11.glVertex2d(x0 + 0.5, y1);
			GL11.glVertex2d(x0 + 0.5, y0);
			GL11.glEnd();
		}
	}

	@Override
	public GLCompositeWithFocus getComposite() {
		return this;
	}

	@Override
	public void setName(String name) {
		this.name = name;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public SlotState setState(SlotState newState) {
		// The old state is released before the new one builds its widgets; a null newState fails
		// at apply.
		if (state != null)
			state.release();
		state = newState;
		state.apply(this);
		return state;
	}

	@Override
	public SlotVideoOutput getVideoOutput() {
		return videoOutput;
	}

	@Override
	public SlotState getState() {
		return state;
	}
	
	@Override
	public void setTime(String time) {
		this.time = time;
		// Lets the current state redraw; VideoState reads the value back through getTime.
		state.update();
	}
	
	@Override
	public void setEventIcons(SlotIcon[] icons) {
		this.icons = icons;
		state.update();
	}
	@Override
	public ThumbnailVideoOutput getThumbnailVideoOutput() {
		return thumbnailVideoOutput;
	}

	@Override
	public String getTime() {
		return time;
	}

	@Override
	public SlotIcon[] getIcons() {
		return icons;
	}

	@Override
	public void addSlotCloseListener(SlotCloseListener slotCloseListener) {
		// A listener that is already registered is skipped, so it gets one close call per
		// notifyClose.
		if (!closeListeners.contains(slotCloseListener))
		closeListeners.add(slotCloseListener);
	}

	@Override
	public void removeSlotCloseListener(SlotCloseListener slotCloseListener) {
		closeListeners.remove(slotCloseListener);
	}

	@Override
	public void notifyClose() {
		// Iterating over a copy lets a listener remove itself during close without a
		// ConcurrentModificationException.
		List<SlotCloseListener> tmp = new ArrayList<SlotCloseListener>(closeListeners);
		for (SlotCloseListener closeListener : tmp) {
			closeListener.close(this);
		}
	}
}
