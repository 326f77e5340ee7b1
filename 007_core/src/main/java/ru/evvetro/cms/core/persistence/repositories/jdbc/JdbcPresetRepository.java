/*
 * Stores presets and their slot items in the PRESETS and PRESETS_ITEMS tables over one JDBC
 * connection, with an in-memory Cache of Preset objects in front of them. Every public read,
 * insert and update first calls extract, which loads all presets with their items into the cache
 * only while the cache reports it is not yet extracted. Reads are then answered from the cache
 * alone. Writes go to the database first and then mirror the change into the cache, with items
 * written after their parent preset so they can carry its ID. reloadRepository swaps in a new
 * cache, so the next access goes through extract again.
 */
package ru.evvetro.cms.core.persistence.repositories.jdbc;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ru.evvetro.cms.core.dao.PreparedStatementHelper;
import ru.evvetro.cms.core.data.persistence.Preset;
import ru.evvetro.cms.core.data.persistence.PresetItem;
import ru.evvetro.cms.core.exceptions.persistence.InsertPersistenceException;
import ru.evvetro.cms.core.exceptions.persistence.RemovePersistenceException;
import ru.evvetro.cms.core.exceptions.persistence.SelectPersistenceException;
import ru.evvetro.cms.core.exceptions.persistence.UpdatePersistenceException;
import ru.evvetro.cms.core.persistence.repositories.PresetRepository;

public class JdbcPresetRepository implements PresetRepository {

    private static Logger logger = LoggerFactory.getLogger(JdbcPresetRepository.class);

    /**
     * Item rows are linked to their preset through PRESET_ID, and the item query sorts by SLOT_ID,
     * so item lists come back in slot order.
     */
    private static final String allPresetQuery = "SELECT ID, NAME, SLOT_LAYOUT_ID FROM PRESETS;";
    private static final String getPresetItemsQuery = "SELECT ID, PRESET_ID, SLOT_ID, CHANNEL_ID, DEVICE_ID FROM PRESETS_ITEMS WHERE PRESET_ID=? ORDER BY SLOT_ID;";
    private static final String insertPresetQuery = "INSERT INTO PRESETS(NAME, SLOT_LAYOUT_ID) values(?,?);";
    private static final String insertPresetItemQuery = "INSERT INTO PRESETS_ITEMS(PRESET_ID, SLOT_ID, CHANNEL_ID, DEVICE_ID) values(?,?,?,?);";
    private static final String updatePresetQuery = "UPDATE PRESETS SET NAME=?, SLOT_LAYOUT_ID=? WHERE ID=?;";
    private static final String updatePresetItemQuery = "UPDATE PRESETS_ITEMS SET PRESET_ID=?, SLOT_ID=?, CHANNEL_ID=?, DEVICE_ID=? WHERE ID=?;";
    private static final String deletePresetQuery = "DELETE FROM PRESETS WHERE ID=?;";
    private static final String deletePresetItemQuery = "DELETE FROM PRESETS_ITEMS WHERE PRESET_ID=?;";
    private static final String getByIdPresetQuery = "SELECT ID, NAME, SLOT_LAYOUT_ID FROM PRESETS WHERE ID=?;";

    /**
     * Fixed message keys passed to the persistence exceptions; the select-by-id and select-all
     * cases share the same text.
     */
    private static final String EXCEPTION_MESSAGE_INSERT_PK_PRESET = "WAS_NOT_GENERATED_BY_THE_PRIMARY_KEY_FOR_PRESET";
    private static final String EXCEPTION_MESSAGE_INSERT_PK_PRESET_ITEM = "WAS_NOT_GENERATED_BY_THE_PRIMARY_KEY_FOR_PRESET_ITEM";
    private static final String EXCEPTION_MESSAGE_INSERT = "ERROR_WHEN_INSERTING_A_NEW_PRESET";
    private static final String EXCEPTION_MESSAGE_UPDATE = "ERROR_WHEN_UPDATE_A_PRESET";
    private static final String EXCEPTION_MESSAGE_UPDATE_GET_OLD = "ERROR_WHEN_GET_OLD_A_PRESET";
    private static final String EXCEPTION_MESSAGE_SELECT_BY_ID = "REQUESTED_PRESET_FOUND";
    private static final String EXCEPTION_MESSAGE_SELECT_ALL = "REQUESTED_PRESET_FOUND";
    private static final String EXCEPTION_MESSAGE_REMOVE = "ERROR_DELETING_A_PRESET";

    /**
     * Every method shares this connection. This class never opens or closes it, and only
     * removeById commits on it.
     */
    private Connection connection = null;
    /**
     * Not final, because reloadRepository replaces it with a new instance.
     */
    private Cache<Preset> cache = null;

