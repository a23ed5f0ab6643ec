/*
 * Stores message rows (section, name, description, language) in the message table and serves them
 * as Message objects through the cache inherited as messageCacheContainer. The constructor creates
 * the table and then brings its recorded schema version to 2, so an instance is ready for queries
 * once construction returns. Lookups of a single message check the cache first and query only on a
 * miss, caching each Message they build; addMessage writes the generated id back onto the Message
 * before caching it. Each method borrows its own connection from the shared MySQLDataSource and
 * returns it in finally, and SQL errors are printed and turned into false, null or -1 instead of
 * being thrown.
 */
package me.syvoro.networkcore.datasource.mysql;

import com.google.common.collect.Lists;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

import me.syvoro.networkcore.datasource.AMessageDataSource;
import me.syvoro.networkcore.datasource.ATableVersionDataSource;
import me.syvoro.networkcore.message.LanguageID;
import me.syvoro.networkcore.message.Message;
import me.syvoro.networkcore.message.MessageID;
import me.syvoro.networkcore.message.MessageSectionID;

public class MessageDataSource extends AMessageDataSource {
	/**
	 * Supplies connections and the table-version store; connections taken from it are always
	 * handed back through closeConnection.
	 */
	private final MySQLDataSource		dataSource;

	public MessageDataSource(MySQLDataSource dataSource) {
		this.dataSource = dataSource;

		// The booleans from both steps are ignored, so construction completes even when either one
		// fails; the only sign is a printed stack trace.
		initializeTable();
		updateTable();
	}

	/**
	 * CREATE TABLE IF NOT EXISTS makes repeat calls harmless. The foreign keys point at
	 * message_section and language, so those tables are expected to exist first. The unique
	 * (message_section_id, name) pair means a section can hold a name only once.
	 */
	public boolean initializeTable() {
		Connection connection = null;
		try {
			connection = dataSource.getConnection();

			connection.createStatement()
					.executeUpdate(
							"CREATE TABLE IF NOT EXISTS message "
									+ "(message_id INT NOT NULL AUTO_INCREMENT,"
									+ "message_section_id INT NOT NULL,"
									+ "name VARCHAR(255) NOT NULL,"
									+ "description VARCHAR(255),"
									+ "language_id INT NOT NULL,"
									+ "CONSTRAINT pk_message PRIMARY KEY (message_id),"
									+ "CONSTRAINT fk_message_message_section_id FOREIGN KEY (message_section_id) REFERENCES message_section(message_section_id) "
									+ "ON UPDATE CASCADE ON DELETE RESTRICT,"
									+ "CONSTRAINT uq_message_message_section_id_name UNIQUE (message_section_id, name),"
									+ "CONSTRAINT fk_message_language_id FOREIGN KEY (language_id) REFERENCES language(language_id)) ENGINE=INNODB DEFAULT CHARSET=UTF8");
			return true;
		} catch (SQLException e) {
			e.printStackTrace();
			return false;
		} finally {
			dataSource.closeConnection(connection);
		}
	}

	/**
	 * Migrates the recorded schema version step by step: no entry records 2 directly, 1 is
	 * converted and recorded as 2, 2 passes, and anything else returns false.
	 */
	public boolean updateTable() {
		Connection connection = null;
		try {
			connection = dataSource.getConnection();
			ATableVersionDataSource tableVersionDS = dataSource.getTableVersionDataSource();

			if (!tableVersionDS.hasVersion("message")) {
				// A table with no recorded version is taken as current, because initializeTable
				// creates it with the UTF8 charset already, so version 2 is recorded without any
				// ALTER.
				if (!tableVersionDS.setVersion("message", 2)) return false;
				return true;
			}

			int version = tableVersionDS.getVersion("message");

			if (version == 1) {
				// Version 1 tables are converted to utf8 first and recorded as 2 only afterwards,
				// so a failed ALTER leaves the version at 1 and the step runs again next time.
				connection.createStatement().executeUpdate("ALTER TABLE message CONVERT TO CHARACTER SET utf8");
				version = 2;
				if (!tableVersionDS.setVersion("message", version)) return false;
			}

			// Any other version, for example 0 or 3, is not handled here and is reported as
			// failure.
			if (version != 2) return false;

			return true;
		} catch (SQLException e) {
			e.printStackTrace();
			return false;
		} finally {
			dataSource.closeConnection(connection);
		}
	}

	/**
	 * A cache hit returns without opening a connection. On a miss the primary-key query yields
	 * zero or one row; no row gives null and nothing is cached, so the next call queries again. An
	 * SQL error also gives null, so callers cannot tell the two apart.
	 */
	@Override
	public Message getMessage(MessageID messageID) {
		Message message = messageCacheContainer.getMessage(messageID);

		if (message != null) {
			return message;
		}

		Connection connection = null;
		try {
			connection = dataSource.getConnection();
			PreparedStatement ps = connection.prepareStatement(
					"SELECT message_section_id, name, description, language_id FROM message WHERE message_id=?");
			ps.setInt(1, messageID.getValue());
			ResultSet rs = ps.executeQuery();
			if (!rs.next()) {
				return null;
			}

			message = new Message(messageID, new MessageSectionID(rs.getInt("message_section_id")),
					rs.getString("name"), rs.getString("description"), new LanguageID(rs.getInt("language_id")));

			// Caching the freshly built Message lets the next lookup return this same object
			// without a query.
			messageCacheContainer.addMessage(message);

			return message;
		} catch (SQLException e) {
			e.printStackTrace();
			return null;
		} finally {
			dataSource.closeConnection(connection);
		}
	}

