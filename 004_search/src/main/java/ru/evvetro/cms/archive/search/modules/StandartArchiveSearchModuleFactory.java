/*
 * Abstract factory for standard search modules that reports a fixed display name, while each
 * subclass builds its concrete StandartArchiveSearchModule.
 */
package ru.evvetro.cms.archive.search.modules;

import ru.evvetro.cms.core.interfaces.playback.ArchiveSearchModuleFactory;
import ru.evvetro.cms.core.interfaces.playback.PlaybackProvider;

abstract public class StandartArchiveSearchModuleFactory extends ArchiveSearchModuleFactory
{
    public StandartArchiveSearchModuleFactory(final PlaybackProvider playbackProvider) {
        super(playbackProvider);
    }

    @Override
    public String getName() {
        return "Standart search module";
    }

    @Override
    abstract public StandartArchiveSearchModule createModule();
}
