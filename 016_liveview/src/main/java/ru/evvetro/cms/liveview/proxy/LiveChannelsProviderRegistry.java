/*
 * Wraps a DevicesRegistry so that callers see only devices that are LiveChannelsProviders and that
 * the current session may watch. Each such device is shown as a LiveChannelsProviderProxy, or as
 * the PTZ variant when it also implements PTZProvider. initProxies fills the proxy set lazily on
 * the first read call. The add, update and delete notifications received from the wrapped registry
 * keep the set up to date afterwards. Lookup by id and listener registration pass straight
 * through, while add, remove, update and checkRemove throw UnsupportedOperationException.
 * disconnectDevices and dispose empty the set and reset the flag, so the next read rebuilds it.
 */
package ru.evvetro.cms.liveview.proxy;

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
import ru.evvetro.cms.core.interfaces.live.LiveChannelsProvider;
import ru.evvetro.cms.core.interfaces.live.PTZProvider;
import ru.evvetro.cms.core.services.DevicesRegistry;
import ru.evvetro.cms.core.services.devicesregistry.DevicesRegistryListener;
import ru.evvetro.cms.liveview.Activator;
import ru.evvetro.cms.liveview.api.LiveChannelsProviderPTZProxy;
import ru.evvetro.cms.liveview.api.LiveChannelsProviderProxy;

/**
 * Уровень прокси для контроля доступа на уровне действий
 * с каналами. Все устройства в {@link DevicesRegistry}, которые являются 
 * {@link LiveChannelsProvider} и доступны текущей сессии для просмотра,
 * оборачиваются в прокси {@link LiveChannelsProviderProxy}.
 */
public class LiveChannelsProviderRegistry implements DevicesRegistry, DevicesRegistryListener {

	private final static Logger logger = LoggerFactory.getLogger(LiveChannelsProviderRegistry.class);
	private final DevicesRegistry devicesRegistry;
	/**
	 * Wrapped in Collections.synchronizedSet because both initProxies and the registry
	 * notifications fill it. Each proxy keeps its origin entry, which the lookups below compare
	 * with equals.
	 */
	private final Collection<LiveChannelsProviderProxy> proxies = Collections.synchronizedSet(new HashSet<LiveChannelsProviderProxy>());
	/**
	 * Becomes true only after initProxies completes a full pass without CanNotGetDeviceException.
	 * disconnectDevices and dispose reset it.
	 */
	private boolean isInitialized = false; 
	
	/**
	 * Registers as a listener at construction, so notifications can add proxies before the first
	 * initProxies. dispose removes the registration.
	 */
	public LiveChannelsProviderRegistry(final DevicesRegistry devicesRegistry) {
		this.devicesRegistry = devicesRegistry;
		this.devicesRegistry.addListener(this);
	}
	
	public DeviceRegistryEntry add(DeviceRegistryEntry deviceRegistryEntry)
			throws CanNotAddDeviceException {
		throw new UnsupportedOperationException();
	}

	/**
	 * Looks the id up in the wrapped registry directly, without the type and access filter applied
	 * by the other lookups.
	 */
	public DeviceRegistryEntry getById(int id) throws CanNotGetDeviceException {
		return devicesRegistry.getById(id);
	}

	public void addListener(DevicesRegistryListener listenerRegistryDevices) {
		devicesRegistry.addListener(listenerRegistryDevices);
	}

	public void removeListener(DevicesRegistryListener listenerRegistryDevices) {
		devicesRegistry.removeListener(listenerRegistryDevices);
	}

	public List<Repercussion> checkRemove(
			DeviceRegistryEntry deviceRegistryEntry) {
		throw new UnsupportedOperationException();
	}

	/**
	 * The finally block clears the proxies and the flag even when the wrapped disconnect throws,
	 * so the next read starts a fresh pass.
	 */
	public void disconnectDevices() {
		try {
			devicesRegistry.disconnectDevices();
		} finally {
			proxies.clear();
			isInitialized = false;
		}
	}

	/**
	 * Searches the proxies one by one by origin entry. Returns null, not an exception, for an
	 * entry that was filtered out or is unknown.
	 */
	public Device getDevice(DeviceRegistryEntry deviceRegistryEntry)
			throws CanNotGetDeviceException {
		initProxies();
		
		for (final LiveChannelsProviderProxy p : proxies) {
			if (p.getOriginRegistryEntry().equals(deviceRegistryEntry)) {
				return p;
			}
		}
		
		return null;
	}

	/**
	 * Accepts only a proxy held in the set. Any other device, including an unwrapped original,
	 * throws CMSRuntimeException.
	 */
	public String getDeviceName(Device device) {
		initProxies();
		
		if (! (device instanceof LiveChannelsProviderProxy)) {
			throw new CMSRuntimeException("Invalid usage of proxied registry. Device must be LiveChannelsProviderProxy instance only");
		}
	
		for (final LiveChannelsProviderProxy p : proxies) {
			if (p.equals(device)) {
				return p.getOriginRegistryEntry().getName();
			}
		}
		
		throw new CMSRuntimeException("Invalid usage of proxied registry. Device must be LiveChannelsProviderProxy instance only");
	}

	/**
	 * Same rule as getDeviceName, but returns the whole origin entry.
	 */
	public DeviceRegistryEntry getDeviceRegistryEntry(Device device) {
		initProxies();
		
		if (! (device instanceof LiveChannelsProviderProxy)) {
			throw new CMSRuntimeException("Invalid usage of proxied registry. Device must be LiveChannelsProviderProxy instance only");
		}
	
		for (final LiveChannelsProviderProxy p : proxies) {
			if (p.equals(device)) {
				return p.getOriginRegistryEntry();
			}
		}
		
		throw new CMSRuntimeException("Invalid usage of proxied registry. Device must be LiveChannelsProviderProxy instance only");
	}

