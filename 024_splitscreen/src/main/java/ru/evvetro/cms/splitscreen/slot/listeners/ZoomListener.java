package ru.evvetro.cms.splitscreen.slot.listeners;

import ru.evvetro.cms.decoder.interfaces.VideoOutput;

/**
 * Receives the replaced and the replacing output in one call.
 */
public interface ZoomListener {

	/**
	 * Вызывается при замене видеовыхода.
	 * @param oldOutput старый видеовыход
	 * @param newOutput новый видеовыход
	 */
	public void zoom(VideoOutput oldOutput, VideoOutput newOutput);

}
