/*
 * Stores the translated text of messages in message_translation, one row per message and language,
 * and maps rows to MessageTranslation objects. Unlike the message and section stores it keeps no
 * cache: every call queries the database and builds new objects, so results always reflect the
 * stored rows. Construction creates the table and records or migrates its schema version to 2.
 * Each method borrows a connection from the shared MySQLDataSource and returns it in finally,
 * printing SQL errors and reporting them as false, null or -1.
 */
package me.syvoro.networkcore.datasource.mysql;

import com.google.common.collect.Lists;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

import me.syvoro.networkcore.datasource.AMessageTranslationDataSource;
import me.syvoro.networkcore.datasource.ATableVersionDataSource;
import me.syvoro.networkcore.message.LanguageID;
import me.syvoro.networkcore.message.MessageID;
import me.syvoro.networkcore.message.MessageTranslation;

public class MessageTranslationDataSource extends AMessageTranslationDataSource {
	/**
	 * Source of connections and of the table-version store; closeConnection returns every
	 * connection taken.
	 */
	private final MySQLDataSource	dataSource;

	public MessageTranslationDataSource(MySQLDataSource dataSource) {
		this.dataSource = dataSource;

		initializeTable();
		// Neither result is checked, so construction succeeds even if the table could not be
		// created or migrated.
		updateTable();
	}

	/**
	 * The composite primary key allows one translation per message and language. Both foreign keys
	 * need the message and language tables first, and RESTRICT stops deleting a message or
	 * language that still has translations.
	 */
	public boolean initializeTable() {
		Connection connection = null;
		try {
			connection = dataSource.getConnection();

			connection.createStatement()
					.executeUpdate(
							"CREATE TABLE IF NOT EXISTS message_translation"
									+ " (message_id INT NOT NULL,"
									+ "language_id INT NOT NULL,"
									+ "message TEXT NOT NULL,"
									+ "CONSTRAINT pk_message_translation PRIMARY KEY (message_id, language_id),"
									+ "CONSTRAINT fk_message_translation_message_id FOREIGN KEY (message_id) REFERENCES message(message_id)"
									+ " ON UPDATE CASCADE ON DELETE RESTRICT,"
									+ "CONSTRAINT fk_message_translation_language_id FOREIGN KEY (language_id) REFERENCES language(language_id)"
									+ " ON UPDATE CASCADE ON DELETE RESTRICT) ENGINE=INNODB DEFAULT CHARSET=UTF8");
			return true;
		} catch (SQLException e) {
			e.printStackTrace();
			return false;
		} finally {
			dataSource.closeConnection(connection);
		}
	}

	/**
	 * Same migration as the other message tables: no entry records 2, version 1 is converted to
	 * utf8 then recorded as 2, and any other version ends in false.
	 */
	public boolean updateTable() {
		Connection connection = null;
		try {
			connection = dataSource.getConnection();
			ATableVersionDataSource tableVersionDS = dataSource.getTableVersionDataSource();

			if (!tableVersionDS.hasVersion("message_translation")) {
				if (!tableVersionDS.setVersion("message_translation", 2)) return false;
				return true;
			}

			int version = tableVersionDS.getVersion("message_translation");

			if (version == 1) {
				connection.createStatement()
						.executeUpdate("ALTER TABLE message_translation CONVERT TO CHARACTER SET utf8");
				version = 2;
				if (!tableVersionDS.setVersion("message_translation", version)) return false;
			}

			if (version != 2) return false;

			return true;
		} catch (SQLException e) {
			e.printStackTrace();
			return false;
		} finally {
			dataSource.closeConnection(connection);
		}
	}

	@Override
	public boolean addMessage(MessageTranslation messageTranslation) {
		Connection connection = null;
		try {
			connection = dataSource.getConnection();
			// With no column list, the three values bind by position to message_id, language_id
			// and message in the order initializeTable creates them.
			PreparedStatement ps = connection.prepareStatement("INSERT INTO message_translation VALUES (?, ?, ?)");
			ps.setInt(1, messageTranslation.getMessageID().getValue());
			ps.setInt(2, messageTranslation.getLanguageID().getValue());
			ps.setString(3, messageTranslation.getMessage());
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
	public boolean removeMessage(MessageID messageID, LanguageID languageID) {
		Connection connection = null;
		try {
			connection = dataSource.getConnection();
			PreparedStatement ps = connection
					.prepareStatement("DELETE FROM message_translation WHERE message_id=? AND language_id=?");
			ps.setInt(1, messageID.getValue());
			ps.setInt(2, languageID.getValue());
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
	public List<MessageTranslation> getMessages(MessageID messageID) {
		Connection connection = null;
		try {
			connection = dataSource.getConnection();
			PreparedStatement ps = connection
					.prepareStatement("SELECT language_id, message FROM message_translation WHERE message_id=?");
			ps.setInt(1, messageID.getValue());
			ResultSet rs = ps.executeQuery();
			List<MessageTranslation> list = Lists.newArrayList();
			while (rs.next()) {
				list.add(new MessageTranslation(messageID, new LanguageID(rs.getInt("language_id")), rs
						.getString("message")));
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
	public boolean updateMessage(MessageTranslation messageTranslation) {
		Connection connection = null;
		try {
			connection = dataSource.getConnection();
			PreparedStatement ps = connection
					.prepareStatement("UPDATE message_translation SET message=? WHERE message_id=? AND language_id=?");
			ps.setString(1, messageTranslation.getMessage());
			ps.setInt(2, messageTranslation.getMessageID().getValue());
			ps.setInt(3, messageTranslation.getLanguageID().getValue());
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
	public List<MessageTranslation> getMessages(MessageID messageID, int index, int limit) {
		Connection connection = null;
		try {
			connection = dataSource.getConnection();
			PreparedStatement ps = connection.prepareStatement(
					"SELECT language_id, message FROM message_translation WHERE message_id=? LIMIT ?, ?");
			ps.setInt(1, messageID.getValue());
			ps.setInt(2, index);
			ps.setInt(3, limit);
			ResultSet rs = ps.executeQuery();
			List<MessageTranslation> list = Lists.newArrayList();
			while (rs.next()) {
				list.add(new MessageTranslation(messageID, new LanguageID(rs.getInt("language_id")), rs
						.getString("message")));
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
	public int getMessageCount(MessageID messageID) {
		Connection connection = null;
		try {
			connection = dataSource.getConnection();
			PreparedStatement ps = connection
					.prepareStatement("SELECT COUNT(*) FROM message_translation WHERE message_id=?");
			ps.setInt(1, messageID.getValue());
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

}
