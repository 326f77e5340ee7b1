package ru.evvetro.cms.core.interfaces.live;

/**
 * Предустановка (preset) поворотной камеры: номер на устройстве и наименование.
 */
public class PTZPreset {

	private final int id;
	private final String name;

	/**
	 * Both values are stored unchecked; a null name stays null.
	 */
	public PTZPreset(int id, String name) {
		this.id = id;
		this.name = name;
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}
}
