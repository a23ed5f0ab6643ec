/*
 * Maps servers, each an auto-numbered ID, a unique name and a numeric type, to a MySQL table and
 * keeps their metadata in step through the server meta data source. getServer checks the inherited
 * server cache, then loads the row, attaches metadata and caches the result. addServer inserts the
 * row, takes the generated ID, stores each metadata entry under it and only then caches the
 * server. Paged listings and counts always query; updateServer writes the name back and
 * refreshServer reads it into an existing object.
 */
package me.syvoro.networkcore.datasource.mysql;

import com.google.common.collect.Lists;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;
import java.util.Map;

import me.syvoro.networkcore.datasource.AServerDataSource;
import me.syvoro.networkcore.datasource.ATableVersionDataSource;
import me.syvoro.networkcore.object.Server;
import me.syvoro.networkcore.object.ServerID;
import me.syvoro.networkcore.object.ServerMeta;
import me.syvoro.networkcore.object.ServerType;

public class ServerDataSource extends AServerDataSource {

	/**
	 * Shared MySQLDataSource that supplies connections, table versions and the server meta data
	 * source.
	 */
	private MySQLDataSource dataSource;

	public ServerDataSource(MySQLDataSource dataSource) {
		this.dataSource = dataSource;
		initializeTable();
		updateTable();
	}

	/**
	 * Unlike the other setup methods this reports nothing to its caller; an SQL error is only
	 * printed.
	 */
	public void initializeTable() {
		Connection connection = null;
		try {
			connection = dataSource.getConnection();

			// type holds ServerType.getValue(), which fromValue turns back into a ServerType when
			// the row is read.
			connection.createStatement().executeUpdate(
					"CREATE TABLE IF NOT EXISTS server ("
							+ "server_id int NOT NULL AUTO_INCREMENT,"
							+ "name varchar(255) NOT NULL,"
							+ "type tinyint NOT NULL,"
							+ "CONSTRAINT pk_server PRIMARY KEY (server_id),"
							+ "CONSTRAINT uq_server_name UNIQUE (name)"
							+ ") ENGINE=InnoDB DEFAULT CHARSET=UTF8");
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			dataSource.closeConnection(connection);
		}
	}

