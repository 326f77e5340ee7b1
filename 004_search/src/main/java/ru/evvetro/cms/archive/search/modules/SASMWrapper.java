/*
 * Wraps another ArchiveSearchModule and forwards each search step and the criteria UI to it
 * unchanged. Only the playback provider is resolved differently: on every call it is looked up
 * again through the playback provider registry.
 */
package ru.evvetro.cms.archive.search.modules;

import java.util.List;

import org.eclipse.swt.widgets.Composite;

import ru.evvetro.cms.archive.search.Activator;
import ru.evvetro.cms.core.data.persistence.DeviceRegistryEntry;
import ru.evvetro.cms.core.exceptions.DeviceException;
import ru.evvetro.cms.core.exceptions.service.devicesregistry.CanNotGetDeviceException;
import ru.evvetro.cms.core.interfaces.playback.ArchiveSearchModule;
import ru.evvetro.cms.core.interfaces.playback.PlaybackProvider;
import ru.evvetro.cms.core.interfaces.playback.SearchClient;

public class SASMWrapper extends ArchiveSearchModule
{
    /**
     * Target of every forwarded call.
     */
    private final ArchiveSearchModule module;

    public SASMWrapper(final ArchiveSearchModule module) {
        // The base class stores the wrapped module's provider, and getPlaybackProvider uses it as
        // the registry lookup key.
        super(module.getPlaybackProvider());
        this.module = module;
    }

    /**
     * Maps the provider given at construction to its registry entry and returns the device the
     * registry holds for that entry. If the registry cannot supply it, the stack trace is printed
     * and null is returned.
     */
    @Override
    public PlaybackProvider getPlaybackProvider()
    {
        final DeviceRegistryEntry entry = Activator.getPlaybackProviderRegistry().getDeviceRegistryEntry(super.getPlaybackProvider());
        try {
            return (PlaybackProvider) Activator.getPlaybackProviderRegistry().getDevice(entry);
        } catch (final CanNotGetDeviceException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public void initParametersBeforeSearch() throws DeviceException {
        module.initParametersBeforeSearch();
    }

    @Override
    public void initBeforeGetCriteriaComposite() throws DeviceException {
        module.initBeforeGetCriteriaComposite();
    }

    @Override
    public Composite getCriteriaComposite(final Composite parent) {
        return module.getCriteriaComposite(parent);
    }

    @Override
    public List<String> validate() {
        return module.validate();
    }

    @Override
    public void search(final SearchClient client) throws DeviceException {
        module.search(client);
    }
}