	/**
	 * Builds a new set on each call from the proxies' origin entries, so only watchable live
	 * providers are listed.
	 */
	public Collection<DeviceRegistryEntry> getAll()
			throws CanNotGetDeviceException {
		initProxies();
		Collection<DeviceRegistryEntry> entries = new HashSet<DeviceRegistryEntry>();
		
		for (final LiveChannelsProviderProxy p : proxies) {
			entries.add(p.getOriginRegistryEntry());
		}
		
		return entries;
	}

	public void remove(DeviceRegistryEntry deviceRegistryEntry)
			throws CanNotRemoveDeviceException {
		throw new UnsupportedOperationException();
	}

	public void updateDevice(DeviceRegistryEntry oldEntry,
			DeviceRegistryEntry newEntry) throws CanNotUpdateDeviceException {
		throw new UnsupportedOperationException();
	}

	/**
	 * Контроль устройства происходит по наличию интерфейса {@link LiveChannelsProvider}
	 */
	public void notifyAdd(DeviceRegistryEntry entry) {
		Device device;
		try {
			// A proxy is added only when the device is a LiveChannelsProvider and watchable. If
			// the device cannot be fetched, a warning is logged and the entry is ignored.
			device = devicesRegistry.getDevice(entry);
			
			if (device instanceof LiveChannelsProvider) {
				if (isAllowedToWatch(entry)) {
					proxies.add(createProxy(device, entry));
				}
			}
		} catch (CanNotGetDeviceException e) {
			logger.warn("Cannot get device from registry");
		}
	}

	/**
	 * For an entry that already has a proxy, swaps in the new device object when it differs and
	 * stops. Otherwise it creates a proxy just as notifyAdd does, so an entry first seen through
	 * an update can still appear.
	 */
	public void notifyUpdate(DeviceRegistryEntry entry) {
		Device device;
		try {
			device = devicesRegistry.getDevice(entry);
			
			for (LiveChannelsProviderProxy proxy : proxies) {
				if (proxy.getOriginRegistryEntry().equals(entry)) {
					if (! proxy.getOriginDevice().equals(device)) {
						try {
							// если интерфейсы не совпадают, кинется ClassCastException
							proxy.setOriginDevice((LiveChannelsProvider) device);
						} catch (ClassCastException e) {
							logger.warn("Invalid usage of devices registry causes this error. Update must propagate device with the same implemented interfaces", e);
						}
					}
					
					// Only the first proxy matching the entry is updated.
					return;
				}
			}
			
			// прокси для записи нет - создаем его, если устройство поддерживает интерфейс и доступно для просмотра
			if (device instanceof LiveChannelsProvider && isAllowedToWatch(entry)) {
				proxies.add(createProxy(device, entry));
			}
			
		} catch (CanNotGetDeviceException e) {
			logger.warn("Cannot get device from registry");
		}
	}

	/**
	 * Disposes the first proxy whose origin entry matches, then removes it through the iterator
	 * and stops.
	 */
	public void notifyDelete(DeviceRegistryEntry deviceRegistryEntry) {
		for (Iterator<LiveChannelsProviderProxy> iterator = proxies.iterator(); iterator.hasNext();) {
			LiveChannelsProviderProxy p  =  iterator.next();
			
			if (p.getOriginRegistryEntry().equals(deviceRegistryEntry)) {
				p.dispose();
				iterator.remove();
				break;
			}
		}
	}

	/**
	 * Synchronized on this object, so two first calls cannot both run the pass. After
	 * CanNotGetDeviceException, the proxies added so far stay and the flag stays false, so the
	 * next call repeats the pass.
	 */
	private synchronized void initProxies() {
		if (isInitialized) {
			return;
		}
		
		try {
			for (final DeviceRegistryEntry entry : devicesRegistry.getAll()) {
				
				if (! isAllowedToWatch(entry)) {
					continue;
				}
				
				Device device = devicesRegistry.getDevice(entry);
				
				if (device instanceof LiveChannelsProvider) {
					proxies.add(createProxy(device, entry));
				}
			}
			
			isInitialized = true;
		} catch (CanNotGetDeviceException e) {
			logger.warn("Cannot fetch devices", e);
		}
	}
	
	/**
	 * Asks the current session about the watch permission for the entry's id. It is evaluated at
	 * each call, so the session active when a proxy is created decides.
	 */
	private boolean isAllowedToWatch(final DeviceRegistryEntry entry) {
		return Activator.getAccessControlService().getCurrentSession()
				.isAllowedOnDevice("ru.evvetro.cms.liveview", "ru.evvetro.cms.liveview.deny.watch", entry.getId());
	}
	
	/**
	 * The PTZ proxy is picked when the device also implements PTZProvider. Callers must already
	 * know the device is a LiveChannelsProvider, because the cast here is not checked.
	 */
	private LiveChannelsProviderProxy createProxy(final Device device, final DeviceRegistryEntry entry) {
		LiveChannelsProviderProxy proxy = null;
		
		if (device instanceof PTZProvider) {
			proxy = new LiveChannelsProviderPTZProxy((LiveChannelsProvider) device, entry);
		} else {
			proxy = new LiveChannelsProviderProxy((LiveChannelsProvider) device, entry);
		}
		
		return proxy;
	}
	
	/**
	 * Stops notifications first, then disposes every proxy and resets the flag. A later read would
	 * rebuild the set through initProxies, but no notifications would keep it current.
	 */
	public void dispose() {
		devicesRegistry.removeListener(this);
		
		for (LiveChannelsProviderProxy proxy : proxies) {
			proxy.dispose();
		}
		
		proxies.clear();
		isInitialized = false;
	}
}
