package ru.evvetro.cms.splitscreen.slot.listeners;

/**
 * Слушатель на нажатие кнопки воспроизведения аудио.
 */
public interface ShowAudioButtonListener {

	/**
	 * Вызывается если нажата кнопка воспроизведения аудио.
	 */
	public void showEvent();

}
