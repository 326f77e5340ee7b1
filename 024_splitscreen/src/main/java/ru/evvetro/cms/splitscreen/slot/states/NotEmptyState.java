/*
 * Base state for a slot that shows content. On apply it adds a label with the slot's name and a
 * hidden close button to the slot's composite, and it keeps the list of compositors that lay out
 * the widgets. A resize of the slot composite re-runs every compositor. Mouse enter and exit on
 * the slot or on the close button are passed to each compositor. Subclasses override apply() and
 * release() and must call the super versions so this shared setup and teardown still happen.
 */
package ru.evvetro.cms.splitscreen.slot.states;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseTrackListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import ru.evvetro.cms.splitscreen.design.SplitScreenDesignSettings;
import ru.evvetro.cms.splitscreen.resourcemap.ResourceMap;
import ru.evvetro.cms.splitscreen.slot.Slot;
import ru.evvetro.cms.splitscreen.slot.states.compositors.NotEmptyStateCompositor;
import ru.evvetro.cms.splitscreen.slot.states.compositors.SlotCompositor;
import ru.evvetro.cms.ui.menu.MDMenu;
import ru.evvetro.cms.ui.opengl.events.GLControlEvent;
import ru.evvetro.cms.ui.opengl.listeners.GLControlListener;
import ru.evvetro.cms.ui.opengl.resources.GLRectangle;
import ru.evvetro.cms.ui.opengl.widgets.GLButtonOneTexture;
import ru.evvetro.cms.ui.opengl.widgets.GLComposite;
import ru.evvetro.cms.ui.opengl.widgets.GLLabel;

/**
 * Базовое состояние непустого слота: создает на слоте имя канала и кнопку
 * закрытия, а также управляет списком композиторов.
 */
public class NotEmptyState implements SlotState, MouseTrackListener, GLControlListener {

	/**
	 * Слот.
	 */
	protected Slot slot;

	/**
	 * Имя канала.
	 */
	private GLLabel channel;
	
	/**
	 * Кнопка закрытия.
	 */
	private GLButtonOneTexture close;

	
	/**
	 * Список композиторов.
	 */
	private final List<SlotCompositor> compositors;

	public NotEmptyState() {
		compositors = new ArrayList<SlotCompositor>(3);
	}

	@Override
	public final void apply(Slot slot) {
		this.slot = slot;
		apply();
	}

	/**
	 * Создает все для данного состояния.
	 */
	public void apply() {
		GLComposite parent = slot.getComposite();

		channel = new GLLabel(parent);
		channel.setLocation(SplitScreenDesignSettings.SLOT_CHANNEL);
		channel.setFontManager(slot.getSplitScreen().getDeviceChannelFont());
		channel.setText(slot.getName());

		close = new GLButtonOneTexture(parent, slot.getSplitScreen().getMainTexture());
		close.setStates(ResourceMap.CLOSE_NORMAL, ResourceMap.CLOSE_OVER, ResourceMap.CLOSE_OVER);
		// The button's own enter and exit events are forwarded to the compositors as well as the
		// slot's.
		close.addMouseTrackListeners(this);
		close.addSelectionListener(new CloseListener());
		close.hide();

		addCompositor(new NotEmptyStateCompositor(this));

		parent.addControlListener(this);
		parent.addMouseTrackListeners(this);
	}

	@Override
	public void release() {
		// Listeners are removed first, so no resize or hover event reaches a compositor while
		// widgets are disposed; then each compositor is released and the list is left empty.
		slot.getComposite().removeControlListener(this);
		slot.getComposite().removeMouseTrackListener(this);
		close.removeMouseTrackListener(this);
		channel.dispose();
		close.dispose();

		for (SlotCompositor compositor : compositors) {
			compositor.release();
		}
		compositors.clear();
	}

	public GLButtonOneTexture getCloseBtn() {
		return close;
	}

	/**
	 * Добавляет композитор в список и сразу компонует им слот.
	 * 
	 * @param compositor
	 *            {@link SlotCompositor}
	 */
	protected void addCompositor(SlotCompositor compositor) {
		compositors.add(compositor);
		// Composes at once with the slot's current bounds, so a compositor added after a resize is
		// laid out without waiting for the next controlResized.
		compositor.compose(slot.getComposite().getBounds());
	}

	protected void compose() {
		GLRectangle bounds = slot.getComposite().getBounds();
		// The list is copied so a compositor that adds another during compose does not break the
		// loop.
		List<SlotCompositor> tmp = new ArrayList<SlotCompositor>(compositors);
		for (SlotCompositor compositor : tmp) {
			compositor.compose(bounds);
		}
	}

	@Override
	public void controlMoved(GLControlEvent e) {
	}

	@Override
	public void controlResized(GLControlEvent e) {
		compose();
	}

	@Override
	public void mouseEnter(MouseEvent e) {
		for (SlotCompositor compositor : compositors) {
			compositor.cursorEnter();
		}
	}

	@Override
	public void mouseExit(MouseEvent e) {
		for (SlotCompositor compositor : compositors) {
			compositor.cursorExit();
		}
	}

	@Override
	public void mouseHover(MouseEvent e) {
	}

	private class CloseListener extends SelectionAdapter {

		@Override
		public void widgetSelected(SelectionEvent e) {
			slot.notifyClose();
		}
	}

	@Override
	public void update() {
		
	}

	@Override
	public void createMenu(MDMenu slotMenu) {
		
	}
}
