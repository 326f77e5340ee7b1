/*
 * Declares a registry of presets that supports add, remove, rename and listing. Each kind of
 * operation has its own checked exception. Listeners get one callback each for add, change and
 * delete.
 */
package ru.evvetro.cms.core.services;

import java.util.Collection;

import ru.evvetro.cms.core.data.persistence.Preset;
import ru.evvetro.cms.core.exceptions.service.preset.CanNotAddPresetException;
import ru.evvetro.cms.core.exceptions.service.preset.CanNotGetPresetException;
import ru.evvetro.cms.core.exceptions.service.preset.CanNotRemovePresetException;
import ru.evvetro.cms.core.exceptions.service.preset.CanNotUpdatePresetException;

public interface PresetRegistry {

    void add(Preset preset) throws CanNotAddPresetException;

    void remove(Preset preset) throws CanNotRemovePresetException;

    /**
     * Returns a Preset, so callers get a Preset object back after the rename.
     */
    Preset renamePreset(Preset preset, String name) throws CanNotUpdatePresetException;

    Collection<Preset> getAll() throws CanNotGetPresetException;

    void addPresetListener(PresetListener l);

    void removePresetListener(PresetListener l);

    /**
     * Each callback receives the affected preset.
     */
    interface PresetListener {
        void addedPreset(Preset p);
        void changedPreset(Preset p);
        void deletePreset(Preset p);
    }
}
