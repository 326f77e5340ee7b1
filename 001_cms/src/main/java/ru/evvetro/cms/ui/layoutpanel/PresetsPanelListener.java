package ru.evvetro.cms.ui.layoutpanel;

import ru.evvetro.cms.core.data.persistence.Preset;

/**
 * Интерфейс слушателя событий панели со списком пресетов.
 */
public interface PresetsPanelListener {

	/**
	 * Выбор пресета.
	 * @param preset - пресет.
	 */
	public void presetSelected(Preset preset);

	/**
	 * Сохранить новый пресет.
	 */
	public void newPresetSelected();

	/**
	 * Fired on Close of a preset item. The implementation is expected to delete the preset in the
	 * registry.
	 */
	public void deletePreset(Preset preset);
}
