/*
 * Persists objects placed on device maps in DEVICE_MAP_OBJECT, each tied to a map, a device, a
 * possibly null channel and a type, with nullable position, radii and angle. It keeps a Cache of
 * all rows, loaded once by extract. Insert and getAll load the cache first; insert, update and
 * remove each commit their statement and then apply the change to the cache. Nullable columns are
 * written with PreparedStatementHelper setters and read back with getObject casts, so SQL NULL
 * comes back as null.
 */
package ru.evvetro.cms.core.persistence.repositories.jdbc;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Collection;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ru.evvetro.cms.core.dao.PreparedStatementHelper;
import ru.evvetro.cms.core.data.persistence.DeviceMapObject;
import ru.evvetro.cms.core.exceptions.CMSException;
import ru.evvetro.cms.core.exceptions.persistence.InsertPersistenceException;
import ru.evvetro.cms.core.exceptions.persistence.RemovePersistenceException;
import ru.evvetro.cms.core.exceptions.persistence.SelectPersistenceException;
import ru.evvetro.cms.core.exceptions.persistence.UpdatePersistenceException;
import ru.evvetro.cms.core.persistence.repositories.DeviceMapObjectRepository;

public class JdbcDeviceMapObjectRepository implements DeviceMapObjectRepository {

	
	private static Logger logger = LoggerFactory.getLogger(JdbcDeviceMapObjectRepository.class);
	
	private static final String INSERT_DMO = 
			String.format("INSERT INTO %s (%s, %s, %s, %s, %s, %s, %s, %s, %s, %s) "
					+ "VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?);",
					"DEVICE_MAP_OBJECT",
					"NAME",
					"DEVICE_MAP_ID",
					"DEVICE_ID",
					"CHANNEL_ID",
					"TYPE",
					"X",
					"Y",
					"RX",
					"RY",
					"ANGLE");
	
	/**
	 * The ten column assignments follow the same order as INSERT_DMO, with the ID as the eleventh
	 * placeholder.
	 */
	private static final String UPDATE_DMO = 
			String.format("UPDATE %s SET %s = ?, %s = ?, %s = ?, %s = ?, %s = ?, %s = ?, %s = ?, %s = ?, %s = ?, %s = ? WHERE %s = ?;",
					"DEVICE_MAP_OBJECT",
					"NAME",
					"DEVICE_MAP_ID",
					"DEVICE_ID",
					"CHANNEL_ID",
					"TYPE",
					"X",
					"Y",
					"RX",
					"RY",
					"ANGLE",
					"ID");
	
	private static final String DELETE_DMO = String.format("DELETE FROM %s WHERE %s = ?;",
			"DEVICE_MAP_OBJECT",
			"ID");
	
	private static final String SELECT_ALL =
			String.format("SELECT * FROM %s;", "DEVICE_MAP_OBJECT");
	
	private final Connection connection;
	private final Cache<DeviceMapObject> cache;

	 public JdbcDeviceMapObjectRepository(Connection connection) {
	        this.connection = connection;
	        this.cache = new Cache<>();
	    }
	
	@Override
	public DeviceMapObject insert(DeviceMapObject mapObject) throws CMSException {
		// Loaded before the insert, so the new object joins the full cache instead of starting it
		// as the only entry.
		extract();
		try {
			PreparedStatement ps = connection
						.prepareStatement(INSERT_DMO);
			ps.setString(1, mapObject.getName());
			ps.setInt(2, mapObject.getDeviceMapId());
			ps.setInt(3, mapObject.getDeviceId());
			// Channel, coordinates, radii and angle are bound through the helper setters, while
			// the required map id, device id and type use plain setInt.
			PreparedStatementHelper.setInt(ps, 4, mapObject.getChannelId());
			// The type enum is stored as its integer code, and extract turns that code back
			// through Type.valueOf.
			ps.setInt(5, mapObject.getType().getIntValue());
			PreparedStatementHelper.setDouble(ps, 6, mapObject.getX());
			PreparedStatementHelper.setDouble(ps, 7, mapObject.getY());
			PreparedStatementHelper.setDouble(ps, 8, mapObject.getRX());
			PreparedStatementHelper.setDouble(ps, 9, mapObject.getRY());
			PreparedStatementHelper.setInt(ps, 10, mapObject.getAngle());
			
			ps.execute();

			ResultSet resultSet = ps.getGeneratedKeys();
			// The database-generated id is copied onto the object before the commit, so the cached
			// entry carries its real id.
			if (resultSet.next()) {
				mapObject.setId(resultSet.getInt(1));
			} else {
				throw new InsertPersistenceException("Cannot generate id ");
			}

			ps.close();
			connection.commit();
			
			//update cache
			cache.add(mapObject);
			if(logger.isTraceEnabled()){
				logger.trace("Map object was added. Id: {}", mapObject.getId());
			}
			
			return mapObject;
			
		} catch (SQLException e) {
			throw new InsertPersistenceException("Cannot insert map object", e);
		}
	}

