/*
 * Stores message variables, each a name and optional description tied to a message ID, in a MySQL
 * table. The constructor creates the table and brings its recorded schema version up to 2. After
 * that, addVariable, addVariableOnDuplicateUpdate and getVariables each borrow their own
 * connection from the shared MySQLDataSource and close it in a finally block. SQL errors are
 * printed and turned into false or null rather than thrown.
 */
package me.syvoro.networkcore.datasource.mysql;

import com.google.common.collect.Lists;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

import me.syvoro.networkcore.datasource.AMessageVariableDataSource;
import me.syvoro.networkcore.datasource.ATableVersionDataSource;
import me.syvoro.networkcore.message.MessageID;
import me.syvoro.networkcore.message.MessageVariable;

public class MessageVariableDataSource extends AMessageVariableDataSource {

	private final MySQLDataSource dataSource;

	/**
	 * Both setup calls return booleans that are ignored here, so the constructor completes even
	 * when table creation or migration fails.
	 */
	public MessageVariableDataSource(MySQLDataSource dataSource) {
		this.dataSource = dataSource;
		initializeTable();
		updateTable();
	}

	public boolean initializeTable() {
		Connection connection = null;
		try {
			connection = dataSource.getConnection();

			// The foreign key needs the message table to exist first, which MySQLDataSource.init
			// arranges by building MessageDataSource earlier; ON DELETE RESTRICT blocks deleting a
			// message while it still has variables.
			connection.createStatement().executeUpdate(
					"CREATE TABLE IF NOT EXISTS message_variable ("
					+ "message_id INT NOT NULL,"
					+ "name VARCHAR(255) NOT NULL,"
					+ "description VARCHAR(255),"
					+ "CONSTRAINT pk_message_variable PRIMARY KEY (message_id, name),"
					+ "CONSTRAINT fk_message_variable_message_id FOREIGN KEY (message_id) REFERENCES message(message_id) ON UPDATE CASCADE ON DELETE RESTRICT"
					+ ") ENGINE=INNODB DEFAULT CHARSET=UTF8"
				);

			return true;
		} catch (SQLException e) {
			e.printStackTrace();
			return false;
		} finally {
			dataSource.closeConnection(connection);
		}
	}

	public boolean updateTable() {
		Connection connection = null;
		try {
			connection = dataSource.getConnection();

			ATableVersionDataSource tableVersionDS = dataSource.getTableVersionDataSource();

			// No version row means initializeTable has just created the table at the current
			// layout, so version 2 is recorded without altering anything.
			if (!tableVersionDS.hasVersion("message_variable")) {
				if (!tableVersionDS.setVersion("message_variable", 2))
					return false;
				return true;
			}

			int version = tableVersionDS.getVersion("message_variable");
			// A version-1 table is converted to utf8 and then recorded as 2; any other stored
			// version, say 3, skips this and returns false below with the table untouched.
			if (version == 1) {
				connection.createStatement().executeUpdate("ALTER TABLE message_variable CONVERT TO CHARACTER SET utf8");
				version = 2;
				if (!tableVersionDS.setVersion("message_variable", version))
					return false;
			}
			if (version != 2) {
				return false;
			}

			return true;
		} catch (SQLException e) {
			e.printStackTrace();
			return false;
		} finally {
			dataSource.closeConnection(connection);
		}
	}

	@Override
	public boolean addVariable(MessageVariable variable) {
		Connection connection = null;
		try {
			connection = dataSource.getConnection();

			// The primary key on (message_id, name) makes a second insert of the same pair throw
			// SQLException, which is reported as false.
			PreparedStatement ps = connection.prepareStatement("INSERT INTO message_variable VALUES (?, ?, ?)");
			ps.setInt(1, variable.getMessageID().getValue());
			ps.setString(2, variable.getName());
			ps.setString(3, variable.getDescription());
			ps.executeUpdate();

			return true;
		} catch (SQLException e) {
			e.printStackTrace();
			return false;
		} finally {
			dataSource.closeConnection(connection);
		}
	}

	@Override
	public boolean addVariableOnDuplicateUpdate(MessageVariable variable) {
		Connection connection = null;
		try {
			connection = dataSource.getConnection();

			// On a key clash only description really changes, because name is part of the clashing
			// key and is set to the same value; parameters 4 and 5 repeat 2 and 3.
			PreparedStatement ps = connection.prepareStatement("INSERT INTO message_variable VALUES (?, ?, ?) ON DUPLICATE KEY UPDATE name=?, description=?");
			ps.setInt(1, variable.getMessageID().getValue());
			ps.setString(2, variable.getName());
			ps.setString(3, variable.getDescription());
			ps.setString(4, variable.getName());
			ps.setString(5, variable.getDescription());
			ps.executeUpdate();

			return true;
		} catch (SQLException e) {
			e.printStackTrace();
			return false;
		} finally {
			dataSource.closeConnection(connection);
		}
	}

	@Override
	public List<MessageVariable> getVariables(MessageID messageID) {
		Connection connection = null;
		try {
			connection = dataSource.getConnection();

			PreparedStatement ps = connection.prepareStatement("SELECT name, description FROM message_variable WHERE message_id=?");
			ps.setInt(1, messageID.getValue());
			ResultSet rs = ps.executeQuery();

			// A message with no variables yields an empty list, while a database error yields
			// null, so callers can tell the two apart.
			List<MessageVariable> list = Lists.newArrayList();
			while (rs.next()) {
				// Each variable reuses the given messageID instead of reading the column back.
				list.add(new MessageVariable(
						messageID,
						rs.getString("name"),
						rs.getString("description")));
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
