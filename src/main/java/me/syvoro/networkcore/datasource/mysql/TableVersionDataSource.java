/*
 * Keeps one integer schema version per table name, which the other MySQL data sources read and
 * write in their updateTable methods. The constructor only creates the table and records no
 * version for it. Each method opens its own connection and prints SQL errors instead of throwing
 * them.
 */
package me.syvoro.networkcore.datasource.mysql;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import me.syvoro.networkcore.datasource.ATableVersionDataSource;

public class TableVersionDataSource extends ATableVersionDataSource {

	/**
	 * Supplies the connections used by every method.
	 */
	private final MySQLDataSource dataSource;

	public TableVersionDataSource(MySQLDataSource dataSource) {
		this.dataSource = dataSource;

		initializeTable();
	}

	public boolean initializeTable() {
		Connection con = null;

		try {
			con = dataSource.getConnection();

			con.createStatement().executeUpdate("CREATE TABLE IF NOT EXISTS table_version ("
					+ "name VARCHAR(255) NOT NULL,"
					+ "version INT NOT NULL,"
					+ "CONSTRAINT pk_table_version PRIMARY KEY (name)"
					+ ") ENGINE=INNODB DEFAULT CHARSET=UTF8");

			return true;
		} catch (SQLException e) {
			e.printStackTrace();
			return false;
		} finally {
			dataSource.closeConnection(con);
		}
	}

	/**
	 * True when a row for the name exists; an SQL error also gives false, which callers treat as
	 * no version and answer by writing a fresh one.
	 */
	@Override
	public boolean hasVersion(String table) {
		Connection con = null;

		try {
			con = dataSource.getConnection();
			PreparedStatement ps = con.prepareStatement("SELECT 1 FROM table_version WHERE name=?");
			ps.setString(1, table);
			ResultSet rs = ps.executeQuery();

			return rs.next();
		} catch (SQLException e) {
			e.printStackTrace();
			return false;
		} finally {
			dataSource.closeConnection(con);
		}
	}

	/**
	 * Upsert on the name key: it inserts a new row or replaces the existing version, so the
	 * version is bound twice.
	 */
	@Override
	public boolean setVersion(String table, int version) {
		Connection con = null;

		try {
			con = dataSource.getConnection();
			PreparedStatement ps = con.prepareStatement("INSERT INTO table_version VALUES (?, ?) ON DUPLICATE KEY UPDATE version=?");
			ps.setString(1, table);
			ps.setInt(2, version);
			ps.setInt(3, version);

			ps.executeUpdate();

			return true;
		} catch (SQLException e) {
			e.printStackTrace();
			return false;
		} finally {
			dataSource.closeConnection(con);
		}
	}

	/**
	 * Returns -1 for a missing name and for an SQL error; callers compare against exact versions,
	 * so -1 never passes their checks.
	 */
	@Override
	public int getVersion(String table) {
		Connection con = null;

		try {
			con = dataSource.getConnection();
			PreparedStatement ps = con.prepareStatement("SELECT version FROM table_version WHERE name=?");
			ps.setString(1, table);

			ResultSet rs = ps.executeQuery();

			if (!rs.next()) {
				return -1;
			}

			return rs.getInt("version");
		} catch (SQLException e) {
			e.printStackTrace();
			return -1;
		} finally {
			dataSource.closeConnection(con);
		}
	}

}
