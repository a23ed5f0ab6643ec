/*
 * Stores message sections, each owned by a plugin and unique by name within it, in the
 * message_section table and hands them out as MessageSection objects through the inherited
 * sectionCacheContainer. Construction creates the table and then records or migrates its schema
 * version to 2. Lookups by id or by plugin and name try the cache before querying, and the list
 * queries for a plugin substitute a cached instance for each row whose id is already cached.
 * addSection stores the generated id on the section before caching it. Each call uses its own
 * connection from the shared MySQLDataSource, and SQL errors are printed and returned as false,
 * null or -1.
 */
package me.syvoro.networkcore.datasource.mysql;

import com.google.common.collect.Lists;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

import me.syvoro.networkcore.datasource.AMessageSectionDataSource;
import me.syvoro.networkcore.datasource.ATableVersionDataSource;
import me.syvoro.networkcore.message.MessageSection;
import me.syvoro.networkcore.message.MessageSectionID;
import me.syvoro.networkcore.object.PluginID;

public class MessageSectionDataSource extends AMessageSectionDataSource {
	/**
	 * Provides connections and the table-version store; each method returns its connection through
	 * closeConnection.
	 */
	private final MySQLDataSource	dataSource;

	public MessageSectionDataSource(MySQLDataSource dataSource) {
		this.dataSource = dataSource;

		// The results of both steps are discarded, so a failed create or migration does not stop
		// construction.
		initializeTable();
		updateTable();
	}

	/**
	 * The foreign key needs the plugin table to exist first, and the message table's own foreign
	 * key points here, so this table has to exist before message is created. RESTRICT blocks
	 * deleting a plugin that still owns sections, while CASCADE carries a changed plugin_id into
	 * its sections.
	 */
	public boolean initializeTable() {
		Connection connection = null;
		try {
			connection = dataSource.getConnection();

			connection.createStatement()
					.executeUpdate(
							"CREATE TABLE IF NOT EXISTS message_section"
									+ " (message_section_id INT NOT NULL AUTO_INCREMENT,"
									+ "plugin_id INT NOT NULL,"
									+ "name VARCHAR(255) NOT NULL,"
									+ "description VARCHAR(255),"
									+ "CONSTRAINT pk_message_section PRIMARY KEY (message_section_id),"
									+ "CONSTRAINT uq_message_section_plugin_id_name UNIQUE (plugin_id, name),"
									+ "CONSTRAINT fk_message_section_plugin_id FOREIGN KEY (plugin_id) REFERENCES plugin(plugin_id) ON UPDATE CASCADE"
									+ " ON DELETE RESTRICT) ENGINE=INNODB DEFAULT CHARSET=UTF8");
			return true;
		} catch (SQLException e) {
			e.printStackTrace();
			return false;
		} finally {
			dataSource.closeConnection(connection);
		}
	}

