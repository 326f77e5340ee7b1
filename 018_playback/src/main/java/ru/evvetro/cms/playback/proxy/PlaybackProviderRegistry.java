/*
 * Wraps another DevicesRegistry and exposes only the devices that implement PlaybackProvider and
 * pass the current session's access check, each wrapped in a PlaybackProviderProxy. The proxy set
 * is filled lazily by initProxies on the first read. After that, the notifyAdd, notifyUpdate and
 * notifyDelete callbacks keep it in step, because the constructor registers this object as a
 * listener on the wrapped registry. Add, remove, update and checkRemove throw
 * UnsupportedOperationException, while getById and listener management go straight to the wrapped
 * registry. disconnectDevices and dispose empty the set and reset the initialized flag so the next
 * read rebuilds it; dispose also unregisters the listener and disposes each proxy.
 */
package ru.evvetro.cms.playback.proxy;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ru.evvetro.cms.core.data.persistence.DeviceRegistryEntry;
import ru.evvetro.cms.core.data.services.Repercussion;
import ru.evvetro.cms.core.exceptions.CMSRuntimeException;
import ru.evvetro.cms.core.exceptions.service.devicesregistry.CanNotAddDeviceException;
import ru.evvetro.cms.core.exceptions.service.devicesregistry.CanNotGetDeviceException;
import ru.evvetro.cms.core.exceptions.service.devicesregistry.CanNotRemoveDeviceException;
import ru.evvetro.cms.core.exceptions.service.devicesregistry.CanNotUpdateDeviceException;
import ru.evvetro.cms.core.interfaces.device.Device;
import ru.evvetro.cms.core.interfaces.playback.PlaybackProvider;
import ru.evvetro.cms.core.services.DevicesRegistry;
import ru.evvetro.cms.core.services.devicesregistry.DevicesRegistryListener;
import ru.evvetro.cms.playback.Activator;
import ru.evvetro.cms.playback.api.PlaybackProviderProxy;

/**
 * Proxies PlaybackProvider devices and returns only allowed devices
 */
public class PlaybackProviderRegistry implements DevicesRegistry, DevicesRegistryListener {

    private static final Logger logger = LoggerFactory.getLogger(PlaybackProviderRegistry.class);

    private final DevicesRegistry devicesRegistry;
    /**
     * One proxy per allowed PlaybackProvider entry; being a set, adding a proxy equal to one
     * already present keeps a single element.
     */
    private final Collection<PlaybackProviderProxy> proxies = Collections.synchronizedSet(new HashSet<PlaybackProviderProxy>());
    /**
     * True only after initProxies has walked the whole wrapped registry without a
     * CanNotGetDeviceException; while false, every read retries the build.
     */
    private boolean isInitialized = false;

    public PlaybackProviderRegistry(DevicesRegistry devicesRegistry) {
        this.devicesRegistry = devicesRegistry;
        // Registering here means callbacks can arrive before any read has run initProxies, so both
        // paths add into the same set.
        this.devicesRegistry.addListener(this);
    }
    @Override
    public DeviceRegistryEntry add(DeviceRegistryEntry deviceRegistryEntry)
            throws CanNotAddDeviceException {
        // Writes are refused through this filtered view and must go to the wrapped registry.
        throw new UnsupportedOperationException();
    }

    @Override
    public DeviceRegistryEntry getById(int id) throws CanNotGetDeviceException {
        // Not filtered: returns the entry for any id, whether or not it is allowed or a
        // PlaybackProvider.
        return devicesRegistry.getById(id);
    }

    @Override
    public Collection<DeviceRegistryEntry> getAll() throws CanNotGetDeviceException {
        // Returns the original registry entries behind the proxies, not the proxies themselves.
        initProxies();
        Collection<DeviceRegistryEntry> entries = new HashSet<DeviceRegistryEntry>();
        for (PlaybackProviderProxy proxy : proxies) {
            entries.add(proxy.getOriginRegistryEntry());
        }
        return entries;
    }

    @Override
    public void remove(DeviceRegistryEntry deviceRegistryEntry)
            throws CanNotRemoveDeviceException {
        throw new UnsupportedOperationException();
    }

    @Override
    public void updateDevice(DeviceRegistryEntry oldEntry,
            DeviceRegistryEntry newEntry) throws CanNotUpdateDeviceException {
        throw new UnsupportedOperationException();
    }

    @Override
    public void disconnectDevices() {
        try {
            // The finally block empties the cache even if the wrapped disconnect throws, so the
            // next read rebuilds from scratch.
            devicesRegistry.disconnectDevices();
        } finally {
            proxies.clear();
            isInitialized = false;
        }
    }

    @Override
    public Device getDevice(DeviceRegistryEntry deviceRegistryEntry)
            throws CanNotGetDeviceException {
        initProxies();
        for (PlaybackProviderProxy proxy : proxies) {
            if (proxy.getOriginRegistryEntry().equals(deviceRegistryEntry)) {
                return proxy;
            }
        }
        // Null when the entry is unknown, not allowed, or its device is not a PlaybackProvider.
        return null;
    }

