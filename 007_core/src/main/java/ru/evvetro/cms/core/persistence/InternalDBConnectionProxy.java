/*
 * Hands out one shared JDBC Connection that is a dynamic proxy; the real connection is opened and
 * the schema created on the first method call, not when getConnection returns.
 */
package ru.evvetro.cms.core.persistence;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.SQLException;

import ru.evvetro.cms.db.internal.InternalDatabaseConnection;

public class InternalDBConnectionProxy {
	private static Connection connection = null;
	public static Connection getConnection() throws ClassNotFoundException, SQLException {
		if (connection == null) {
			connection = (Connection) ConnProxy.newInstance();
		}
		return connection;
	}

	private static class ConnProxy implements InvocationHandler {

		private Connection connection = null;
		private boolean tablesCreated = false;
		
		public static Object newInstance() {
			return Proxy.newProxyInstance(ConnProxy.class
					.getClassLoader(), new Class[] { Connection.class },
					new ConnProxy());
		}

		@Override
		public Object invoke(Object proxy, Method m, Object[] args)
				throws Throwable {
			try {
				// This runs before every delegated call. If it throws, the catch below wraps the
				// error in a RuntimeException and the flag stays false, so the next call retries.
				createTables();
				Object obj = m.invoke(connection, args);
				return obj;
			} catch (InvocationTargetException e) {
				// Unwraps the reflection wrapper so callers see the exception the real connection
				// threw.
				throw e.getTargetException();
			} catch (Exception e) {
				throw new RuntimeException(
						"unexpected invocation exception: " + e.getMessage(), e);
			}
		}
		
		synchronized private void createTables() throws SQLException, ClassNotFoundException {
			if (!tablesCreated) {
				connection = InternalDatabaseConnection.getConnection();
				TablesCreator.createTables(connection);
				tablesCreated = true;
			}
		}
	}

}
