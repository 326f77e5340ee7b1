/*
 * Opens a JDBC connection to a named H2 database under the relative db/ folder and caches it per
 * instance, so each call to getConnection returns the same connection once it exists.
 */
package ru.evvetro.cms.db.external;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

public class DatabaseConnection {
    private static final String BASE_URL = "jdbc:h2:db/";
    private Connection connection = null;
    private final String baseName;
    private final String user;
    private final String password;

    public DatabaseConnection(String baseName, String user, String password) {
        this.baseName = baseName;
        this.user = user;
        this.password = password;
    }

    public Connection getConnection() throws SQLException, ClassNotFoundException{
        // Only the first successful call reaches DriverManager; a failed attempt leaves the field
        // null, so the next call tries again.
        if (connection == null) {
            // the internal database is not opened through this class
            if(baseName.equals("mdDB"))
                throw new RuntimeException();
            Class.forName("org.h2.Driver");
            // For example, baseName "shop" gives the URL jdbc:h2:db/shop.
            this.connection = DriverManager.getConnection(BASE_URL + baseName, user, password);
        }
        return connection;
    }
}
