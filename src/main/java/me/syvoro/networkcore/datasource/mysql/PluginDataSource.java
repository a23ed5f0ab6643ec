/*
 * Maps plugins, each an auto-numbered ID and a unique name, to a MySQL table with an inherited
 * plugin cache in front of it. getPlugin by ID or name tries the cache first and only then
 * queries, caching what it loads, and addPlugin caches a new plugin once the database has returned
 * its ID. Listing and counting always query; the listings reuse cached instances but do not add
 * new ones. The constructor creates the table and migrates it to version 2, so it must run after
 * the table version data source exists.
 */
package me.syvoro.networkcore.datasource.mysql;

import com.google.common.collect.Lists;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

import me.syvoro.networkcore.datasource.APluginDataSource;
import me.syvoro.networkcore.datasource.ATableVersionDataSource;
import me.syvoro.networkcore.object.NPlugin;
import me.syvoro.networkcore.object.PluginID;

public class PluginDataSource extends APluginDataSource {

	/**
	 * Shared MySQLDataSource that supplies connections and the table version data source.
	 */
	private MySQLDataSource dataSource;

	public PluginDataSource(MySQLDataSource dataSource) {
		this.dataSource = dataSource;
		initializeTable();
		updateTable();
	}

	public boolean initializeTable() {
		Connection connection = null;
		try {
			connection = dataSource.getConnection();

			// The unique constraint makes name an alternate key, so the name-based queries below
			// match at most one row.
			connection.createStatement().executeUpdate(
					"CREATE TABLE IF NOT EXISTS plugin ("
							+ "plugin_id INT NOT NULL AUTO_INCREMENT,"
							+ "name VARCHAR(255) NOT NULL,"
							+ "CONSTRAINT pk_plugin PRIMARY KEY (plugin_id),"
							+ "CONSTRAINT uq_plugin_name UNIQUE (name)"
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

			// A table with no version row comes fresh from initializeTable and is already current,
			// so version 2 is recorded directly.
			if (!tableVersionDS.hasVersion("plugin")) {
				if (!tableVersionDS.setVersion("plugin", 2))
					return false;
				return true;
			}

			int version = tableVersionDS.getVersion("plugin");
			// Version 1 is converted to utf8 and then marked 2; any other stored version returns
			// false.
			if (version == 1) {
				connection.createStatement().executeUpdate("ALTER TABLE plugin CONVERT TO CHARACTER SET utf8");
				version = 2;
				if (!tableVersionDS.setVersion("plugin", version))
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
	public boolean pluginExists(PluginID pluginID) {
		// Check plugin cache
		if (pluginCacheContainer.getPlugin(pluginID) != null)
			return true;

		// Reached only on a cache miss; a row found here is not added to the cache, so later calls
		// query again.
		Connection connection = null;
		try {
			connection = dataSource.getConnection();

			PreparedStatement ps = connection.prepareStatement("SELECT 1 FROM plugin WHERE plugin_id=?");
			ps.setInt(1, pluginID.getValue());
			ResultSet rs = ps.executeQuery();

			return rs.next();
		} catch (SQLException e) {
			e.printStackTrace();
			return false;
		} finally {
			dataSource.closeConnection(connection);
		}
	}

	@Override
	public boolean pluginExists(String name) {
		// Check plugin cache
		if (pluginCacheContainer.getPlugin(name) != null)
			return true;

		// As above, a name found only in the database is not cached by this check.
		Connection connection = null;
		try {
			connection = dataSource.getConnection();

			PreparedStatement ps = connection.prepareStatement("SELECT 1 FROM plugin WHERE name=?");
			ps.setString(1, name);
			ResultSet rs = ps.executeQuery();

			return rs.next();
		} catch (SQLException e) {
			e.printStackTrace();
			return false;
		} finally {
			dataSource.closeConnection(connection);
		}
	}

	@Override
	public boolean addPlugin(NPlugin plugin) {
		// A plugin that already has an ID counts as stored, so this is treated as a caller error
		// rather than a false return.
		if (plugin.hasPluginID())
			throw new IllegalStateException("Plugin already has PluginID!");

		Connection connection = null;
		try {
			connection = dataSource.getConnection();

			// Naming plugin_id asks the driver to return the generated key; a duplicate name fails
			// the insert through the unique constraint and returns false, with the plugin still
			// lacking an ID.
			PreparedStatement ps = connection.prepareStatement("INSERT INTO plugin (name) VALUES (?)", new String[]{"plugin_id"});
			ps.setString(1, plugin.getName());
			ps.executeUpdate();
			ResultSet rs = ps.getGeneratedKeys();
			if (!rs.next())
				return false;
			// The ID is set before caching because the cache is looked up by ID as well as by
			// name.
			plugin.setPluginID(new PluginID(rs.getInt(1)));
			pluginCacheContainer.addPlugin(plugin);
			return true;
		} catch (SQLException e) {
			e.printStackTrace();
			return false;
		} finally {
			dataSource.closeConnection(connection);
		}
	}

	@Override
	public NPlugin getPlugin(PluginID pluginID) {
		NPlugin plugin = pluginCacheContainer.getPlugin(pluginID);
		if (plugin != null)
			return plugin;

		Connection connection = null;
		try {
			connection = dataSource.getConnection();

			PreparedStatement ps = connection.prepareStatement("SELECT name FROM plugin WHERE plugin_id=?");
			ps.setInt(1, pluginID.getValue());
			ResultSet rs = ps.executeQuery();

			// A missing row and a database error both return null.
			if (!rs.next())
				return null;

			plugin = new NPlugin(pluginID, rs.getString("name"));
			pluginCacheContainer.addPlugin(plugin);
			return plugin;
		} catch (SQLException e) {
			e.printStackTrace();
			return null;
		} finally {
			dataSource.closeConnection(connection);
		}
	}

	@Override
	public NPlugin getPlugin(String name) {
		NPlugin plugin = pluginCacheContainer.getPlugin(name);
		if (plugin != null)
			return plugin;

		Connection connection = null;
		try {
			connection = dataSource.getConnection();

			PreparedStatement ps = connection.prepareStatement("SELECT plugin_id FROM plugin WHERE name=?");
			ps.setString(1, name);
			ResultSet rs = ps.executeQuery();

			if (!rs.next())
				return null;

			// The given name is reused for the new plugin rather than read back from the row.
			plugin = new NPlugin(new PluginID(rs.getInt("plugin_id")), name);
			pluginCacheContainer.addPlugin(plugin);
			return plugin;
		} catch (SQLException e) {
			e.printStackTrace();
			return null;
		} finally {
			dataSource.closeConnection(connection);
		}
	}

	@Override
	public List<NPlugin> getPlugins(int index, int limit) {
		Connection connection = null;
		try {
			connection = dataSource.getConnection();

			// MySQL reads LIMIT offset, count, so index 20 and limit 10 return at most rows 21 to
			// 30.
			PreparedStatement ps = connection.prepareStatement("SELECT plugin_id, name FROM plugin LIMIT ?, ?");
			ps.setInt(1, index);
			ps.setInt(2, limit);
			ResultSet rs = ps.executeQuery();

			List<NPlugin> list = Lists.newArrayList();
			while (rs.next()) {
				PluginID pluginID = new PluginID(rs.getInt("plugin_id"));
				// Cached instances are preferred so callers share one object per plugin; new ones
				// made here are not cached.
				NPlugin plugin = pluginCacheContainer.getPlugin(pluginID);
				if (plugin == null)
					plugin = new NPlugin(pluginID, rs.getString("name"));
				list.add(plugin);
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
	public int getPluginCount() {
		Connection connection = null;
		try {
			connection = dataSource.getConnection();

			PreparedStatement ps = connection.prepareStatement("SELECT COUNT(*) FROM plugin");
			ResultSet rs = ps.executeQuery();

			// -1 signals failure, which keeps it distinct from the 0 of an empty table.
			if (!rs.next())
				return -1;
			// The value is read by the label COUNT(*) because the query gives the column no alias.
			return rs.getInt("COUNT(*)");
		} catch (SQLException e) {
			e.printStackTrace();
			return -1;
		} finally {
			dataSource.closeConnection(connection);
		}
	}

	@Override
	public List<NPlugin> getPlugins() {
		Connection connection = null;
		try {
			connection = dataSource.getConnection();

			PreparedStatement ps = connection.prepareStatement("SELECT plugin_id, name FROM plugin");
			ResultSet rs = ps.executeQuery();

			List<NPlugin> list = Lists.newArrayList();
			// Unlike the paged form this loads every row, but it uses the cache the same way.
			while (rs.next()) {
				PluginID pluginID = new PluginID(rs.getInt("plugin_id"));
				NPlugin plugin = pluginCacheContainer.getPlugin(pluginID);
				if (plugin == null)
					plugin = new NPlugin(pluginID, rs.getString("name"));
				list.add(plugin);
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
