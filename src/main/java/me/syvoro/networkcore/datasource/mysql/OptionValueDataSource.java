package me.syvoro.networkcore.datasource.mysql;

import com.google.common.collect.Lists;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

import me.syvoro.networkcore.datasource.AOptionValueDataSource;
import me.syvoro.networkcore.datasource.ATableVersionDataSource;
import me.syvoro.networkcore.object.ServerID;
import me.syvoro.networkcore.option.OptionID;
import me.syvoro.networkcore.option.OptionValue;
import me.syvoro.networkcore.option.OptionValueID;

/**
 * MySQL store for option values; a NULL server_id marks a default value.
 */
public class OptionValueDataSource extends AOptionValueDataSource {
	private final MySQLDataSource	dataSource;

	/**
	 * Same order as OptionValueDataSource's sibling: create the table, then check or stamp its
	 * version.
	 */
	public OptionValueDataSource(MySQLDataSource dataSource) {
		this.dataSource = dataSource;

		initializeTable();
		updateTable();
	}

	/**
	 * Created after option_entry and server because of the foreign keys; deleting either removes
	 * its values.
	 */
	public boolean initializeTable() {
		Connection connection = null;
		try {
			connection = dataSource.getConnection();

			// MySQL skips the foreign key check for a NULL server_id, so default values need no
			// row in server.
			connection.createStatement()
					.executeUpdate(
							"CREATE TABLE IF NOT EXISTS option_value"
									+ " (value_id INT NOT NULL AUTO_INCREMENT,"
									+ "option_id INT NOT NULL,"
									+ "server_id INT NULL,"
									+ "value TEXT NULL,"
									+ "CONSTRAINT pk_option_value PRIMARY KEY (value_id),"
									+ "CONSTRAINT fk_option_value_option_id FOREIGN KEY (option_id) REFERENCES option_entry(option_id)"
									+ " ON UPDATE CASCADE ON DELETE CASCADE,"
									+ "CONSTRAINT fk_option_value_server_id FOREIGN KEY (server_id) REFERENCES server(server_id)"
									+ " ON UPDATE CASCADE ON DELETE CASCADE) ENGINE=INNODB DEFAULT CHARSET=UTF8");
			return true;
		} catch (SQLException e) {
			e.printStackTrace();
			return false;
		} finally {
			dataSource.closeConnection(connection);
		}
	}

	/**
	 * True only when the table is at version 1 or has just been stamped so.
	 */
	public boolean updateTable() {
		ATableVersionDataSource tableVersionDS = dataSource.getTableVersionDataSource();

		// Missing version means a freshly created table, stamped as version 1; any other version is
		// rejected as unsupported.
		if (!tableVersionDS.hasVersion("option_value")) return tableVersionDS.setVersion("option_value", 1);

		return tableVersionDS.getVersion("option_value") == 1;
	}

	/**
	 * All values of the option; null on failure, empty list when there are none.
	 */
	@Override
	public List<OptionValue> getValues(OptionID optionID) {
		Connection connection = null;
		try {
			connection = dataSource.getConnection();
			PreparedStatement ps = connection
					.prepareStatement("SELECT value_id, server_id, value FROM option_value WHERE option_id=?");
			ps.setInt(1, optionID.getValue());
			ResultSet rs = ps.executeQuery();
			// An option with no rows gives this empty list, not null.
			List<OptionValue> list = Lists.newArrayList();
			while (rs.next()) {
				// wasNull must follow the server_id read directly; NULL marks a default value.
				int serverID = rs.getInt("server_id");
				ServerID valueServerID = rs.wasNull() ? null : new ServerID(serverID);
				// A NULL value column comes back as a null string.
				list.add(new OptionValue(new OptionValueID(rs.getInt("value_id")), optionID, valueServerID, rs
						.getString("value")));
			}
			return list;
		} catch (SQLException e) {
			e.printStackTrace();
			return null;
		} finally {
			// Whatever happens above, the finally block hands the connection back.
			dataSource.closeConnection(connection);
		}
	}

}
