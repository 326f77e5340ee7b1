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
import ru.evvetro.cms.core.data.persistence.DeviceRegistryEntry;
import ru.evvetro.cms.core.exceptions.persistence.InsertPersistenceException;
import ru.evvetro.cms.core.exceptions.persistence.RemovePersistenceException;
import ru.evvetro.cms.core.exceptions.persistence.SelectPersistenceException;
import ru.evvetro.cms.core.exceptions.persistence.UpdatePersistenceException;
import ru.evvetro.cms.core.persistence.repositories.DevicesRegistryRepository;

/**
 * Devices registry repository implementation with JDBC.
 *  @see DevicesRegistryRepository
 */

public class JdbcDevicesRegistryRepository implements DevicesRegistryRepository {

    private static Logger logger = LoggerFactory.getLogger(JdbcDevicesRegistryRepository.class);

    /**
     * Same column list as the literal query in extract(). Keep the two in step.
     */
    private static final String allRegistryDevicesQuery = "SELECT ID, NAME, MODEL, DRIVER, CONNECTOR, CONFIGURATION_PROFILE_ID FROM DEVICE_REGISTRY_ENTRY;";
    private static final String insertRegistryDeviceQuery = "INSERT INTO DEVICE_REGISTRY_ENTRY(NAME, MODEL, DRIVER, CONNECTOR, CONFIGURATION_PROFILE_ID) values(?,?,?,?,?);";
    private static final String updateRegistryDeviceQuery = "UPDATE DEVICE_REGISTRY_ENTRY SET NAME=?, MODEL=?, DRIVER=?, CONNECTOR=?, CONFIGURATION_PROFILE_ID=? WHERE ID=?;";
    private static final String deleteRegistryDeviceQuery = "DELETE FROM DEVICE_REGISTRY_ENTRY WHERE ID=?;";

    private static final String EXCEPTION_MESSAGE_INSERT = "ERROR_WHEN_INSERTING_A_NEW_REGISTERED_DEVICE";
    private static final String EXCEPTION_MESSAGE_INSERT_PK = "WAS_NOT_GENERATED_BY_THE_PRIMARY_KEY";
    private static final String EXCEPTION_MESSAGE_UPDATE = "ERROR_WHEN_UPDATE_A_REGISTERED_DEVICE";
    /**
     * Used by getById when no entry with the requested id is cached.
     */
    private static final String EXCEPTION_MESSAGE_GET = "REQUESTED_REGISTERED_DEVICE_FOUND";
    private static final String EXCEPTION_MESSAGE_GET_ALL = "FAILED_TO_QUERY_ALL_REGISTERED_DEVICES";
    private static final String EXCEPTION_MESSAGE_REMOVE = "ERROR_DELETING_A_REGISTERED_DEVICE";

    private final Connection connection;
    private final Cache<DeviceRegistryEntry> cache;


    public JdbcDevicesRegistryRepository(Connection connection) {
        this.connection = connection;
        this.cache = new Cache<>();
    }