	@Override
	public DeviceMapObject update(DeviceMapObject mapObject) throws CMSException {
		try {
			PreparedStatement ps = connection
					.prepareStatement(UPDATE_DMO);
		ps.setString(1, mapObject.getName());
		ps.setInt(2, mapObject.getDeviceMapId());
		ps.setInt(3, mapObject.getDeviceId());
		PreparedStatementHelper.setInt(ps, 4, mapObject.getChannelId());
		ps.setInt(5, mapObject.getType().getIntValue());
		PreparedStatementHelper.setDouble(ps, 6, mapObject.getX());
		PreparedStatementHelper.setDouble(ps, 7, mapObject.getY());
		PreparedStatementHelper.setDouble(ps, 8, mapObject.getRX());
		PreparedStatementHelper.setDouble(ps, 9, mapObject.getRY());
		PreparedStatementHelper.setInt(ps, 10, mapObject.getAngle());
		// The row is located by the object's id, so the object must already have been inserted.
		ps.setInt(11, mapObject.getId());
		ps.execute();
		ps.close();
		// After the commit the object is added to the cache without extract. Cache.add creates the
		// set when none exists.
		connection.commit();
		
		//update cache
		cache.add(mapObject);
		if(logger.isTraceEnabled()){
			logger.trace("Map object was updated. Id: {}", mapObject.getId());
		}
		
		return mapObject;
		
		} catch (SQLException e) {
			throw new UpdatePersistenceException("Cannot update map object", e);
		}
	}

	@Override
	public void remove(DeviceMapObject mapObject) throws CMSException {
		try {
			PreparedStatement ps = connection
					.prepareStatement(DELETE_DMO);
		ps.setInt(1, mapObject.getId());		
		ps.execute();
		ps.close();
		// After the commit the id is evicted from the cache; if the cache is unloaded, that
		// eviction does nothing and returns false.
		connection.commit();
		if(logger.isTraceEnabled()){
			logger.trace("Map object was deleted. Id: {}", mapObject.getId());
		}
		//remove from cache
		cache.remove(mapObject.getId());
		
		} catch (SQLException e) {
			throw new RemovePersistenceException("Cannot delete map object", e);
		}
	}

	@Override
	public Collection<DeviceMapObject> getAll() throws CMSException {
		extract();
		return cache.getAll();
	}
	
	/**
	 * Fills the cache from one SELECT of the whole table, once. An empty table leaves the cache
	 * unloaded, so the query repeats on later calls.
	 */
	private void extract() throws SelectPersistenceException {
        if (cache.isExtracted()) {
            return;
        }
        try {
            Statement statement = connection.createStatement();
            ResultSet result = statement.executeQuery(SELECT_ALL);

            while (result.next()) {
            	// getObject is used for the nullable columns because getInt and getDouble would
            	// turn NULL into 0. The casts rely on the driver returning Integer and Double for
            	// those columns.
            	DeviceMapObject deviceMapObject = new DeviceMapObject(
            			result.getInt("ID"),
            			result.getString("NAME"),
            			result.getInt("DEVICE_MAP_ID"),
            			result.getInt("DEVICE_ID"),
            			(Integer)result.getObject("CHANNEL_ID"),
            			DeviceMapObject.Type.valueOf(result.getInt("TYPE")),
            			(Double)result.getObject("X"),
            			(Double)result.getObject("Y"),
            			(Double)result.getObject("RX"),
            			(Double)result.getObject("RY"),
            			(Integer)result.getObject("ANGLE"));
            	cache.add(deviceMapObject);
            }
            logger.trace("Device map objects were extracted and cached");
            statement.close();
        } catch (SQLException e) {
            throw new SelectPersistenceException("Cannot select device map objects", e);
        }
    }
	}
