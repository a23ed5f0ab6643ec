/*
 * Stores per-server text values in a MySQL table, keyed by server id and a numeric meta code,
 * using connections from a MySQLDataSource. The constructor creates the table and then brings its
 * recorded schema version to 2 through the shared table-version store. Each access method opens
 * its own connection, runs one statement and hands the connection back in its finally block. SQL
 * errors are printed and reported as false or null instead of being thrown. A cascading foreign
 * key to the server table makes meta rows follow changes to, and deletion of, their server id.
 */
package me.syvoro.networkcore.datasource.mysql;

import com.google.common.collect.Maps;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Map;

import me.syvoro.networkcore.datasource.AServerMetaDataSource;
import me.syvoro.networkcore.datasource.ATableVersionDataSource;
import me.syvoro.networkcore.object.ServerID;
import me.syvoro.networkcore.object.ServerMeta;

public class ServerMetaDataSource extends AServerMetaDataSource {

	/**
	 * Supplies connections and the shared table-version store to every method.
	 */
	private MySQLDataSource dataSource;

	public ServerMetaDataSource(MySQLDataSource dataSource) {
		this.dataSource = dataSource;

		// Creation runs first so that updateTable works on a table that already exists.
		initializeTable();
		updateTable();
	}

	/**
	 * CREATE TABLE IF NOT EXISTS leaves an existing table as it is, so schema changes have to go
	 * through updateTable; the primary key on (server_id, meta) allows one value per meta code per
	 * server.
	 */
	public void initializeTable() {
		Connection con = null;

		try {
			con = dataSource.getConnection();

			con.createStatement().executeUpdate("CREATE TABLE IF NOT EXISTS server_meta ("
					+ "server_id int NOT NULL,"
					+ "meta tinyint NOT NULL,"
					+ "value varchar(255),"
					+ "CONSTRAINT pk_server_meta PRIMARY KEY (server_id, meta),"
					+ "CONSTRAINT fk_server_meta_server_id FOREIGN KEY (server_id) REFERENCES server(server_id) ON UPDATE CASCADE ON DELETE CASCADE"
					+ ") ENGINE=InnoDB DEFAULT CHARSET=UTF8");
		} catch (SQLException e) {
			// A failure here is only printed, and the constructor still goes on to updateTable.
			e.printStackTrace();
		} finally {
			dataSource.closeConnection(con);
		}
	}

	/**
	 * Returns true only when the recorded version ends at 2; a missing record, or an upgrade from
	 * version 1, leads there.
	 */
	public boolean updateTable() {
		Connection connection = null;

		try {
			connection = dataSource.getConnection();

			ATableVersionDataSource tableVersionDS = dataSource.getTableVersionDataSource();

			// With no version recorded, the table is taken to match version 2 as created and is
			// marked as such without any ALTER.
			if (!tableVersionDS.hasVersion("server_meta")) {
				if (!tableVersionDS.setVersion("server_meta", 2)) {
					return false;
				}

				return true;
			}

			int version = tableVersionDS.getVersion("server_meta");

			//Load missing pieces for version 2
			if (version == 1) {
				// Version 1 tables are converted to utf8 before version 2 is recorded, so a failed
				// ALTER leaves the record at 1 to be retried.
				connection.createStatement().executeUpdate("ALTER TABLE server_meta CONVERT TO CHARACTER SET utf8");

				version = 2;

				if (!tableVersionDS.setVersion("server_meta", version)) {
					return false;
				}
			}

			// Any other version, for example 3, is rejected without changes.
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

	/**
	 * Returns an empty map for a server with no rows but null on an SQL error, so callers must
	 * tell the two apart; each row becomes one entry keyed by ServerMeta.fromValue of its stored
	 * code.
	 */
	@Override
	public Map<ServerMeta, String> getServerMeta(ServerID serverID) {
		Connection con = null;

		try {
			con = dataSource.getConnection();
			PreparedStatement ps = con.prepareStatement("SELECT meta, value FROM server_meta WHERE server_id=?");
			ps.setInt(1, serverID.getValue());
			ResultSet rs = ps.executeQuery();

			Map<ServerMeta, String> map = Maps.newHashMap();

			while (rs.next()) {
				map.put(ServerMeta.fromValue(rs.getInt("meta")), rs.getString("value"));
			}

			return map;
		} catch (SQLException e) {
			e.printStackTrace();
			return null;
		} finally {
			dataSource.closeConnection(con);
		}
	}

	/**
	 * A plain insert whose values follow the column order server_id, meta, value; a second add for
	 * the same server and meta breaks the primary key, and the caught error gives false.
	 */
	@Override
	public boolean addServerMeta(ServerID serverID, ServerMeta meta, String value) {
		Connection con = null;

		try {
			con = dataSource.getConnection();
			PreparedStatement ps = con.prepareStatement("INSERT INTO server_meta VALUES (?, ?, ?)");
			ps.setInt(1, serverID.getValue());
			ps.setInt(2, meta.getValue());
			ps.setString(3, value);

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
	 * Returns true even when no row matched, because the affected row count is not checked.
	 */
	@Override
	public boolean removeServerMeta(ServerID serverID, ServerMeta meta) {
		Connection con = null;

		try {
			con = dataSource.getConnection();
			PreparedStatement ps = con.prepareStatement("DELETE FROM server_meta WHERE server_id=? AND meta=?");
			ps.setInt(1, serverID.getValue());
			ps.setInt(2, meta.getValue());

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
	 * Only changes an existing row; when none exists nothing is created and the result is still
	 * true.
	 */
	@Override
	public boolean updateServerMeta(ServerID serverID, ServerMeta meta, String value) {
		Connection con = null;

		try {
			con = dataSource.getConnection();
			PreparedStatement ps = con.prepareStatement("UPDATE server_meta SET value=? WHERE server_id=? AND meta=?");
			ps.setString(1, value);
			ps.setInt(2, serverID.getValue());
			ps.setInt(3, meta.getValue());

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
	 * Upsert: inserts the pair when it is absent and otherwise overwrites its value, which is why
	 * the value is bound twice, at positions 3 and 4.
	 */
	@Override
	public boolean setServerMeta(ServerID serverID, ServerMeta meta, String value) {
		Connection con = null;

		try {
			con = dataSource.getConnection();
			PreparedStatement ps = con.prepareStatement("INSERT INTO server_meta VALUES (?, ?, ?) ON DUPLICATE KEY UPDATE value=?");
			ps.setInt(1, serverID.getValue());
			ps.setInt(2, meta.getValue());
			ps.setString(3, value);
			ps.setString(4, value);

			ps.executeUpdate();

			return true;
		} catch (SQLException e) {
			e.printStackTrace();
			return false;
		} finally {
			dataSource.closeConnection(con);
		}
	}
}
