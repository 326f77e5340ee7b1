/*
 * Keeps configuration profiles (name, model, driver and a configuration text) in
 * CONFIGURATION_PROFILE and serves reads from a Cache filled once by extract. Insert, update and
 * both getters call extract before touching the cache. The configuration text travels as a CLOB
 * both ways: it is written through connection.createClob and read back with
 * PreparedStatementHelper.clob2String. Deletes go through removeById, which commits and then
 * evicts the id.
 */
package ru.evvetro.cms.core.persistence.repositories.jdbc;

import java.sql.Clob;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Collection;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ru.evvetro.cms.core.dao.PreparedStatementHelper;
import ru.evvetro.cms.core.data.persistence.ConfigurationProfile;
import ru.evvetro.cms.core.exceptions.persistence.InsertPersistenceException;
import ru.evvetro.cms.core.exceptions.persistence.PersistenceException;
import ru.evvetro.cms.core.exceptions.persistence.RemovePersistenceException;
import ru.evvetro.cms.core.exceptions.persistence.SelectPersistenceException;
import ru.evvetro.cms.core.exceptions.persistence.UpdatePersistenceException;
import ru.evvetro.cms.core.persistence.repositories.ConfigurationProfileRepository;

public class JdbcConfigurationProfileRepository implements ConfigurationProfileRepository {

	private static Logger logger = LoggerFactory.getLogger(JdbcConfigurationProfileRepository.class);
	
	private static final String SELECT_ALL = String.format("SELECT * FROM %s;",
			"CONFIGURATION_PROFILE");

	private static final String INSERT_CP = String.format("INSERT INTO %s (%s, %s, %s, %s) values(?, ?, ?, ?);",
			"CONFIGURATION_PROFILE",
			"NAME",
			"MODEL",
			"DRIVER",
			"CONFIGURATION"
	);

	/**
	 * The fifth placeholder is the ID in the WHERE clause, after the four column values.
	 */
	private static final String UPDATE_CP = String.format("UPDATE %s SET %s = ?, %s = ?, %s = ?, %s = ? WHERE %s = ?;",
			"CONFIGURATION_PROFILE",
			"NAME",
			"MODEL",
			"DRIVER",
			"CONFIGURATION",
			"ID");
	
	private static final String DELETE_CP = String.format("DELETE FROM %s WHERE %s = ?;",
			"CONFIGURATION_PROFILE",
			"ID");

	private final Connection connection;
	private final Cache<ConfigurationProfile> cache;

	public JdbcConfigurationProfileRepository(Connection connection) {
		this.connection = connection;
		this.cache = new Cache<>();
	}

	@Override
	public ConfigurationProfile insert(ConfigurationProfile profile) throws PersistenceException {
		try {

			// Loading first means the new profile joins an already complete cache rather than
			// becoming its only entry and marking it as loaded.
			extract();
			PreparedStatement ps = connection.prepareStatement(INSERT_CP);
			ps.setString(1, profile.getName());
			PreparedStatementHelper.setString(ps, 2, profile.getModel());
			PreparedStatementHelper.setString(ps, 3, profile.getDriver());
			// The configuration is wrapped in a Clob created on the same connection and bound to
			// the fourth parameter as a CLOB rather than a plain string.
			Clob clob = connection.createClob();
	        clob.setString(1, profile.getConfiguration());
	        ps.setClob(4, clob);
			ps.execute();

			ResultSet resultSet = ps.getGeneratedKeys();
			// The generated key becomes the profile id. With no key returned, the insert is
			// reported as failed before the profile reaches the cache.
			if (resultSet.next()) {
				profile.setId(resultSet.getInt(1));
			} else {
				throw new InsertPersistenceException("EXCEPTION_MESSAGE_INSERT_PK");
			}
			
			//update cache
			cache.add(profile);
			if(logger.isTraceEnabled()){
				logger.trace("New profile was inserted. id: {}.", profile.getId());
			}
			
			ps.close();
			return profile;
		} catch (SQLException e) {
			throw new InsertPersistenceException("EXCEPTION_MESSAGE_INSERT", e);
		}
	}

