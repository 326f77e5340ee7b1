/*
 * Wraps JDBC parameter setters so that a null argument becomes an SQL NULL of the matching type.
 * Passing a null Integer or Double to the primitive setters would instead fail on unboxing. Also
 * reads a whole CLOB into a String.
 */
package ru.evvetro.cms.core.dao;

import java.sql.Clob;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Types;

/**
 * Setting nullable parameters of prepared statements and reading CLOBs.
 */
public class PreparedStatementHelper {

	public static void setString(PreparedStatement ps, int index, String value) throws SQLException {
		if (value == null) {
			ps.setNull(index, Types.VARCHAR);
		} else {
			ps.setString(index, value);
		}
	}

	public static void setInt(PreparedStatement ps, int index, Integer value) throws SQLException {
		if (value == null) {
			ps.setNull(index, Types.INTEGER);
		} else {
			ps.setInt(index, value);
		}
	}

	public static void setDouble(PreparedStatement ps, int index, Double value) throws SQLException {
		if (value == null) {
			ps.setNull(index, Types.DOUBLE);
		} else {
			ps.setDouble(index, value);
		}
	}

	/**
	 * A non-null array is bound with setBytes; only a null is typed as BLOB.
	 */
	public static void setBlob(PreparedStatement ps, int index, byte[] value) throws SQLException {
		if (value == null) {
			ps.setNull(index, Types.BLOB);
		} else {
			ps.setBytes(index, value);
		}
	}

	public static String clob2String(Clob clob) throws SQLException {
		if (clob == null) {
			return null;
		}
		// CLOB positions start at 1, so this covers the whole value; a null CLOB has already given
		// null.
		return clob.getSubString(1, (int) clob.length());
	}
}