    @Override
    public String getDeviceName(Device device) {
        initProxies();
        // Only a proxy that is still in the set resolves; any other Device, or a proxy already
        // removed by notifyDelete, reaches the exception.
        if (device instanceof PlaybackProviderProxy) {            
            for (PlaybackProviderProxy proxy : proxies) {
                if (proxy.equals(device)) {
                    return proxy.getOriginRegistryEntry().getName();
                }
            }        
        }
        throw new CMSRuntimeException("Invalid usage of proxied registry. Device must be PlaybackProviderProxy instance only");
    }

    @Override
    public DeviceRegistryEntry getDeviceRegistryEntry(Device device) {
        initProxies();
        if (device instanceof PlaybackProviderProxy) {            
            for (PlaybackProviderProxy proxy : proxies) {
                if (proxy.equals(device)) {
                    return proxy.getOriginRegistryEntry();
                }
            }        
        } else if (device instanceof PlaybackProvider) {
            return devicesRegistry.getDeviceRegistryEntry(device);            
        }
        throw new CMSRuntimeException("Invalid usage of proxied registry. Device must be PlaybackProviderProxy instance only");
    }

    @Override
    public void addListener(DevicesRegistryListener listenerRegistryDevices) {
        // Listeners are attached to the wrapped registry itself, so their callbacks come from it
        // directly rather than through this filter.
        devicesRegistry.addListener(listenerRegistryDevices);
    }

    @Override
    public void removeListener(DevicesRegistryListener listenerRegistryDevices) {
        devicesRegistry.removeListener(listenerRegistryDevices);
    }

    @Override
    public List<Repercussion> checkRemove(DeviceRegistryEntry deviceRegistryEntry) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void notifyAdd(DeviceRegistryEntry entry) {
        try {
            // Fetches the live device for the entry; a failed lookup is only logged and no proxy
            // is added.
            Device device = devicesRegistry.getDevice(entry);
            if (device instanceof PlaybackProvider && isAllowed(entry)) {
                proxies.add(createProxy(device, entry));
            }
        } catch (CanNotGetDeviceException e) {
            logger.warn("Cannot get device from registry");
        }
    }

    @Override
    public void notifyUpdate(DeviceRegistryEntry entry) {
        try {
            Device device = devicesRegistry.getDevice(entry);
            // If a proxy already exists for the entry, the proxy object is kept and only its
            // origin device is swapped, so callers holding the proxy keep a valid reference.
            for (PlaybackProviderProxy proxy : proxies) {
                if (proxy.getOriginRegistryEntry().equals(entry)) {
                    if (!proxy.getOriginDevice().equals(device)) {
                        try {
                            // The cast throws when the updated device no longer implements
                            // PlaybackProvider; the proxy then keeps its previous device.
                            proxy.setOriginDevice((PlaybackProvider) device);
                        } catch (ClassCastException e) {
                            logger.warn("Invalid usage of devices registry causes this error. Update must propagate device with the same implemented interfaces", e);                        
                        }
                    }
                    return;
                }
            }
            // With no proxy yet, the update may have made the entry allowed or a PlaybackProvider,
            // so it is added as in notifyAdd.
            if (device instanceof PlaybackProvider && isAllowed(entry)) {
                proxies.add(createProxy(device, entry));
            }
        } catch (CanNotGetDeviceException e) {
            logger.warn("Cannot get device from registry");
        }
    }

    @Override
    public void notifyDelete(DeviceRegistryEntry deviceRegistryEntry) {
        Iterator<PlaybackProviderProxy> iterator = proxies.iterator();
        while (iterator.hasNext()) {
            PlaybackProviderProxy proxy = iterator.next();
            if (proxy.getOriginRegistryEntry().equals(deviceRegistryEntry)) {
                // The proxy is disposed before it leaves the set, and the loop stops at the first
                // match.
                proxy.dispose();
                iterator.remove();
                break;
            }
        }
    }

    /**
     * Synchronized so concurrent first reads build the set only once.
     */
    private synchronized void initProxies() {
        if (isInitialized) {
            return ;
        }
        try {
            for (DeviceRegistryEntry entry : devicesRegistry.getAll()) {
                // Permission is checked before fetching the device, so denied entries never have
                // their device looked up.
                if (!isAllowed(entry)) {
                    continue ;
                }
                Device device = devicesRegistry.getDevice(entry);
                if (device instanceof PlaybackProvider) {
                    proxies.add(createProxy(device, entry));
                }
            }
            isInitialized = true;
        } catch (CanNotGetDeviceException e) {
            // Proxies added before the failure stay in the set, and the flag stays false, so the
            // next read walks the registry again.
            logger.warn("Cannot fetch devices", e);
        }
    }

    private PlaybackProviderProxy createProxy(Device device, DeviceRegistryEntry entry) {
        return new PlaybackProviderProxy((PlaybackProvider)device, entry);
    }

    /**
     * Checks the entry id against the session current at proxy creation; cached proxies are not
     * rechecked until disconnectDevices or dispose resets the cache.
     */
    private boolean isAllowed(DeviceRegistryEntry entry) {
        return Activator.getAccessControlService().getCurrentSession().isAllowedOnDevice("ru.evvetro.cms.playback",
                "ru.evvetro.cms.playback.deny.play.deny.search",
                entry.getId());
    }

    public void dispose() {
        devicesRegistry.removeListener(this);
        // Disposes every proxy before clearing, mirroring notifyDelete for each entry.
        for (PlaybackProviderProxy proxy : proxies) {
            proxy.dispose();
        }
        proxies.clear();
        isInitialized = false;
    }
}