	@Override
	public Message getMessage(MessageSectionID sectionID, String name) {
		Message message = messageCacheContainer.getMessage(sectionID, name);

		if (message != null) {
			return message;
		}

		Connection connection = null;
		try {
			connection = dataSource.getConnection();
			PreparedStatement ps = connection.prepareStatement(
					"SELECT message_id, name, description, language_id FROM message WHERE message_section_id=? AND name=?");
			ps.setInt(1, sectionID.getValue());
			ps.setString(2, name);
			ResultSet rs = ps.executeQuery();
			if (!rs.next()) {
				return null;
			}

			message = new Message(new MessageID(rs.getInt("message_id")), sectionID, rs.getString("name"),
					rs.getString("description"), new LanguageID(rs.getInt("language_id")));

			messageCacheContainer.addMessage(message);

			return message;
		} catch (SQLException e) {
			e.printStackTrace();
			return null;
		} finally {
			dataSource.closeConnection(connection);
		}
	}

	@Override
	public boolean addMessage(Message message) {
		if (message.hasMessageID()) throw new IllegalStateException("message already has MessageID!");

		Connection connection = null;
		try {
			connection = dataSource.getConnection();
			// Naming message_id as the key column makes getGeneratedKeys return the AUTO_INCREMENT
			// value the database assigned to the new row.
			PreparedStatement ps = connection.prepareStatement(
					"INSERT INTO message (message_section_id, name, description, language_id) VALUES (?, ?, ?, ?)",
					new String[] { "message_id" });
			ps.setInt(1, message.getSectionID().getValue());
			ps.setString(2, message.getName());
			ps.setString(3, message.getDescription());
			ps.setInt(4, message.getLanguageID().getValue());
			// A row whose section already has this name breaks the unique constraint, throws
			// SQLException and returns false with the Message still lacking an id.
			ps.executeUpdate();

			ResultSet rs = ps.getGeneratedKeys();
			if (!rs.next()) return false;

			// The id is set before caching so the cache receives the Message complete with its id.
			message.setMessageID(new MessageID(rs.getInt(1)));

			messageCacheContainer.addMessage(message);

			return true;
		} catch (SQLException e) {
			e.printStackTrace();
			return false;
		} finally {
			dataSource.closeConnection(connection);
		}
	}

	@Override
	public List<Message> getMessages(MessageSectionID sectionID, int index, int limit) {
		Connection connection = null;
		try {
			connection = dataSource.getConnection();
			PreparedStatement ps = connection.prepareStatement(
					"SELECT message_id, name, description, language_id FROM message WHERE message_section_id=? LIMIT ?, ?");
			ps.setInt(1, sectionID.getValue());
			ps.setInt(2, index);
			ps.setInt(3, limit);
			ResultSet rs = ps.executeQuery();
			List<Message> list = Lists.newArrayList();
			while (rs.next()) {
				MessageID messageID = new MessageID(rs.getInt("message_id"));
				// A cached instance wins over the row just read, so callers share one object per
				// id and the row's values are not applied to it.
				Message message = messageCacheContainer.getMessage(messageID);
				if (message == null) {
					message = new Message(messageID, sectionID, rs.getString("name"), rs.getString("description"),
							new LanguageID(rs.getInt("language_id")));
					messageCacheContainer.addMessage(message);
				}
				list.add(message);
			}
			return list;
		} catch (SQLException e) {
			e.printStackTrace();
			return null;
		} finally {
			dataSource.closeConnection(connection);
		}
	}

	@Override
	public int getMessageCount(MessageSectionID sectionID) {
		Connection connection = null;
		try {
			connection = dataSource.getConnection();
			PreparedStatement ps = connection
					.prepareStatement("SELECT COUNT(*) FROM message WHERE message_section_id=?");
			ps.setInt(1, sectionID.getValue());
			ResultSet rs = ps.executeQuery();
			if (!rs.next()) return -1;

			return rs.getInt("COUNT(*)");
		} catch (SQLException e) {
			e.printStackTrace();
			return -1;
		} finally {
			dataSource.closeConnection(connection);
		}
	}

	@Override
	public boolean updateMessage(Message message) {
		Connection connection = null;
		try {
			connection = dataSource.getConnection();
			PreparedStatement ps = connection
					.prepareStatement("UPDATE message SET description=?, language_id=? WHERE message_id=?");
			ps.setString(1, message.getDescription());
			ps.setInt(2, message.getLanguageID().getValue());
			ps.setInt(3, message.getMessageID().getValue());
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
	public boolean refreshMessage(Message message) {
		Connection connection = null;
		try {
			connection = dataSource.getConnection();
			PreparedStatement ps = connection
					.prepareStatement("SELECT description, language_id FROM message WHERE message_id = ?");
			ps.setInt(1, message.getMessageID().getValue());
			ResultSet rs = ps.executeQuery();
			if (!rs.next()) return false;

			message.setDescription(rs.getString("description"));
			message.setLanguageID(new LanguageID(rs.getInt("language_id")));

			message.resetCacheExpiration();
			return true;
		} catch (SQLException e) {
			e.printStackTrace();
			return false;
		} finally {
			dataSource.closeConnection(connection);
		}
	}

}