    public JdbcPresetRepository(Connection connection) {
        this.connection = connection;
        cache = new Cache<Preset>();
    }

    @Override
    public Preset insert(Preset preset) throws InsertPersistenceException {
        try {
            // Fills the cache with the existing presets before the new one is added to it. A load
            // failure arrives as SelectPersistenceException and is rewrapped below as an insert
            // error.
            extract();
            PreparedStatement preparedStatement = connection.prepareStatement(insertPresetQuery);
            PreparedStatementHelper.setString(preparedStatement, 1, preset.getName());
            PreparedStatementHelper.setString(preparedStatement, 2, preset.getSlotLayoutId());
            preparedStatement.execute();
            // The first generated key becomes the preset's ID. If no key row comes back, the
            // insert is treated as failed.
            ResultSet resultSet = preparedStatement.getGeneratedKeys();
            if (!resultSet.next()) {
                throw new InsertPersistenceException(EXCEPTION_MESSAGE_INSERT_PK_PRESET);
            }
            preset.setId(resultSet.getInt(1));
            // Items are inserted only after the ID is known, because each item row stores it as
            // PRESET_ID.
            insertPresetItems(preset);
            // The caller's own object is cached, with its ID and its items' IDs filled in.
            cache.add(preset);
            logger.trace("Preset was added. Id: {}", preset.getId());
            preparedStatement.close();
            return preset;
        } catch (SQLException e) {
            throw new InsertPersistenceException(EXCEPTION_MESSAGE_INSERT, e);
        } catch (SelectPersistenceException e) {
            throw new InsertPersistenceException(EXCEPTION_MESSAGE_INSERT, e);
        }
    }

    @Override
    public Preset update(Preset preset) throws UpdatePersistenceException {
        try {
            extract();
            PreparedStatement preparedStatement = connection.prepareStatement(updatePresetQuery);
            PreparedStatementHelper.setString(preparedStatement, 1, preset.getName());
            PreparedStatementHelper.setString(preparedStatement, 2, preset.getSlotLayoutId());
            // ID is the WHERE key. A preset ID with no row updates nothing and raises no error.
            preparedStatement.setInt(3, preset.getId());
            preparedStatement.execute();
            updatePresetItems(preset);
            // The cached preset for this ID is changed in place through its set method; its cache
            // entry is not replaced.
            cache.get(preset.getId()).set(preset);
            logger.trace("The data preset updated. id: {}.", preset.getId());
            preparedStatement.close();
            return preset;
        } catch (SQLException e) {
            // On an SQL failure the cached entry is resynced from what the database now holds,
            // which may already include the preset row if only the item updates failed. If that
            // re-read also fails, the entry is evicted and the GET_OLD message is used; both paths
            // wrap the original SQLException.
            try {
                cache.get(preset.getId()).set(getByIdWithoutCache(preset.getId()));
            } catch (SelectPersistenceException e1) {
                cache.remove(preset.getId());
                throw new UpdatePersistenceException(EXCEPTION_MESSAGE_UPDATE_GET_OLD, e);
            }
            throw new UpdatePersistenceException(EXCEPTION_MESSAGE_UPDATE, e);
        } catch (SelectPersistenceException e) {
            throw new UpdatePersistenceException(EXCEPTION_MESSAGE_UPDATE, e);
        }
    }

    @Override
    public Preset getById(int id) throws SelectPersistenceException {
        // After the one-time load this is answered solely from the cache, so what an unknown ID
        // returns depends on Cache.get.
        extract();
        return cache.get(id);
    }

    @Override
    public Collection<Preset> getAll() throws SelectPersistenceException {
        extract();
        return cache.getAll();
    }

    @Override
    public void removeById(int id) throws RemovePersistenceException {
        try {
            // Item rows are deleted first, then the preset row, and a single commit covers both.
            // The cache entry is dropped only after that commit succeeds.
            removePresetItems(id);
            PreparedStatement preparedStatement = connection.prepareStatement(deletePresetQuery);
            preparedStatement.setInt(1, id);
            preparedStatement.execute();
            connection.commit();
            cache.remove(id);
            logger.trace("Preset removed. Id: {}", id);
        } catch (SQLException e) {
            throw new RemovePersistenceException(EXCEPTION_MESSAGE_REMOVE, e);
        }
    }

    @Override
    public void remove(Preset preset) throws RemovePersistenceException {
        // Only the preset's ID is used; its other fields and items are ignored.
        removeById(preset.getId());
    }

