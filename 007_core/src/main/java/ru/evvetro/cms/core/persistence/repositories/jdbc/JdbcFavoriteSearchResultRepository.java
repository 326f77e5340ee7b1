/*
 * Stores favorite search results in the FAVORITE_SEARCH_RESULT table and keeps them in an
 * in-memory cache that reads are served from. Every public method except remove first calls
 * extract, so the cache holds the table's rows before it is read or added to. Writes use prepared
 * statements on the shared connection, are followed by an explicit commit, and change the cache
 * only after that commit. find and removeAll scan cached entries instead of querying the table,
 * and SQL errors are wrapped in the persistence exception that matches the operation.
 */
package ru.evvetro.cms.core.persistence.repositories.jdbc;

import java.sql.Blob;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Collection;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ru.evvetro.cms.core.dao.PreparedStatementHelper;
import ru.evvetro.cms.core.data.persistence.FavoriteSearchResult;
import ru.evvetro.cms.core.exceptions.CMSException;
import ru.evvetro.cms.core.exceptions.persistence.InsertPersistenceException;
import ru.evvetro.cms.core.exceptions.persistence.RemovePersistenceException;
import ru.evvetro.cms.core.exceptions.persistence.SelectPersistenceException;
import ru.evvetro.cms.core.exceptions.persistence.UpdatePersistenceException;
import ru.evvetro.cms.core.persistence.repositories.FavoriteSearchResultRepository;

public class JdbcFavoriteSearchResultRepository implements FavoriteSearchResultRepository {
	private static Logger logger = LoggerFactory.getLogger(JdbcFavoriteSearchResultRepository.class);
	/**
	 * The placeholder order is the binding order used by insert: 1 device id, 2 channel id, 3
	 * time, 4 end time, 5 to 7 the DI, DO and MOTION flags, and 8 the picture.
	 */
	private static final String INSERT_FSR = String.format("INSERT INTO %s (%s, %s, %s, %s, %s, %s, %s, %s) VALUES (?, ?, ?, ?, ?, ?, ?, ?);",
			"FAVORITE_SEARCH_RESULT", "DEVICE_ID", "CHANNEL_ID", 
			"TIME", "END_TIME", "DI",
			"DO", "MOTION", "PICTURE");
	/**
	 * The same eight columns as the insert come in the same order, and the row id is parameter 9
	 * in the WHERE clause.
	 */
	private static final String UPDATE_FSR = String.format("UPDATE %s SET %s = ?, %s = ?, %s = ?, %s = ?, %s = ?, %s = ?, %s = ?, %s = ? WHERE %s = ?;",
			"FAVORITE_SEARCH_RESULT", "DEVICE_ID", "CHANNEL_ID", 
			"TIME", "END_TIME", "DI",
			"DO", "MOTION", "PICTURE", "ID");
	private static final String DELETE_FSR = String.format("DELETE FROM %s WHERE %s = ?;",
			"FAVORITE_SEARCH_RESULT", "ID");
	private static final String SELECT_ALL = String.format("SELECT * FROM %s;",
			"FAVORITE_SEARCH_RESULT");
	
	private final Connection connection;
	/**
	 * This is a per-instance copy of the table rows, and remove drops entries from it by id.
	 */
	private final Cache<FavoriteSearchResult> cache;	
	
	public JdbcFavoriteSearchResultRepository(Connection connection) {
		this.connection = connection;
		cache = new Cache<FavoriteSearchResult>();
	}
	
	@Override
	public FavoriteSearchResult insert(FavoriteSearchResult searchResult) throws CMSException {
		// Loading before the insert means the new entry joins a cache that already holds the
		// existing rows.
		extract();
		try {
			PreparedStatement ps = connection.prepareStatement(INSERT_FSR);
			ps.setInt(1, searchResult.getDeviceId());
			ps.setInt(2, searchResult.getChannelId());
			ps.setLong(3, searchResult.getTime());
			ps.setLong(4, searchResult.getEndTime());
			ps.setBoolean(5, searchResult.isDi());
			ps.setBoolean(6, searchResult.isDo());
			ps.setBoolean(7, searchResult.isMotion());
			PreparedStatementHelper.setBlob(ps, 8, searchResult.getPicture());
			ps.execute();
			// The new id comes from the generated key; if no key row comes back, the exception is
			// thrown before commit and nothing is cached.
			ResultSet resultSet = ps.getGeneratedKeys();
			if (resultSet.next()) {
				searchResult.setId(resultSet.getInt(1));
			} else {
				throw new InsertPersistenceException("Cannot generate id ");
			}
			ps.close();
			connection.commit();
			// The entry is added only after the commit succeeds, so a failed commit leaves the
			// cache unchanged.
			cache.add(searchResult);
			if (logger.isTraceEnabled()) {
				logger.trace("Favorite search result was added. Id: {}", searchResult.getId());
			}
			return searchResult;
		} catch (SQLException e) {
			throw new InsertPersistenceException("Cannot insert favorite search result", e);
		}
	}
	
