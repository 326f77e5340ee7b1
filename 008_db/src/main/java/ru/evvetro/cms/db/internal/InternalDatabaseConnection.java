/*
 * Lazily opens a single JDBC connection to an encrypted H2 database and shares it through a static
 * field, with credentials from system properties or their defaults.
 */
package ru.evvetro.cms.db.internal;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

public class InternalDatabaseConnection {

    private static Connection connection = null;
    public static final String NAME_BASE = "mdDB";
    private static final String BASE_URL;
    private static final String CIPHER = ";CIPHER=AES";
    private static final String URL;
    private static final String user = System.getProperty("ru.evvetro.cms.db.user", "sa");
    private static final String password = System.getProperty("ru.evvetro.cms.db.password", "password_file password_user");
    static {
        String appDataFolder = System.getenv("APPDATA");
        if(appDataFolder == null) {
            appDataFolder = "db/";
        }
        appDataFolder = "db/";
        BASE_URL = "jdbc:h2:"+appDataFolder+"/";
        URL = BASE_URL + NAME_BASE + CIPHER;
    }

    /**
     * Synchronized so that concurrent first calls open only one connection, while later calls
     * return the cached one.
     */
    public synchronized static Connection getConnection() throws ClassNotFoundException, SQLException{
        if(connection == null) {
            connect();
        }
        return connection;
    }

    private static void connect() throws SQLException, ClassNotFoundException{
            // Loads the H2 driver before DriverManager is asked for the URL.
            Class.forName("org.h2.Driver");
            connection = DriverManager.getConnection(URL, user, password);
    }

}