    /**
     * Insert new registered device.
     *
     * @param deviceRegistryEntry the registered device to be created
     * @return the same device registered
     * @throws InsertPersistenceException custom exception {@literal EXCEPTION_MESSAGE_INSERT}
     * if an error occurs while processing query to the table DEVICE_REGISTRY_ENTRY (class SQLException).
     * If the primary key is not generated {@literal EXCEPTION_MESSAGE_INSERT_PK} (class InsertPersistenceException).
     * If an error occurs while processing query to the table DEVICE_REGISTRY_ENTRY
     * {@literal allRegistryDevicesQuery} (class SelectPersistenceException).
     */
    @Override
    public DeviceRegistryEntry insert(DeviceRegistryEntry deviceRegistryEntry) throws InsertPersistenceException {
        try {
            // Fills the cache before inserting, so the new entry joins a cache already loaded from
            // the table.
            if (!this.cache.isExtracted()) {
                extract();
            }

            PreparedStatement preparedStatement = connection.prepareStatement(insertRegistryDeviceQuery);
            PreparedStatementHelper.setString(preparedStatement, 1, deviceRegistryEntry.getName());
            PreparedStatementHelper.setString(preparedStatement, 2, deviceRegistryEntry.getModel());
            PreparedStatementHelper.setString(preparedStatement, 3, deviceRegistryEntry.getDriver());
            // The connector is stored as a CLOB, written from position 1.
            Clob clob = connection.createClob();
            clob.setString(1, deviceRegistryEntry.getConnector());
            preparedStatement.setClob(4, clob);
            // The profile id is optional. extract() leaves it unset when the column is SQL NULL.
            PreparedStatementHelper.setInt(preparedStatement, 5, deviceRegistryEntry.getProfileId());
            preparedStatement.execute();

            ResultSet resultSet = preparedStatement.getGeneratedKeys();

            if (resultSet.next()) {
                // The new id is the first generated-key column. Without a key, the method throws
                // before the entry is cached.
                deviceRegistryEntry.setId(resultSet.getInt(1));
            } else {
                throw new InsertPersistenceException(EXCEPTION_MESSAGE_INSERT_PK);
            }

            // Cached as soon as the key is read, before the statement is closed.
            this.cache.add(deviceRegistryEntry);
            logger.trace("The new device is added. id: {}.", deviceRegistryEntry.getId());

            preparedStatement.close();

        } catch (SQLException e) {
            throw new InsertPersistenceException(EXCEPTION_MESSAGE_INSERT, e);

        } catch (SelectPersistenceException e) {

            throw new InsertPersistenceException(EXCEPTION_MESSAGE_INSERT, e);
        }

        return deviceRegistryEntry;
    }

    /**
     * Update the registered device.
     *
     * @param entry the registered device
     * @return the same device registered
     * @throws UpdatePersistenceException custom exception {@literal EXCEPTION_MESSAGE_UPDATE}
     * if an error occurs while processing query to the table DEVICE_REGISTRY_ENTRY (class SQLException)
     * or an error occurs while processing query to the table DEVICE_REGISTRY_ENTRY
     * method {@literal extract()} (class SelectPersistenceException).
     */
    @Override
    public DeviceRegistryEntry update(DeviceRegistryEntry entry) throws UpdatePersistenceException {
        try {
            // Ensures the cache is loaded before the row changes.
            if (!this.cache.isExtracted()) {
                extract();
            }
            PreparedStatement preparedStatement = connection.prepareStatement(updateRegistryDeviceQuery);
            PreparedStatementHelper.setString(preparedStatement, 1, entry.getName());
            PreparedStatementHelper.setString(preparedStatement, 2, entry.getModel());
            PreparedStatementHelper.setString(preparedStatement, 3, entry.getDriver());
            Clob clob = connection.createClob();
            clob.setString(1, entry.getConnector());
            preparedStatement.setClob(4, clob);
            PreparedStatementHelper.setInt(preparedStatement, 5, entry.getProfileId());
            // ID binds the WHERE clause as the sixth placeholder. The first five follow the SET
            // order of updateRegistryDeviceQuery.
            preparedStatement.setInt(6, entry.getId());
            preparedStatement.execute();

            if(logger.isTraceEnabled()) {
                logger.trace("The data registered devices updated. id: {}.", entry.getId());
            }
            preparedStatement.close();

        } catch (SQLException e) {

            throw new UpdatePersistenceException(EXCEPTION_MESSAGE_UPDATE, e);
        } catch (SelectPersistenceException e) {

            throw new UpdatePersistenceException(EXCEPTION_MESSAGE_UPDATE, e);
        }
        return entry;
    }

    /**
     * Get the registered device.
     *
     * @param id the registered device id
     * @return the registered device
     * @throws SelectPersistenceException custom exception {@literal EXCEPTION_MESSAGE_GET_ALL}
     * if an error occurs while processing query to the table DEVICE_REGISTRY_ENTRY
     * {@literal allRegistryDevicesQuery}, or {@literal EXCEPTION_MESSAGE_GET}
     * if the device registered does not exist.
     */
    @Override
    public DeviceRegistryEntry getById(final int id) throws SelectPersistenceException {

        // Served from the cache. The table is read only on the first call.
        if (!this.cache.isExtracted()) {
            extract();
        }

        DeviceRegistryEntry deviceRegistryEntry = this.cache.get(id);

        // A missing id is reported by an exception, never by a null return.
        if (deviceRegistryEntry != null) {
            logger.trace("Requested registered device. id:{}.", id);
            return this.cache.get(id);
        } else {
            throw new SelectPersistenceException(EXCEPTION_MESSAGE_GET);
        }
    }

