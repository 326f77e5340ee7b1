package ru.evvetro.cms.splitscreen.slot.listeners;

/**
 * Слушатель для кнопок Up / Down.
 */
public interface PTZListener {

	/**
	 * One method for each of the Up and Down buttons, plus stop.
	 */
	public void up();

	public void down();

	public void stop();

}
