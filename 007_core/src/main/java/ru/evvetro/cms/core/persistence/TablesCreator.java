/*
 * Builds the internal database schema with repeatable CREATE TABLE IF NOT EXISTS statements and
 * seeds one administrator row. createTables runs each statement on one Statement, in an order
 * where every referenced table exists before the table whose foreign key points to it, then
 * inserts the seed row and commits. Several statements are built with String.format, where table
 * names, column names and sizes fill the %s placeholders by position.
 */
package ru.evvetro.cms.core.persistence;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TablesCreator {
	private final static Logger logger = LoggerFactory
			.getLogger(TablesCreator.class);
    /**
     * Devices. CONFIGURATION_PROFILE_ID has a foreign key with no ON DELETE action, so a profile
     * still used by a device cannot be deleted, and the profile table must be created first.
     */
    private static final String CREATE_TABLE_DEVICE_REGISTRY_ENTRY = 
			"CREATE TABLE IF NOT EXISTS DEVICE_REGISTRY_ENTRY (" +
				"ID INTEGER AUTO_INCREMENT, " +
				"NAME VARCHAR(255), " +
				"MODEL VARCHAR(255), " +
				"DRIVER VARCHAR(255), " +
				"CONFIGURATION_PROFILE_ID INTEGER, " +
				"CONNECTOR CLOB, " +
				"PRIMARY KEY (ID), " +
				"CONSTRAINT FK_CONFIGURATION_PROFILE_DEVICE " +
					"FOREIGN KEY (CONFIGURATION_PROFILE_ID) " +
					"REFERENCES CONFIGURATION_PROFILE(ID)" +
			")";
    
    /**
     * Named presets; SLOT_LAYOUT_ID is plain text, not a foreign key, so it is not checked against
     * any table.
     */
    private static final String CREATE_TABLE_PRESET = 
    		"CREATE TABLE IF NOT EXISTS PRESETS (" +
			"ID INTEGER AUTO_INCREMENT, " +
			"NAME VARCHAR(255), " +
			"SLOT_LAYOUT_ID VARCHAR(255), " +
			"PRIMARY KEY (ID)" +
			")";
    
    /**
     * Items of a preset. Deleting a device removes its items by cascade, but PRESET_ID has no ON
     * DELETE action, so a preset cannot be deleted while it still has items.
     */
    private final static String CREATE_TABLE_PRESET_ITEM = 
    		"CREATE TABLE IF NOT EXISTS PRESETS_ITEMS (" +
			"ID INTEGER AUTO_INCREMENT, " +
			"PRESET_ID INTEGER, " +
			"SLOT_ID INTEGER, " +
			"CHANNEL_ID INTEGER, " +
			"DEVICE_ID INTEGER, " +
			"PRIMARY KEY (ID), " +
			"CONSTRAINT FK_PRESET_LAYOUT_PRESET_LAYOUT_ITEM " +
				"FOREIGN KEY (PRESET_ID) " +
				"REFERENCES PRESETS(ID)," +
			"CONSTRAINT FK_PRESET_LAYOUT_DEVICE " +
				"FOREIGN KEY (DEVICE_ID) " +
				"REFERENCES DEVICE_REGISTRY_ENTRY(ID) ON DELETE CASCADE" +
			")";
    
    /**
     * Expands to: CREATE TABLE IF NOT EXISTS DEVICE_MAP (ID INTEGER AUTO_INCREMENT, NAME
     * VARCHAR(4000), RASTER BLOB, PRIMARY KEY (ID)); adding a column means adding both a %s in the
     * template and an argument at the matching position.
     */
    private static String CREATE_TABLE_DEVICE_MAP =
            String.format(
                    "CREATE TABLE IF NOT EXISTS %s (" +
                        "%s INTEGER AUTO_INCREMENT, " +
                        "%s VARCHAR(%s), " +
                        "%s BLOB, " +
                        "PRIMARY KEY (%s)" +
                    ")", "DEVICE_MAP",
                    "ID", "NAME", 4000, "RASTER", "ID"
            );

    /**
     * Map objects: DEVICE_MAP_ID, DEVICE_ID, CHANNEL_ID, TYPE and ANGLE are INTEGER, while X, Y,
     * RX and RY are DOUBLE. Both foreign keys cascade, so deleting either the map or the device
     * deletes its objects.
     */
    private static String CREATE_TABLE_DEVICE_MAP_OBJECT = String.format(
            "CREATE TABLE IF NOT EXISTS %s (" +
                "%s INTEGER AUTO_INCREMENT, " +
                "%s VARCHAR(%s), " +
                "%s INTEGER, " +
                "%s INTEGER, " +
                "%s INTEGER, " +
                "%s INTEGER, " +
                "%s DOUBLE, " +
                "%s DOUBLE, " +
                "%s DOUBLE, " +
                "%s DOUBLE, " +
                "%s INTEGER, " +
                "PRIMARY KEY (%s), " +
                "CONSTRAINT FK_DMO_DM " + 
                    "FOREIGN KEY (%s) " +
                    "REFERENCES %s(%s) ON DELETE CASCADE, " +
                "CONSTRAINT FK_DMO_DRE " +
                    "FOREIGN KEY (%s) " +
                    "REFERENCES %s(%s) ON DELETE CASCADE" +
            ")", "DEVICE_MAP_OBJECT",
            "ID", "NAME", 4000, "DEVICE_MAP_ID", "DEVICE_ID", "CHANNEL_ID", "TYPE",
            "X", "Y", "RX", "RY", "ANGLE",
            "ID", "DEVICE_MAP_ID", "DEVICE_MAP", "ID",
            "DEVICE_ID",  "DEVICE_REGISTRY_ENTRY", "ID");
    
    /**
     * Expands to ID, then NAME, MODEL and DRIVER as VARCHAR(255) and CONFIGURATION as CLOB; it has
     * no foreign keys, so it is created first.
     */
    private static final String CREATE_TABLE_CONFIGURATION_PROFILE = String.format(
            "CREATE TABLE IF NOT EXISTS %s (" +
                "%s INTEGER AUTO_INCREMENT, " +
                "%s VARCHAR(%s), " +
                "%s VARCHAR(%s), " +
                "%s VARCHAR(%s), " +
                "%s CLOB, " +
                "PRIMARY KEY (%s)" +
            ")", "CONFIGURATION_PROFILE",
            "ID", "NAME", 255, "MODEL", 255, "DRIVER", 255, "CONFIGURATION", "ID");

    /**
     * Saved hits per device and channel: TIME and END_TIME are BIGINT, wide enough for a Java
     * long, DI, DO and MOTION are BOOLEAN, and PICTURE is a BLOB. Rows are deleted with their
     * device by cascade.
     */
    private static String CREATE_TABLE_FAVORITE_SEARCH_RESULT =
            String.format(
                    "CREATE TABLE IF NOT EXISTS %s (" +
                            "%s INTEGER AUTO_INCREMENT, " +
                            "%s INTEGER, " +
                            "%s INTEGER, " +
                            "%s BIGINT, " +
                            "%s BIGINT, " +
                            "%s BOOLEAN, " +
                            "%s BOOLEAN, " +
                            "%s BOOLEAN, " +
                            "%s BLOB, " +
                            "PRIMARY KEY (%s), " +
                            "CONSTRAINT FK_FSR_DRE " +
                            "FOREIGN KEY (%s) " +
                            "REFERENCES %s(%s) ON DELETE CASCADE" +
                            ")", "FAVORITE_SEARCH_RESULT",
                    "ID", "DEVICE_ID", "CHANNEL_ID", "TIME", "END_TIME",
                    "DI", "DO", "MOTION", "PICTURE", "ID",
                    "DEVICE_ID", "DEVICE_REGISTRY_ENTRY", "ID");

    /**
     * All four permission tables reference this ID with ON DELETE CASCADE, so removing a user
     * removes all of that user's permissions.
     */
    private static final String CREATE_USER_TABLE = 
			"CREATE TABLE IF NOT EXISTS USER (" +
				"ID INTEGER AUTO_INCREMENT, " +
				"LOGIN VARCHAR(255), " +
				"PASS VARCHAR(255), " +
				"DESCRIPTION VARCHAR(255), " +
				"PRIMARY KEY (ID)" +
			")";

    /**
     * Per-user grants keyed by two VARCHAR(4000) strings, MODULE_ID and OPERATION_ID.
     */
    private static final String CREATE_MODULE_PERMISSION_TABLE =
            String.format(
                    "CREATE TABLE IF NOT EXISTS %s (" +
                            "%s INTEGER AUTO_INCREMENT, " +
                            "%s INTEGER, " +
                            "%s VARCHAR(%s), " +
                            "%s VARCHAR(%s), " +
                            "PRIMARY KEY (%s), " +
                            "CONSTRAINT FK_MP_USER FOREIGN KEY (%s) REFERENCES %s (%s) ON DELETE CASCADE" +
                            ")", "MODULE_PERMISSION",
                    "ID", "USER_ID", "MODULE_ID", 4000, "OPERATION_ID", 4000, "ID", "USER_ID", "USER", "ID");

    /**
     * Same as MODULE_PERMISSION plus DEVICE_ID; a row is deleted when either its user or its
     * device is deleted.
     */
    private static final String CREATE_DEVICE_PERMISSION_TABLE =
            String.format(
                    "CREATE TABLE IF NOT EXISTS %s (" +
                            "%s INTEGER AUTO_INCREMENT, " +
                            "%s INTEGER, " +
                            "%s VARCHAR(%s), " +
                            "%s VARCHAR(%s), " +
                            "%s INTEGER, " +
                            "PRIMARY KEY (%s), " +
                            "CONSTRAINT FK_DP_USER FOREIGN KEY (%s) REFERENCES %s (%s) ON DELETE CASCADE, " +
                            " CONSTRAINT FK_DP_DEVICE FOREIGN KEY (%s) REFERENCES %s (%s) ON DELETE CASCADE" +
                            ")", "DEVICE_PERMISSION",
                    "ID", "USER_ID", "MODULE_ID", 4000, "OPERATION_ID", 4000,
                    "DEVICE_ID", "ID", "USER_ID", "USER", "ID", "DEVICE_ID", "DEVICE_REGISTRY_ENTRY", "ID");

    /**
     * Same as DEVICE_PERMISSION plus an INTEGER CHANNEL_ID, which is not a foreign key and so is
     * not checked against any table.
     */
    private static final String CREATE_CHANNEL_PERMISSION_TABLE =
            String.format(
                    "CREATE TABLE IF NOT EXISTS %s (" +
                            "%s INTEGER AUTO_INCREMENT, " +
                            "%s INTEGER, " +
                            "%s VARCHAR(%s), " +
                            "%s VARCHAR(%s), " +
                            "%s INTEGER, " +
                            "%s INTEGER, " +
                            "PRIMARY KEY (%s), " +
                            "CONSTRAINT FK_CP_USER FOREIGN KEY (%s) REFERENCES %s (%s) ON DELETE CASCADE, " +
                            " CONSTRAINT FK_CP_DEVICE FOREIGN KEY (%s) REFERENCES %s (%s) ON DELETE CASCADE" +
                            ")", "CHANNEL_PERMISSION",
                    "ID", "USER_ID", "MODULE_ID", 4000, "OPERATION_ID", 4000,
                    "DEVICE_ID", "CHANNEL_ID", "ID", "USER_ID", "USER", "ID", "DEVICE_ID", "DEVICE_REGISTRY_ENTRY", "ID");

    /**
     * Same as MODULE_PERMISSION plus a text OBJECT_ID of up to 4000 characters, tied only to the
     * user.
     */
    private static final String CREATE_GLOBAL_PERMISSION_TABLE =
            String.format(
                    "CREATE TABLE IF NOT EXISTS %s (" +
                            "%s INTEGER AUTO_INCREMENT, " +
                            "%s INTEGER, " +
                            "%s VARCHAR(%s), " +
                            "%s VARCHAR(%s), " +
                            "%s VARCHAR(%s), " +
                            "PRIMARY KEY (%s), " +
                            "CONSTRAINT FK_GP_USER FOREIGN KEY (%s) REFERENCES %s (%s) ON DELETE CASCADE" +
                            ")", "GLOBAL_PERMISSION",
                    "ID", "USER_ID", "MODULE_ID", 4000, "OPERATION_ID", 4000,
                    "OBJECT_ID", 4000, "ID", "USER_ID", "USER", "ID");

    /**
     * The fixed ID 1 makes this insert fail with a key conflict once the row exists, which
     * initData tolerates.
     */
    private static final String ADD_ADMIN_USER =
    		"INSERT INTO USER VALUES(1, 'admin', '', 'System administrator')";
    
    
	protected static void createTables(Connection connection) throws SQLException {
		Statement s = connection.createStatement();
		// Order matters: CONFIGURATION_PROFILE comes before DEVICE_REGISTRY_ENTRY, PRESETS before
		// PRESETS_ITEMS, DEVICE_MAP before DEVICE_MAP_OBJECT, and USER before the permission
		// tables. On a fresh database, swapping any pair leaves a foreign key pointing at a table
		// that does not exist yet.
		s.execute(CREATE_TABLE_CONFIGURATION_PROFILE);
		s.execute(CREATE_TABLE_DEVICE_REGISTRY_ENTRY);
		s.execute(CREATE_TABLE_PRESET);
		s.execute(CREATE_TABLE_PRESET_ITEM);
		s.execute(CREATE_TABLE_DEVICE_MAP);
		s.execute(CREATE_TABLE_DEVICE_MAP_OBJECT);
		s.execute(CREATE_TABLE_FAVORITE_SEARCH_RESULT);
		s.execute(CREATE_USER_TABLE);
		s.execute(CREATE_MODULE_PERMISSION_TABLE);
        s.execute(CREATE_DEVICE_PERMISSION_TABLE);
        s.execute(CREATE_CHANNEL_PERMISSION_TABLE);
        s.execute(CREATE_GLOBAL_PERMISSION_TABLE);
		initData(s);
		// One commit after the seed insert commits whatever the statements above left pending on
		// this connection.
		connection.commit();
	}
	
	private static void initData(Statement s) throws SQLException {
		// Any SQLException, including the key conflict on a database that already has the admin
		// row, is logged as a warning and swallowed, so createTables still reaches the commit on
		// later starts.
		try {
			s.execute(ADD_ADMIN_USER);
		} catch(SQLException e) {
			logger.warn("Initial data wasn't inserted");
		}
	}
}