    /**
     * Get all the registered devices.
     *
     * @return Collection  all the registered devices
     * @throws SelectPersistenceException custom exception {@literal EXCEPTION_MESSAGE_GET_ALL}
     * if an error occurs while processing query to the table DEVICE_REGISTRY_ENTRY
     * {@literal allRegistryDevicesQuery} (class SelectPersistenceException).
     */
    @Override
    public Collection<DeviceRegistryEntry> getAll() throws SelectPersistenceException {
        if (!this.cache.isExtracted()) {
            extract();
        }
        return this.cache.getAll();
    }

    /**
     * It extracts data from the database table and puts them in the cache.
     *
     * @throws SelectPersistenceException custom exception {@literal EXCEPTION_MESSAGE_GET_ALL}
     * if an error occurs while processing query to the table DEVICE_REGISTRY_ENTRY
     * {@literal allRegistryDevicesQuery} (class SQLException).
     */
    private void extract() throws SelectPersistenceException {

        if (this.cache.isExtracted()) {
            return;
        }

        try {

            Statement statement = connection.createStatement();
            // Must select the same columns as allRegistryDevicesQuery. The constructor and the
            // profile step below read them by name.
            ResultSet result = statement.executeQuery("SELECT ID, NAME, MODEL, DRIVER, CONNECTOR, CONFIGURATION_PROFILE_ID FROM DEVICE_REGISTRY_ENTRY;");
            while (result.next()) {
                DeviceRegistryEntry deviceRegisterEntry = new DeviceRegistryEntry(
                        result.getInt("ID"),
                        result.getString("NAME"),
                        result.getString("MODEL"),
                        result.getString("DRIVER"),
                        PreparedStatementHelper.clob2String(result.getClob("CONNECTOR")));
                // getInt returns 0 for SQL NULL. wasNull() separates a missing profile from a real
                // id 0, and a missing profile leaves the entry's profile unset.
                int profileId = result.getInt("CONFIGURATION_PROFILE_ID");
                if (!result.wasNull()) {
                    deviceRegisterEntry.setProfileId(profileId);
                }
                cache.add(deviceRegisterEntry);
            }

            logger.trace("DeviceEntries have been extracted");
            statement.close();

        } catch (SQLException e) {
            throw new SelectPersistenceException(EXCEPTION_MESSAGE_GET_ALL, e);
        }
    }

    /**
     * Remove registered device id
     *
     * @param id the registered device id
     * @throws RemovePersistenceException custom exception {@literal EXCEPTION_MESSAGE_REMOVE}
     * if an error occurs while processing query to the table DEVICE_REGISTRY_ENTRY (class SQLException).
     */
    @Override
    public void removeById(final int id) throws RemovePersistenceException {
        try {
            PreparedStatement preparedStatement = connection.prepareStatement(deleteRegistryDeviceQuery);
            preparedStatement.setInt(1, id);
            preparedStatement.execute();
            connection.commit();

            // Cleared from the cache only after the delete is committed. An id with no row deletes
            // nothing and raises no SQL error, and cache.remove is still called for it.
            this.cache.remove(id);
            logger.trace("Registered device removed. id:{}.", id);

        } catch (SQLException e) {

            throw new RemovePersistenceException(EXCEPTION_MESSAGE_REMOVE, e);
        }
    }

    /**
     * Remove registered device.
     *
     * @param deviceRegisterEntry the registered device
     * @throws RemovePersistenceException custom exception {@literal EXCEPTION_MESSAGE_REMOVE}
     *if an error occurs while processing query to the table DEVICE_REGISTRY_ENTRY (class SQLException).
     */
    @Override
    public void remove(final DeviceRegistryEntry deviceRegisterEntry) throws RemovePersistenceException {
        // Only the entry's id is used. Its other fields play no part in the delete.
        removeById(deviceRegisterEntry.getId());
    }
}