    private void extract() throws SelectPersistenceException{
        // Returns at once when the cache reports it is extracted, so the full-table query runs
        // only while it is not.
        if(cache.isExtracted()) {
            return;
        }
        try {
            Statement statement = connection.createStatement();
            ResultSet result = statement.executeQuery(allPresetQuery);
            // Each preset row triggers its own item query through getPresetItems, so loading N
            // presets costs N+1 queries.
            while (result.next()) {
                int id = result.getInt("ID");
                Preset preset = new Preset(id,
                        result.getString("NAME"),
                        result.getString("SLOT_LAYOUT_ID"),
                        getPresetItems(id));
                cache.add(preset);
            }
            logger.trace("Presets were extracted and cached");
            statement.close();
        } catch (SQLException e) {
            throw new SelectPersistenceException(EXCEPTION_MESSAGE_SELECT_ALL, e);
        }
    }

    /**
     * Returns one preset's items ordered by slot, or an empty list if it has none. PRESET_ID is
     * not read from the row; the argument is used instead.
     */
    private Collection<PresetItem> getPresetItems(int id) throws SQLException {
        PreparedStatement preparedStatement = connection.prepareStatement(getPresetItemsQuery);
        preparedStatement.setInt(1, id);
        ResultSet result = preparedStatement.executeQuery();
        List<PresetItem> presetItemList = new ArrayList<PresetItem>();
        while (result.next()) {
            PresetItem presetItem = new PresetItem(result.getInt("ID"),
                    id,
                    result.getInt("SLOT_ID"),
                    result.getInt("DEVICE_ID"),
                    result.getInt("CHANNEL_ID"));
            presetItemList.add(presetItem);
        }
        preparedStatement.close();
        return presetItemList;
    }

    private void insertPresetItems(Preset preset) throws SQLException, InsertPersistenceException {
        // A null item collection is skipped, and an empty one inserts nothing.
        if(preset.getPresetItems() == null) {
            return;
        }
        for (PresetItem item : preset.getPresetItems()) {

            PreparedStatement preparedStatement = connection.prepareStatement(insertPresetItemQuery);
            preparedStatement.setInt(1, preset.getId());
            preparedStatement.setInt(2, item.getSlotId());
            preparedStatement.setInt(3, item.getChannelId());
            preparedStatement.setInt(4, item.getDeviceId());
            preparedStatement.execute();
            ResultSet resultSet = preparedStatement.getGeneratedKeys();
            if (!resultSet.next()) {
                throw new InsertPersistenceException(EXCEPTION_MESSAGE_INSERT_PK_PRESET_ITEM);
            }
            // The generated ID and the parent's ID are written back onto each item, so the cached
            // preset matches the stored rows.
            item.setId(resultSet.getInt(1));
            item.setPresetId(preset.getId());
        }
    }

    private void updatePresetItems(Preset preset) throws SQLException, UpdatePersistenceException {
        Collection<PresetItem> presetItems = preset.getPresetItems();
        if (presetItems == null) {
            return;
        }
        // Each item is matched by its own ID and its PRESET_ID is rewritten. Only UPDATE
        // statements run, so items not yet in the table are not created, and stored items missing
        // from the collection stay.
        for (PresetItem item : presetItems) {
            PreparedStatement preparedStatement = connection.prepareStatement(updatePresetItemQuery);
            preparedStatement.setInt(1, preset.getId());
            preparedStatement.setInt(2, item.getSlotId());
            preparedStatement.setInt(3, item.getChannelId());
            preparedStatement.setInt(4, item.getDeviceId());
            preparedStatement.setInt(5, item.getId());
            preparedStatement.executeUpdate();
            preparedStatement.close();
        }
    }

    private void removePresetItems(int id) throws SQLException {
        PreparedStatement preparedStatement = connection.prepareStatement(deletePresetItemQuery);
        preparedStatement.setInt(1, id);
        preparedStatement.execute();
        preparedStatement.close();
    }

    /**
     * Reads one preset and its items straight from the tables, bypassing the cache, so update can
     * restore a cached entry after a failed write. A missing row raises SelectPersistenceException
     * without a cause.
     */
    private Preset getByIdWithoutCache(int id) throws SelectPersistenceException {
        try{
            PreparedStatement preparedStatement = connection.prepareStatement(getByIdPresetQuery);
            preparedStatement.setInt(1, id);
            ResultSet result = preparedStatement.executeQuery();
            if (!result.next()) {
                preparedStatement.close();
                throw new SelectPersistenceException(EXCEPTION_MESSAGE_SELECT_BY_ID);
            }
            Preset preset = new Preset(result.getInt("ID"),
                    result.getString("NAME"),
                    result.getString("SLOT_LAYOUT_ID"),
                    getPresetItems(id));
            preparedStatement.close();
            return preset;
        } catch (SQLException e) {
            throw new SelectPersistenceException(EXCEPTION_MESSAGE_SELECT_BY_ID, e);
        }
    }

    @Override
    public void reloadRepository() {
        // Discards every cached preset. The next read or write goes through extract with this new
        // instance.
        cache = new Cache<Preset>();
    }
}
