/*
 * Stores favorite search results through a JDBC repository and rewraps every CMSException as
 * FavoritesServiceException. After a successful add or remove, or after a device deletion that
 * removed something, it calls favoritesModified on each FavoritesListener. The constructor
 * subscribes the service to the DevicesRegistry, so a deleted device's favorites are purged by id.
 * Listeners live in a HashSet, so a listener registered twice is notified once, in no fixed order.
 */
package ru.evvetro.cms.core.services.impl;

import java.sql.SQLException;
import java.util.Collection;
import java.util.HashSet;

import ru.evvetro.cms.core.data.persistence.DeviceRegistryEntry;
import ru.evvetro.cms.core.data.persistence.FavoriteSearchResult;
import ru.evvetro.cms.core.exceptions.CMSException;
import ru.evvetro.cms.core.exceptions.service.favorite.FavoritesServiceException;
import ru.evvetro.cms.core.persistence.InternalDBConnectionProxy;
import ru.evvetro.cms.core.persistence.repositories.FavoriteSearchResultRepository;
import ru.evvetro.cms.core.persistence.repositories.jdbc.JdbcFavoriteSearchResultRepository;
import ru.evvetro.cms.core.services.DevicesRegistry;
import ru.evvetro.cms.core.services.FavoritesService;
import ru.evvetro.cms.core.services.devicesregistry.DevicesRegistryListener;

/**
 * The favorites service implementation
 */
public class FavoritesServiceImpl implements FavoritesService, DevicesRegistryListener {

	private final FavoriteSearchResultRepository favoriteSearchResultRepository;
	private final DevicesRegistry devicesRegistry;
	private final Collection<FavoritesListener> listeners = new HashSet<FavoritesListener>();
	
	public FavoritesServiceImpl(DevicesRegistry devicesRegistry) throws ClassNotFoundException, SQLException {
		// Opens the repository on the internal database connection; ClassNotFoundException or
		// SQLException propagate out of the constructor.
		favoriteSearchResultRepository = new JdbcFavoriteSearchResultRepository(InternalDBConnectionProxy.getConnection());
		this.devicesRegistry = devicesRegistry;
		// After this call the registry can deliver notifyDelete to this service.
		this.devicesRegistry.addListener(this);
	}

	/**
	 * Adds provided search result to database and notifies the listeners.
	 */
	@Override
	public void add(FavoriteSearchResult searchResult) throws FavoritesServiceException {
		try {
			favoriteSearchResultRepository.insert(searchResult);
			// Listeners run only after the insert succeeded.
			for (FavoritesService.FavoritesListener l : listeners) {
				l.favoritesModified();
			}
		} catch (CMSException e) {
			throw new FavoritesServiceException(e);
		}
	}

	/**
	 * Updates provided search result
	 */
	@Override
	public void update(FavoriteSearchResult searchResult) throws FavoritesServiceException {
		try {
			// An update does not notify the listeners.
			favoriteSearchResultRepository.update(searchResult);
		} catch (CMSException e) {
			throw new FavoritesServiceException(e);
		}
	}

	/**
	 * Removes provided search result and notifies the listeners
	 */
	@Override
	public void remove(FavoriteSearchResult searchResult) throws FavoritesServiceException {
		try {
			favoriteSearchResultRepository.remove(searchResult);
			for (FavoritesService.FavoritesListener l : listeners) {
				l.favoritesModified();
			}
		} catch (CMSException e) {
			throw new FavoritesServiceException(e);
		}
	}

	/**
	 * Returns the all favorite search results
	 */
	@Override
	public Collection<FavoriteSearchResult> getAll() throws FavoritesServiceException {
		try {
			return favoriteSearchResultRepository.getAll();
		} catch (CMSException e) {
			throw new FavoritesServiceException(e);
		}
	}

	/**
	 * Returns true if collection contains search result created with provided
	 * parameters
	 */
	@Override
	public boolean contains(int deviceId, int channelId, long time, long endTime, boolean Di, boolean Do, boolean Motion) throws FavoritesServiceException {
		try {
			// try to find search result
			FavoriteSearchResult fsr = favoriteSearchResultRepository.find(deviceId, channelId, time, endTime, Di, Do, Motion);
			// if not found - return false
			if (fsr == null) {
				return false;
			}
			return true;
		} catch (CMSException e) {
			throw new FavoritesServiceException(e);
		}

	}

	/**
	 * Returns favorite search result created with provided
	 * parameters
	 */
	@Override
	public FavoriteSearchResult find(int deviceId, int channelId, long time, long endTime, boolean Di, boolean Do, boolean Motion) throws FavoritesServiceException {
		try {
			return favoriteSearchResultRepository.find(deviceId, channelId, time, endTime, Di, Do, Motion);
		} catch (CMSException e) {
			throw new FavoritesServiceException(e);
		}
	}

	/**
	 * Nothing has to do on notify add
	 */
	@Override
	public void notifyAdd(DeviceRegistryEntry deviceRegistryEntry) {

	}

	/**
	 * Nothing has to do on notify update
	 */
	@Override
	public void notifyUpdate(DeviceRegistryEntry deviceEntry) {
	}

	/**
	 * Removes the favorites of the deleted device and notifies the listeners
	 */
	@Override
	public void notifyDelete(DeviceRegistryEntry deviceRegistryEntry) {
		try {
			// Deletes all favorites for the device id. Listeners are notified only when the
			// repository reports that something was removed.
			boolean removed = favoriteSearchResultRepository.removeAll(deviceRegistryEntry.getId());
			if (removed) {
				for (FavoritesService.FavoritesListener l : listeners) {
					l.favoritesModified();
				}
			}
		} catch (CMSException e) {
			// The failure is printed and not rethrown to the registry.
			e.printStackTrace();
		}
	}

	@Override
	public void addFavoritesListener(FavoritesListener listener) {
		// A HashSet is used, so adding an already registered listener changes nothing.
		listeners.add(listener);
	}

	@Override
	public void removeFavoritesListener(FavoritesListener listener) {
		listeners.remove(listener);
	}

}