	public boolean updateTable() {
		Connection connection = null;
		try {
			connection = dataSource.getConnection();

			ATableVersionDataSource tableVersionDS = dataSource.getTableVersionDataSource();

			// A table without a version row was just created at the current layout, so 2 is
			// recorded with no ALTER.
			if (!tableVersionDS.hasVersion("server")) {
				if (!tableVersionDS.setVersion("server", 2))
					return false;
				return true;
			}

			int version = tableVersionDS.getVersion("server");
			// Version 1 is converted to utf8 and becomes 2; a stored 3, for example, skips this
			// block and fails the check below.
			if (version == 1) {
				connection.createStatement().executeUpdate("ALTER TABLE server CONVERT TO CHARACTER SET utf8");
				version = 2;
				if (!tableVersionDS.setVersion("server", version))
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
	public boolean serverExists(ServerID serverID) {
		// Check server cache
		Server server = serverCacheContainer.getServer(serverID);
		if (server != null)
			return true;

		// Only reached on a cache miss; a row found here is not cached.
		Connection connection = null;
		try {
			connection = dataSource.getConnection();

			PreparedStatement ps = connection.prepareStatement("SELECT 1 FROM server WHERE server_id=?");
			ps.setInt(1, serverID.getValue());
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
	public boolean serverExists(String name) {
		// Check server cache
		Server server = serverCacheContainer.getServer(name);
		if (server != null)
			return true;

		// Same check by name; the unique name constraint lets at most one row match.
		Connection connection = null;
		try {
			connection = dataSource.getConnection();

			PreparedStatement ps = connection.prepareStatement("SELECT 1 FROM server WHERE name=?");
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
	public boolean addServer(Server server) {
		// An existing ID means the server is already stored, so adding it again is treated as a
		// caller error.
		if (server.hasServerID())
			throw new IllegalStateException("Server already has ServerID!");

		Connection connection = null;
		try {
			connection = dataSource.getConnection();

			// A duplicate name violates the unique constraint and returns false before any ID is
			// set.
			PreparedStatement ps = connection.prepareStatement("INSERT INTO server (name, type) VALUES (?, ?)", new String[]{"server_id"});
			ps.setString(1, server.getName());
			ps.setInt(2, server.getType().getValue());
			ps.executeUpdate();
			ResultSet rs = ps.getGeneratedKeys();
			if (!rs.next())
				return false;
			// The ID must be set first because each metadata row below is keyed by it.
			server.setServerID(new ServerID(rs.getInt(1)));

			// Save metadata
			for (Map.Entry<ServerMeta, String> entry : server.getServerMeta().entrySet()) {
				// The first failed metadata insert returns false; the server row and its ID
				// remain, but the server is not cached.
				if (!dataSource.getServerMetaDataSource().addServerMeta(server.getServerID(), entry.getKey(), entry.getValue()))
					return false;
			}

			serverCacheContainer.addServer(server);
			return true;
		} catch (SQLException e) {
			e.printStackTrace();
			return false;
		} finally {
			dataSource.closeConnection(connection);
		}
	}

	@Override
	public Server getServer(ServerID serverID) {
		// Check server cache
		Server server = serverCacheContainer.getServer(serverID);
		if (server != null)
			return server;

		Connection connection = null;
		try {
			connection = dataSource.getConnection();

			PreparedStatement ps = connection.prepareStatement("SELECT name, type FROM server WHERE server_id=?");
			ps.setInt(1, serverID.getValue());
			ResultSet rs = ps.executeQuery();

			if (!rs.next())
				return null;

			// Loaded servers get their metadata from the meta data source before caching, so
			// cached instances carry it.
			String name = rs.getString("name");
			ServerType type = ServerType.fromValue(rs.getInt("type"));

			// Create server (without ServerMeta)
			server = new Server(serverID, name, type);
			// Load ServerMeta
			server.setMeta(dataSource.getServerMetaDataSource().getServerMeta(server.getServerID()));
			// Add to server cache
			serverCacheContainer.addServer(server);

			return server;
		} catch (SQLException e) {
			e.printStackTrace();
			return null;
		} finally {
			dataSource.closeConnection(connection);
		}
	}

	@Override
	public Server getServer(String name) {
		// Check server cache
		Server server = serverCacheContainer.getServer(name);
		if (server != null)
			return server;

		Connection connection = null;
		try {
			connection = dataSource.getConnection();

			PreparedStatement ps = connection.prepareStatement("SELECT server_id, type FROM server WHERE name=?");
			ps.setString(1, name);
			ResultSet rs = ps.executeQuery();

			if (!rs.next())
				return null;

			// The given name is reused, while ID and type come from the row.
			ServerID serverID = new ServerID(rs.getInt("server_id"));
			ServerType type = ServerType.fromValue(rs.getInt("type"));

			// Create server (without ServerMeta)
			server = new Server(serverID, name, type);
			// Load ServerMeta
			server.setMeta(dataSource.getServerMetaDataSource().getServerMeta(server.getServerID()));
			// Add to server cache
			serverCacheContainer.addServer(server);

			return server;
		} catch (SQLException e) {
			e.printStackTrace();
			return null;
		} finally {
			dataSource.closeConnection(connection);
		}
	}

	@Override
	public boolean updateServer(Server server) {
		Connection connection = null;
		try {
			connection = dataSource.getConnection();

			// Only the name is written; type and metadata stay as stored, and the server must
			// already have an ID.
			PreparedStatement ps = connection.prepareStatement("UPDATE server SET name=? WHERE server_id=?");
			ps.setString(1, server.getName());
			ps.setInt(2, server.getServerID().getValue());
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
	public boolean refreshServer(Server server) {
		Connection connection = null;
		try {
			connection = dataSource.getConnection();

			PreparedStatement ps = connection.prepareStatement("SELECT name FROM server WHERE server_id=?");
			ps.setInt(1, server.getServerID().getValue());
			ResultSet rs = ps.executeQuery();

			// When no row matches, the object is left unchanged and true is still returned; false
			// comes only from an SQL error.
			if (rs.next())
				server.setName(rs.getString("name"));

			return true;
		} catch (SQLException e) {
			e.printStackTrace();
			return false;
		} finally {
			dataSource.closeConnection(connection);
		}
	}

	@Override
	public List<Server> getServers(int index, int limit) {
		Connection connection = null;
		try {
			connection = dataSource.getConnection();

			// index is the row offset and limit the row count, so index 0 and limit 25 give the
			// first 25 rows.
			PreparedStatement ps = connection.prepareStatement("SELECT server_id, name, type FROM server LIMIT ?, ?");
			ps.setInt(1, index);
			ps.setInt(2, limit);
			ResultSet rs = ps.executeQuery();

			List<Server> list = Lists.newArrayList();
			while (rs.next()) {
				ServerID serverID = new ServerID(rs.getInt("server_id"));
				Server server = serverCacheContainer.getServer(serverID);
				// A cached server is used as is; otherwise a new Server is built from the row,
				// without loading metadata and without caching it.
				if (server != null) {
					list.add(server);
					continue;
				}
				list.add(new Server(serverID, rs.getString("name"), ServerType.fromValue(rs.getInt("type"))));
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
	public int getServerCount() {
		Connection connection = null;
		try {
			connection = dataSource.getConnection();

			PreparedStatement ps = connection.prepareStatement("SELECT COUNT(*) FROM server");
			ResultSet rs = ps.executeQuery();

			// -1 stands for failure, which leaves 0 for an empty table.
			if (!rs.next())
				return -1;
			return rs.getInt("COUNT(*)");
		} catch (SQLException e) {
			e.printStackTrace();
			return -1;
		} finally {
			dataSource.closeConnection(connection);
		}
	}

}
