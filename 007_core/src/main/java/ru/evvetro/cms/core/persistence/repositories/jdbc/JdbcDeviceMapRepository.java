/*
 * Stores device maps, each a name plus a raster image, in the DEVICE_MAP table through one JDBC
 * connection, and keeps an in-memory copy in a Cache. Reads go through extract(), which loads
 * every row into the cache once, so getAll() serves from memory after the first load. insert() and
 * remove() write to the database and commit before they update the cache, so a failed statement
 * leaves the cached copy as it was.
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

import ru.evvetro.cms.core.data.persistence.DeviceMap;
import ru.evvetro.cms.core.exceptions.CMSException;
import ru.evvetro.cms.core.exceptions.persistence.InsertPersistenceException;
import ru.evvetro.cms.core.exceptions.persistence.RemovePersistenceException;
import ru.evvetro.cms.core.exceptions.persistence.SelectPersistenceException;
import ru.evvetro.cms.core.persistence.repositories.DeviceMapRepository;

public class JdbcDeviceMapRepository implements DeviceMapRepository {

    private static Logger logger = LoggerFactory.getLogger(JdbcDeviceMapRepository.class);

    private static final String INSERT_DM = String.format("INSERT INTO %s (%s, %s) VALUES (?, ?);", "DEVICE_MAP", "NAME", "RASTER");
    private static final String DELETE_DM = String.format("DELETE FROM %s WHERE %s = ?;", "DEVICE_MAP", "ID");
    private static final String SELECT_ALL = String.format("SELECT * FROM %s;", "DEVICE_MAP");

    private final Connection connection;
    /**
     * In-memory copy of the table. extract() fills it lazily, insert() and remove() keep it in
     * step afterwards, and getAll() returns its contents.
     */
    private final Cache<DeviceMap> cache;

    public JdbcDeviceMapRepository(Connection connection) {
        this.connection = connection;
        this.cache = new Cache<>();
    }

    @Override
    public DeviceMap insert(DeviceMap deviceMap) throws CMSException {
        // Loads the table first, so the cache already holds the stored rows before the new map is
        // added to it.
        extract();

        try {
            PreparedStatement ps = connection.prepareStatement(INSERT_DM);
            ps.setString(1, deviceMap.getName());

            Blob blob = connection.createBlob();
            // Blob positions start at 1, so the whole raster is written from its first byte.
            blob.setBytes(1, deviceMap.getRaster());
            ps.setBlob(2, blob);

            ps.execute();
            ResultSet resultSet = ps.getGeneratedKeys();
            // The first generated key becomes the map's ID. If no key row comes back,
            // InsertPersistenceException is thrown before commit and before the cache is touched.
            if (resultSet.next()) {
                deviceMap.setId(resultSet.getInt(1));
            } else {
                throw new InsertPersistenceException("Cannot generate id ");
            }

            ps.close();
            connection.commit();

            this.cache.add(deviceMap);
            if (logger.isTraceEnabled()) {
                logger.trace("Device map was added. Id: {}", deviceMap.getId());
            }
        } catch (SQLException e) {
            throw new InsertPersistenceException("Cannot insert device map", e);
        }

        return deviceMap;
    }

    @Override
    public void remove(int deviceMapId) throws CMSException {

        try {
            PreparedStatement ps = connection.prepareStatement(DELETE_DM);
            ps.setInt(1, deviceMapId);
            ps.execute();
            ps.close();
            connection.commit();

            if (logger.isTraceEnabled()) {
                logger.trace("Device map was deleted. Id: {}", deviceMapId);
            }
            // Runs only after the commit, so the cache drops only maps the database has deleted.
            // remove() does not load the table first.
            this.cache.remove(deviceMapId);

        } catch (SQLException e) {
            throw new RemovePersistenceException("Cannot delete device map", e);
        }
    }

    @Override
    public Collection<DeviceMap> getAll() throws CMSException {
        extract();
        return this.cache.getAll();
    }

    private void extract() throws SelectPersistenceException {
        // Skips the full-table query when the cache already reports itself extracted.
        if (this.cache.isExtracted()) {
            return;
        }
        try {
            Statement statement = connection.createStatement();
            ResultSet result = statement.executeQuery(SELECT_ALL);
            while (result.next()) {
                DeviceMap deviceMap = new DeviceMap(result.getInt("ID"), result.getString("NAME"));

                Blob blob = result.getBlob("RASTER");
                if (blob.length() > Integer.MAX_VALUE) {
                    logger.warn("Unexpected long image occured");
                }

                // Reads the whole blob from position 1, with its length narrowed to int for
                // getBytes.
                byte[] bytes = blob.getBytes(1, (int) blob.length());
                deviceMap.setRaster(bytes);
                cache.add(deviceMap);
            }

            logger.trace("Device maps were extracted and cached");
            statement.close();
        } catch (SQLException e) {
            throw new SelectPersistenceException("Cannot select device maps", e);
        }
    }


}
