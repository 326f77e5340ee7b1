package ru.evvetro.cms.core.interfaces.live;

import ru.evvetro.cms.core.data.ptzcommands.PTZCommand;
import ru.evvetro.cms.core.exceptions.DeviceException;

/**
 * T is the payload type of the commands from getCommands. The same type is passed to start and
 * execute. setSpeed takes an int, and availableSpeeds lists the values on offer.
 */
public interface PTZControl<T> {

	public PTZCommand<T>[] getCommands();

	public void startCommand(PTZCommand<T> c) throws DeviceException;

	public void stopCommand() throws DeviceException;

	public void executeCommand(PTZCommand<T> command);

	public void setSpeed(int i);

	public int getSpeed();

	public int[] availableSpeeds();

	/**
	 * Получение доступных пресетов для PTZ
	 * 
	 * @return presets
	 */
	PTZPreset[] getPresets();

	/**
	 * Сохранение текущего позиций PTZ в пресет
	 * 
	 * @param ptzPreset
	 *            - пресет
	 * @throws DeviceException
	 */
	void savePreset(PTZPreset ptzPreset) throws DeviceException;

	/**
	 * Установка пресета
	 * 
	 * @param ptzPreset
	 *            - пресет
	 * @throws DeviceException
	 */
	void setPreset(PTZPreset ptzPreset) throws DeviceException;

}
