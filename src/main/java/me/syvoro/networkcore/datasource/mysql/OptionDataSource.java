/*
 * Stores option definitions in a MySQL table and reads them back one section at a time. The
 * constructor first creates the table and then checks its schema version. Every method borrows a
 * connection from the shared MySQLDataSource and hands it back in a finally block. getOptions
 * turns each row into an Option and converts the stored type number back through
 * OptionType.fromValue.
 */
package me.syvoro.networkcore.datasource.mysql;

import com.google.common.collect.Lists;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

import me.syvoro.networkcore.datasource.AOptionDataSource;
import me.syvoro.networkcore.datasource.ATableVersionDataSource;
import me.syvoro.networkcore.option.Option;
import me.syvoro.networkcore.option.OptionID;
import me.syvoro.networkcore.option.OptionSectionID;
import me.syvoro.networkcore.option.OptionType;

/**
 * MySQL store for options in the option_entry table, since option is a reserved word.
 */
public class OptionDataSource extends AOptionDataSource {
	/**
	 * Shared source of pooled connections and of the table version store used by updateTable.
	 */
	private final MySQLDataSource	dataSource;

	public OptionDataSource(MySQLDataSource dataSource) {
		this.dataSource = dataSource;

		// The table must exist before its version is stamped. Both return values are dropped, so
		// construction succeeds even when the database calls fail.
		initializeTable();
		updateTable();
	}

	/**
	 * type holds OptionType.getValue().
	 */
	public boolean initializeTable() {
		// Declared outside the try so that the finally block can hand the connection back on both
		// success and failure.
		Connection connection = null;
		try {
			connection = dataSource.getConnection();

			// IF NOT EXISTS makes the call harmless on every restart after the first one.
			connection.createStatement()
					.executeUpdate(
							"CREATE TABLE IF NOT EXISTS option_entry"
									+ " (option_id INT NOT NULL AUTO_INCREMENT,"
									+ "section_id INT NOT NULL,"
									+ "name VARCHAR(255) NOT NULL,"
									+ "type TINYINT NOT NULL,"
									+ "description VARCHAR(255),"
									+ "CONSTRAINT pk_option_entry PRIMARY KEY (option_id)"
									+ ") ENGINE=INNODB DEFAULT CHARSET=UTF8");
			return true;
		} catch (SQLException e) {
			e.printStackTrace();
			return false;
		} finally {
			dataSource.closeConnection(connection);
		}
	}

	public boolean updateTable() {
		ATableVersionDataSource tableVersionDS = dataSource.getTableVersionDataSource();

		// Missing version means a freshly created table, stamped as version 1; any other version is
		// rejected as unsupported.
		if (!tableVersionDS.hasVersion("option_entry")) return tableVersionDS.setVersion("option_entry", 1);

		// A stored version of 1 gives true; any other number, such as 2, gives false and the table
		// is left untouched.
		return tableVersionDS.getVersion("option_entry") == 1;
	}

	/**
	 * All options of the section; null on failure, empty list when there are none.
	 */
	@Override
	public List<Option> getOptions(OptionSectionID sectionID) {
		Connection connection = null;
		try {
			connection = dataSource.getConnection();
			PreparedStatement ps = connection
					.prepareStatement("SELECT option_id, name, type, description FROM option_entry WHERE section_id=?");
			// A null sectionID throws NullPointerException here, which is not caught; the finally
			// block still hands the connection back.
			ps.setInt(1, sectionID.getValue());
			ResultSet rs = ps.executeQuery();
			List<Option> list = Lists.newArrayList();
			while (rs.next()) {
				// Each row reuses the requested sectionID instead of reading section_id, which the
				// WHERE clause already fixes to that value.
				list.add(new Option(new OptionID(rs.getInt("option_id")), sectionID, rs.getString("name"), OptionType
						.fromValue(rs.getInt("type")), rs.getString("description")));
			}
			return list;
		} catch (SQLException e) {
			e.printStackTrace();
			return null;
		} finally {
			dataSource.closeConnection(connection);
		}
	}

}