	/**
	 * Follows the same version scheme as the other message tables: no entry records 2, version 1
	 * is converted to utf8 and recorded as 2, and any version other than 2 afterwards yields
	 * false.
	 */
	public boolean updateTable() {
		Connection connection = null;
		try {
			connection = dataSource.getConnection();
			ATableVersionDataSource tableVersionDS = dataSource.getTableVersionDataSource();

			if (!tableVersionDS.hasVersion("message_section")) {
				// The table was just created in UTF8, so a missing entry is recorded as 2 without
				// altering anything.
				if (!tableVersionDS.setVersion("message_section", 2)) return false;
				return true;
			}

			int version = tableVersionDS.getVersion("message_section");

			if (version == 1) {
				connection.createStatement().executeUpdate("ALTER TABLE message_section CONVERT TO CHARACTER SET utf8");
				version = 2;
				// The new version is written only after the ALTER succeeds, so an SQL error keeps
				// version 1 recorded.
				if (!tableVersionDS.setVersion("message_section", version)) return false;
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
	public MessageSection getSection(MessageSectionID messageSectionID) {
		MessageSection messageSection = sectionCacheContainer.getSection(messageSectionID);
		if (messageSection != null) return messageSection;

		Connection connection = null;
		try {
			connection = dataSource.getConnection();
			PreparedStatement ps = connection.prepareStatement(
					"SELECT plugin_id, name, description FROM message_section WHERE message_section_id=?");
			ps.setInt(1, messageSectionID.getValue());
			ResultSet rs = ps.executeQuery();
			if (!rs.next()) {
				return null;
			}

			messageSection = new MessageSection(messageSectionID, new PluginID(rs.getInt("plugin_id")),
					rs.getString("name"), rs.getString("description"));

			sectionCacheContainer.addSection(messageSection);

			return messageSection;
		} catch (SQLException e) {
			e.printStackTrace();
			return null;
		} finally {
			dataSource.closeConnection(connection);
		}
	}

	@Override
	public MessageSection getSection(PluginID pluginID, String name) {
		MessageSection section = sectionCacheContainer.getSection(pluginID, name);
		if (section != null) return section;

		Connection connection = null;
		try {
			connection = dataSource.getConnection();
			PreparedStatement ps = connection.prepareStatement(
					"SELECT message_section_id, name, description FROM message_section WHERE plugin_id=? AND name=?");
			ps.setInt(1, pluginID.getValue());
			ps.setString(2, name);
			ResultSet rs = ps.executeQuery();
			if (!rs.next()) {
				return null;
			}

			section = new MessageSection(new MessageSectionID(rs.getInt("message_section_id")), pluginID,
					rs.getString("name"), rs.getString("description"));

			sectionCacheContainer.addSection(section);

			return section;
		} catch (SQLException e) {
			e.printStackTrace();
			return null;
		} finally {
			dataSource.closeConnection(connection);
		}
	}

	@Override
	public List<MessageSection> getSections(PluginID pluginID, int index, int limit) {
		Connection connection = null;
		try {
			connection = dataSource.getConnection();
			PreparedStatement ps = connection.prepareStatement(
					"SELECT message_section_id, name, description FROM message_section WHERE plugin_id=? LIMIT ?, ?");
			ps.setInt(1, pluginID.getValue());
			ps.setInt(2, index);
			ps.setInt(3, limit);
			ResultSet rs = ps.executeQuery();
			List<MessageSection> list = Lists.newArrayList();
			while (rs.next()) {
				MessageSectionID sectionID = new MessageSectionID(rs.getInt("message_section_id"));
				// Reusing the cached object keeps one instance per section id; its fields are not
				// overwritten by the row just read.
				MessageSection section = sectionCacheContainer.getSection(sectionID);
				if (section == null) {
					section = new MessageSection(sectionID, pluginID, rs.getString("name"),
							rs.getString("description"));
					sectionCacheContainer.addSection(section);
				}
				list.add(section);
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
	public int getSectionCount(PluginID pluginID) {
		Connection connection = null;
		try {
			connection = dataSource.getConnection();
			PreparedStatement ps = connection
					.prepareStatement("SELECT COUNT(*) FROM message_section WHERE plugin_id=?");
			ps.setInt(1, pluginID.getValue());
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
	public boolean addSection(MessageSection section) {
		if (section.hasSectionID()) throw new IllegalStateException("MessageSection already has MessageSectionID!");

		Connection connection = null;
		try {
			connection = dataSource.getConnection();
			PreparedStatement ps = connection.prepareStatement(
					"INSERT INTO message_section (plugin_id, name, description) VALUES (?, ?, ?)",
					new String[] { "message_section_id" });
			ps.setInt(1, section.getPluginID().getValue());
			ps.setString(2, section.getName());
			ps.setString(3, section.getDescription());
			ps.executeUpdate();

			ResultSet rs = ps.getGeneratedKeys();
			if (!rs.next()) return false;

			// The id is set before caching so the cache stores the section along with its id.
			section.setSectionID(new MessageSectionID(rs.getInt(1)));

			sectionCacheContainer.addSection(section);

			return true;
		} catch (SQLException e) {
			e.printStackTrace();
			return false;
		} finally {
			dataSource.closeConnection(connection);
		}
	}

	@Override
	public List<MessageSection> getSections(PluginID pluginID) {
		Connection connection = null;
		try {
			connection = dataSource.getConnection();
			PreparedStatement ps = connection.prepareStatement(
					"SELECT message_section_id, name, description FROM message_section WHERE plugin_id=?");
			ps.setInt(1, pluginID.getValue());
			ResultSet rs = ps.executeQuery();
			List<MessageSection> list = Lists.newArrayList();
			while (rs.next()) {
				MessageSectionID sectionID = new MessageSectionID(rs.getInt("message_section_id"));
				MessageSection section = sectionCacheContainer.getSection(sectionID);
				if (section == null) {
					section = new MessageSection(sectionID, pluginID, rs.getString("name"),
							rs.getString("description"));
					sectionCacheContainer.addSection(section);
				}
				list.add(section);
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
