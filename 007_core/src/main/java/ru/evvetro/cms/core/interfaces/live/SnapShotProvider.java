package ru.evvetro.cms.core.interfaces.live;

import ru.evvetro.cms.core.data.frame.Frame;
import ru.evvetro.cms.core.data.video.Size;

/**
 * getSnapshot(Size) may return null when no snapshot is available, so callers must check.
 */
public interface SnapShotProvider {
	/**
	 * Получение доступных размеров снимков
	 * 
	 * @return массив размеров
	 * 
	 */
	public Size[] availableSnapshotSizes();

	/**
	 * Получение снимка стрима заданного размера
	 * 
	 * @param size
	 *            - размер снимка
	 * @return кадр снимка или null при недоступности снимка
	 */
	public Frame getSnapshot(Size size);

	/**
	 * Получение снимка стрима с размером источника
	 * 
	 * @return кадр снимка
	 */
	public Frame getSnapshot();

}