	@Override
	public ConfigurationProfile update(ConfigurationProfile profile) throws PersistenceException {
		try {
			
			// Only the table row is changed here; the cache is not touched, and the same profile
			// object is returned.
			extract();
			PreparedStatement preparedStatement = connection.prepareStatement(UPDATE_CP);
			PreparedStatementHelper.setString(preparedStatement, 1, profile.getName());
			PreparedStatementHelper.setString(preparedStatement, 2, profile.getModel());
			PreparedStatementHelper.setString(preparedStatement, 3, profile.getDriver());
			Clob clob = connection.createClob();
	        clob.setString(1, profile.getConfiguration());
	        preparedStatement.setClob(4, clob);
			preparedStatement.setInt(5, profile.getId());

			preparedStatement.execute();
			
			if(logger.isTraceEnabled()){
				logger.trace("Device's profile has been updated. ProfileId: {}.", profile.getId());
			}
			
			preparedStatement.close();
			return profile;
			
		} catch (SQLException e) {
			throw new UpdatePersistenceException("EXCEPTION_MESSAGE_UPDATE", e);
		}
	}

	/**
	 * Never returns null: an id missing from the loaded cache raises SelectPersistenceException,
	 * and no query is run for that single row.
	 */
	@Override
	public ConfigurationProfile getById(int id) throws PersistenceException {
		extract();
		ConfigurationProfile profile = cache.get(id);
		if(profile == null){
			throw new SelectPersistenceException("EXCEPTION_MESSAGE_GET");
		}
		logger.trace("Get profile by id. Id: {}.", id);
		return profile;
	}

	@Override
	public Collection<ConfigurationProfile> getAll() throws PersistenceException {
		extract();
		return cache.getAll();
	}

	@Override
	public void removeById(int id) throws PersistenceException {
		// Runs without extract. The id is evicted only after the commit succeeds, and Cache.remove
		// ignores an unloaded cache.
		try {
			PreparedStatement ps = connection.prepareStatement(DELETE_CP);
			ps.setInt(1, id);
			ps.execute();
			connection.commit();
			cache.remove(id);
			logger.trace("Profile was removed. Id: {}.", id);
		} catch (SQLException e) {
			throw new RemovePersistenceException("EXCEPTION_MESSAGE_REMOVE", e);
		}
	}

	@Override
	public void remove(ConfigurationProfile deviceRegistryEntry) throws PersistenceException {
		// Delegates by id, so only the argument's getId is used.
		removeById(deviceRegistryEntry.getId());
	}
	
	/**
	 * Builds one ConfigurationProfile per row, converting the CONFIGURATION CLOB to a String, and
	 * caches each one. An empty table adds nothing, so the cache stays unloaded and the next call
	 * queries again.
	 */
	private void extract() throws SelectPersistenceException {
        if (cache.isExtracted()) {
            return;
        }
        try {
            Statement statement = connection.createStatement();
            ResultSet result = statement.executeQuery(SELECT_ALL);

            while (result.next()) {
                ConfigurationProfile configurationProfile = new ConfigurationProfile(
                		result.getInt("ID"),
                		result.getString("NAME"),
                		result.getString("MODEL"),
                		result.getString("DRIVER"),
                		PreparedStatementHelper.clob2String(result.getClob("CONFIGURATION")));
                		
                cache.add(configurationProfile);
            }
            if(logger.isTraceEnabled()){
	            // Counting through getAll copies the whole set, so it stays behind the trace
	            // check.
	            logger.trace("Profiles has been extracted. Count: {}", cache.getAll().size());
            }
            statement.close();
        } catch (SQLException e) {
            throw new SelectPersistenceException("EXCEPTION_MESSAGE_GET_ALL", e);
        }
    }
	
}