	@Override
	public void update(FavoriteSearchResult searchResult) throws CMSException {
		try {
			// extract sits inside the try so that its SelectPersistenceException is rethrown as an
			// UpdatePersistenceException.
			extract();
			PreparedStatement ps = connection.prepareStatement(UPDATE_FSR);
			ps.setInt(1, searchResult.getDeviceId());
			ps.setInt(2, searchResult.getChannelId());
			ps.setLong(3, searchResult.getTime());
			ps.setLong(4, searchResult.getEndTime());
			ps.setBoolean(5, searchResult.isDi());
			ps.setBoolean(6, searchResult.isDo());
			ps.setBoolean(7, searchResult.isMotion());
			PreparedStatementHelper.setBlob(ps, 8, searchResult.getPicture());
			// The id selects the row; an id with no matching row updates nothing and raises no
			// error, and the cache is not touched either way.
			ps.setInt(9, searchResult.getId());
			ps.execute();
			ps.close();
			connection.commit();
		} catch (SQLException e) {
			throw new UpdatePersistenceException("Cannot update favorite search result", e);
		} catch (SelectPersistenceException e) {
			throw new UpdatePersistenceException("Cannot update favorite search result", e);
		}
	}
	
	@Override
	public void remove(FavoriteSearchResult searchResult) throws CMSException {
		try {
			// The delete needs only the id and does not load the cache first.
			PreparedStatement ps = connection.prepareStatement(DELETE_FSR);
			ps.setInt(1, searchResult.getId());
			ps.execute();
			ps.close();
			connection.commit();
			if (logger.isTraceEnabled()) {
				logger.trace("Favorite search result was deleted. Id: {}", searchResult.getId());
			}
			// The cache entry is dropped only after the delete has been committed.
			cache.remove(searchResult.getId());
		} catch (SQLException e) {
			throw new RemovePersistenceException("Cannot delete favorite search result", e);
		}
	}
	
	@Override
	public Collection<FavoriteSearchResult> getAll() throws CMSException {
		extract();
		return cache.getAll();
	}
	
	@Override
	public FavoriteSearchResult find(int deviceId, int channelId, long time, long endTime, boolean Di, boolean Do,
			boolean Motion) throws CMSException {
		extract();
		// This is a linear scan that returns the first entry matching all seven values; id and
		// picture are not compared.
		for (FavoriteSearchResult fsr: cache.getAll()) {
			if (fsr.getDeviceId() == deviceId &&
					fsr.getChannelId() == channelId && 
					fsr.getTime() == time &&
					fsr.getEndTime() == endTime &&
					fsr.isDi() == Di &&
					fsr.isDo() == Do &&
					fsr.isMotion() == Motion) {
				return fsr;
			}
		}
		// null means no cached entry matched, for example when any one of the three flags differs.
		return null;
	}
	
	// Loads all rows into the cache once; later calls are served from the cache
	private void extract() throws SelectPersistenceException {
		if (cache.isExtracted()) {
			return;
		}
		try {
			Statement statement = connection.createStatement();
			ResultSet result = statement.executeQuery(SELECT_ALL);
			while (result.next()) {
				FavoriteSearchResult searchResult = new FavoriteSearchResult(
						result.getInt("ID"), result.getInt("DEVICE_ID"),
						result.getInt("CHANNEL_ID"),
						result.getLong("TIME"), result.getLong("END_TIME"), 
						result.getBoolean("DI"), result.getBoolean("DO"),
						result.getBoolean("MOTION")
						);
				// A NULL PICTURE column leaves the picture unset on the loaded object.
				Blob blob = result.getBlob("PICTURE");
				if (blob != null) {
					if (blob.length() > Integer.MAX_VALUE) {
						logger.warn("Unexpected long image occurred");
					}
					// JDBC blob positions start at 1, so reading from position 1 for the full
					// length copies the whole blob.
					byte[] bytes = blob.getBytes(1, (int) blob.length());
					searchResult.setPicture(bytes);
				}
				cache.add(searchResult);
			}
			logger.trace("Favorites were extracted and cached");
			statement.close();
		} catch (SQLException e) {
			throw new SelectPersistenceException("Cannot select favorites", e);	
		}
	}
	
	@Override
	public boolean removeAll(int deviceId) throws CMSException {
		extract();
		Collection<FavoriteSearchResult> all = cache.getAll();
		boolean result = false;
		// Each match is deleted and committed separately through remove, so a failure part-way
		// leaves the earlier deletions committed.
		for (FavoriteSearchResult fsr: all) {
			if (fsr.getDeviceId() == deviceId) {
				remove(fsr);
				result = true;
			}
		}
		// The result is true if at least one entry had the given device id.
		return result;
	}
}
