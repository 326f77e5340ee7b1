package ru.evvetro.cms.splitscreen.slot;

import ru.evvetro.cms.splitscreen.SplitScreen;
import ru.evvetro.cms.splitscreen.slot.icons.SlotIcon;
import ru.evvetro.cms.splitscreen.slot.listeners.SlotCloseListener;
import ru.evvetro.cms.splitscreen.slot.states.SlotState;
import ru.evvetro.cms.splitscreen.slot.videooutputs.SlotVideoOutput;
import ru.evvetro.cms.splitscreen.slot.videooutputs.ThumbnailVideoOutput;
import ru.evvetro.cms.ui.opengl.effects.ExpandContractListener;
import ru.evvetro.cms.ui.opengl.resources.GLRectangle;
import ru.evvetro.cms.ui.opengl.widgets.GLCompositeWithFocus;

/**
 * A cell of the split screen backed by a GL composite. In SlotImpl a slot holds exactly one
 * SlotState, starting with EmptyState. setState releases the old state before applying the new
 * one. setTime and setEventIcons store the value and then call update on the current state. A
 * close listener is kept at most once, and notifyClose lets a listener remove itself while it is
 * being called.
 */
public interface Slot {

	/**
	 * Раскрывает слот.
	 * 
	 * @param bounds
	 *            границы слота.
	 */
	public void expand(GLRectangle bounds);

	/**
	 * Сворачивает слот.
	 * 
	 * @param bounds
	 *            границы слота.
	 */
	public void contract(GLRectangle bounds);

	/**
	 * Возвращает id слота.
	 * 
	 * @return
	 */
	public int getId();

	/**
	 * Добавляет слушателя раскрытия.
	 * 
	 * @param listener
	 */
	public void addExpandContractListener(ExpandContractListener listener);

	/**
	 * удаляет слушателя раскрытия.
	 * 
	 * @param listener
	 */
	public void removeExpandContractListener(ExpandContractListener listener);

	/**
	 * Возвращает SplitScreen, на котором находится слот.
	 * 
	 * @return
	 */
	public SplitScreen getSplitScreen();

	/**
	 * Возвращает рабочий GLComposite слота.
	 * @return
	 */
	public GLCompositeWithFocus getComposite();

	/**
	 * Выделяет слот с помощью рамки.
	 * 
	 * @param isDragOver
	 */
	public void setDragOver(boolean isDragOver);

	/**
	 * Устанавливает состояние слота.
	 * @param newState новое состояние.
	 * @return установленное состояние
	 */
	public SlotState setState(SlotState newState);
	
	/**
	 * Устанавливает имя слота
	 * @param name
	 */
	public void setName(String name);
	
	/**
	 * Возвращает имя слота
	 * @return
	 */
	public String getName();
	
	/**
	 * Возвращает текущее состояние слота
	 * @return
	 */
	public SlotState getState();

	/**
	 * Возвращает VideoOutput слота
	 * @return
	 */
	public SlotVideoOutput getVideoOutput();
	
	/**
	 * Возвращает ThumbnailVideoOutput слота
	 * @return
	 */
	public ThumbnailVideoOutput getThumbnailVideoOutput();

	/**
	 * Устанавливает на слоте время.
	 * @param time
	 */
	public void setTime(String time);
	
	/**
	 * Устанавливает иконки на слоте.
	 * @param icons
	 */
	public void setEventIcons(SlotIcon[] icons);

	/**
	 * Возвращает время слота.
	 * @return
	 */
	public String getTime();

	/**
	 * Возвращает список иконок слота
	 * @return
	 */
	public SlotIcon[] getIcons();
	
	/**
	 * Добавляет слушателя на закрытие слота
	 * @param slotCloseListener слушатель
	 */
	public void addSlotCloseListener(SlotCloseListener slotCloseListener);
	
	/**
	 * удаляет слушателя на закрытие слота
	 * @param slotCloseListener слушатель
	 */
	public void removeSlotCloseListener(SlotCloseListener slotCloseListener);
	
	/**
	 * Оповещает о закрытии слота.
	 */
	public void notifyClose();
}
