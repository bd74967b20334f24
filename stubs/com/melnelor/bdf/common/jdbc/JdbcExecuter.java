// Stand-in, written from the project's callers, for the maker's framework class JdbcExecuter.
package com.melnelor.bdf.common.jdbc;

import com.melnelor.bdf.base.common.exception.BusinessException;
import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.StringJoiner;
import java.util.function.BiFunction;

/**
 * Plain JDBC on a table of an outside database. Records are keyed by lower-case column name.
 * A value "@sql(expr)" is written into the statement as the raw SQL expr instead of being bound.
 */
public final class JdbcExecuter {

	private static final String SQL_PREFIX = "@sql(";

	private JdbcExecuter() {
	}

	/** All rows of the table, with the given columns (all when none) as strings. */
	public static List<FieldMap> simpleQuery(String driver, String url, String user, String password, String table, String[] columns) {
		String sql = "select " + (ArrayUtils.isEmpty(columns) ? "*" : String.join(", ", columns)) + " from " + table;
		try (Connection conn = connect(driver, url, user, password);
				Statement st = conn.createStatement();
				ResultSet rs = st.executeQuery(sql)) {
			ResultSetMetaData md = rs.getMetaData();
			List<FieldMap> rows = new ArrayList<>();
			while (rs.next()) {
				FieldMap row = new FieldMap();
				for (int i = 1; i <= md.getColumnCount(); i++) {
					row.put(md.getColumnLabel(i).toLowerCase(), rs.getString(i));
				}
				rows.add(row);
			}
			return rows;
		} catch (SQLException e) {
			throw new BusinessException(e, "查询表[{0}]失败：{1}", table, e.getMessage());
		}
	}

	/** Those of the given columns that the table declares NOT NULL (auto-increment columns left out). */
	public static String[] checkRequiredColumns(String driver, String url, String user, String password, String table, String[] columns) {
		if (columns == null) {
			return new String[0];
		}
		try (Connection conn = connect(driver, url, user, password);
				Statement st = conn.createStatement();
				ResultSet rs = st.executeQuery("select * from " + table + " where 1 = 0")) {
			ResultSetMetaData md = rs.getMetaData();
			Set<String> notNull = new HashSet<>();
			for (int i = 1; i <= md.getColumnCount(); i++) {
				if (md.isNullable(i) == ResultSetMetaData.columnNoNulls && !md.isAutoIncrement(i)) {
					notNull.add(md.getColumnLabel(i).toLowerCase());
				}
			}
			return Arrays.stream(columns).filter(c -> notNull.contains(c.toLowerCase())).distinct().toArray(String[]::new);
		} catch (SQLException e) {
			throw new BusinessException(e, "读取表[{0}]的字段定义失败：{1}", table, e.getMessage());
		}
	}

	/** Inserts every record, in one transaction. */
	public static void batchAdd(String driver, String url, String user, String password, String table, String[] columns,
			List<FieldMap> rows) throws Exception {
		execute(driver, url, user, password, rows, (row, params) -> "insert into " + table + " (" + String.join(", ", columns)
				+ ") values (" + terms(row, columns, "%2$s", ", ", params) + ")");
	}

	/** Updates the modify columns of the rows found by the match columns, in one transaction. */
	public static void batchModify(String driver, String url, String user, String password, String table, String[] modifyColumns,
			String[] matchColumns, List<FieldMap> rows) throws Exception {
		execute(driver, url, user, password, rows, (row, params) -> "update " + table + " set " + terms(row, modifyColumns, "%s = %s", ", ", params)
				+ " where " + terms(row, matchColumns, "%s = %s", " and ", params));
	}

	/** Deletes the rows found by the match columns, in one transaction. */
	public static void batchDelete(String driver, String url, String user, String password, String table, String[] matchColumns,
			List<FieldMap> rows) throws Exception {
		execute(driver, url, user, password, rows, (row, params) -> "delete from " + table + " where " + terms(row, matchColumns, "%s = %s", " and ", params));
	}

	private static Connection connect(String driver, String url, String user, String password) throws SQLException {
		if (StringUtils.isNotBlank(driver)) {
			try {
				Class.forName(driver);
			} catch (ClassNotFoundException e) {
				throw new SQLException("找不到数据库驱动[" + driver + "]", e);
			}
		}
		return DriverManager.getConnection(url, user, password);
	}

	/** Runs one statement per record, built by sql from the record into a parameter list, and commits them together. */
	private static void execute(String driver, String url, String user, String password, List<FieldMap> rows,
			BiFunction<FieldMap, List<Object>, String> sql) throws SQLException {
		if (rows == null || rows.isEmpty()) {
			return;
		}
		try (Connection conn = connect(driver, url, user, password)) {
			conn.setAutoCommit(false);
			try {
				for (FieldMap row : rows) {
					List<Object> params = new ArrayList<>();
					try (PreparedStatement ps = conn.prepareStatement(sql.apply(row, params))) {
						for (int i = 0; i < params.size(); i++) {
							if (params.get(i) == null) {
								ps.setNull(i + 1, Types.VARCHAR);
							} else {
								ps.setObject(i + 1, params.get(i));
							}
						}
						ps.executeUpdate();
					}
				}
				conn.commit();
			} catch (SQLException | RuntimeException e) {
				conn.rollback();
				throw e;
			}
		}
	}

	/** Each column formatted with (column, "?" or the raw @sql expression), joined by sep; bound values go to params. */
	private static String terms(FieldMap row, String[] columns, String format, String sep, List<Object> params) {
		StringJoiner joiner = new StringJoiner(sep);
		for (String column : columns) {
			Object value = row.containsKey(column) ? row.get(column) : row.get(column.toLowerCase());
			if (value instanceof String && ((String) value).startsWith(SQL_PREFIX) && ((String) value).endsWith(")")) {
				String s = (String) value;
				joiner.add(String.format(format, column, s.substring(SQL_PREFIX.length(), s.length() - 1)));
			} else {
				params.add(value);
				joiner.add(String.format(format, column, "?"));
			}
		}
		return joiner.toString();
	}
}
