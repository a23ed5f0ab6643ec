/*
 * Records server run periods, each with a start time, a last ping time and an optional stop time,
 * in a MySQL table with generated ids. The constructor creates the table and records schema
 * version 1. addRuntime inserts an unsaved runtime and writes the generated id back onto the
 * object; updateRuntime then rewrites that row by its id. A runtime counts as unfinished while its
 * stop_date is NULL, which is what getUnfinishedRuntimes queries. SQL errors are printed and
 * turned into false or null.
 */
package me.syvoro.networkcore.datasource.mysql;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

import me.syvoro.networkcore.datasource.AServerRuntimeDataSource;
import me.syvoro.networkcore.datasource.ATableVersionDataSource;
import me.syvoro.networkcore.object.ServerID;
import me.syvoro.networkcore.object.ServerRuntime;
import me.syvoro.networkcore.object.ServerRuntimeID;

public class ServerRuntimeDataSource extends AServerRuntimeDataSource {

	/**
	 * Supplies connections and the table-version store for every method.
	 */
	private final MySQLDataSource dataSource;

	public ServerRuntimeDataSource(MySQLDataSource dataSource) {
		this.dataSource = dataSource;

		initializeTable();
		updateTable();
	}

	/**
	 * Creates the table only when absent; server_id cascades from the server table, so runtimes go
	 * away with their server.
	 */
	public boolean initializeTable() {
		Connection con = null;

		try {
			con = dataSource.getConnection();

			con.createStatement().executeUpdate("CREATE TABLE IF NOT EXISTS server_runtime ("
					+ "runtime_id INT NOT NULL AUTO_INCREMENT,"
					+ "server_id INT NOT NULL,"
					+ "start_date DATETIME NOT NULL,"
					+ "last_ping_date DATETIME NOT NULL,"
					+ "stop_date DATETIME,"
					+ "PRIMARY KEY (runtime_id),"
					+ "CONSTRAINT fk_server_runtime_server FOREIGN KEY (server_id) REFERENCES server(server_id) ON UPDATE CASCADE ON DELETE CASCADE"
					+ ") ENGINE=InnoDB DEFAULT CHARSET=UTF8");

			return true;
		} catch (SQLException e) {
			e.printStackTrace();
			return false;
		} finally {
			dataSource.closeConnection(con);
		}
	}

	/**
	 * Writes version 1 when no record exists and then reads it back; if that write failed,
	 * getVersion returns -1 and the check below yields false.
	 */
	public boolean updateTable() {
		Connection con = null;

		try {
			con = dataSource.getConnection();

			ATableVersionDataSource tableVersionDS = dataSource.getTableVersionDataSource();

			if (!tableVersionDS.hasVersion("server_runtime")) {
				tableVersionDS.setVersion("server_runtime", 1);
			}

			int version = tableVersionDS.getVersion("server_runtime");

			// Only version 1 is accepted.
			if (version != 1) {
				return false;
			}

			return true;
		} catch (SQLException e) {
			e.printStackTrace();
			return false;
		} finally {
			dataSource.closeConnection(con);
		}
	}

	/**
	 * Only for runtimes not yet saved; one that already has an id has to be written with
	 * updateRuntime.
	 */
	@Override
	public boolean addRuntime(ServerRuntime runtime) {
		if (runtime.hasRuntimeID()) {
			throw new IllegalStateException("runtime already has runtimeID!");
		}

		Connection con = null;

		try {
			con = dataSource.getConnection();

			// Naming runtime_id asks the driver to return the generated key of the new row.
			PreparedStatement ps = con.prepareStatement("INSERT INTO server_runtime (server_id, start_date, last_ping_date, stop_date) VALUES (?, ?, ?, ?)",
					new String[] { "runtime_id" });
			ps.setInt(1, runtime.getServerID().getValue());
			// Dates become Timestamps through their millisecond value, so the time of day is kept.
			ps.setTimestamp(2, new Timestamp(runtime.getStartDate().getTime()));
			ps.setTimestamp(3, new Timestamp(runtime.getLastPingDate().getTime()));
			// A missing stop date is stored as SQL NULL, which marks the runtime as unfinished.
			ps.setTimestamp(4, runtime.hasStopDate() ? new Timestamp(runtime.getStopDate().getTime()) : null);
			ps.executeUpdate();

			ResultSet rs = ps.getGeneratedKeys();

			// Without a generated key the runtime gets no id and the call reports false.
			if (!rs.next()) {
				return false;
			}

			// Sets the id on the caller's object, so later updates can address this row.
			runtime.setRuntimeID(new ServerRuntimeID(rs.getInt(1)));

			return true;
		} catch (SQLException e) {
			e.printStackTrace();
			return false;
		} finally {
			dataSource.closeConnection(con);
		}
	}

	/**
	 * Needs a runtime that already has an id; every column is rewritten, and the result is true
	 * even when no row has that id.
	 */
	@Override
	public boolean updateRuntime(ServerRuntime runtime) {
		Connection con = null;

		try {
			con = dataSource.getConnection();
			PreparedStatement ps = con.prepareStatement("UPDATE server_runtime SET server_id = ?, start_date = ?, last_ping_date = ?, stop_date = ? WHERE runtime_id = ?");
			ps.setInt(1, runtime.getServerID().getValue());
			ps.setTimestamp(2, new Timestamp(runtime.getStartDate().getTime()));
			ps.setTimestamp(3, new Timestamp(runtime.getLastPingDate().getTime()));
			ps.setTimestamp(4, runtime.hasStopDate() ? new Timestamp(runtime.getStopDate().getTime()) : null);
			ps.setInt(5, runtime.getRuntimeID().getValue());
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
	 * Returns null both for an unknown id and for an SQL error.
	 */
	@Override
	public ServerRuntime getRuntime(ServerRuntimeID runtimeID) {
		Connection con = null;

		try {
			con = dataSource.getConnection();
			PreparedStatement ps = con.prepareStatement("SELECT server_id, start_date, last_ping_date, stop_date FROM server_runtime WHERE runtime_id = ?");
			ps.setInt(1, runtimeID.getValue());

			ResultSet rs = ps.executeQuery();

			if (!rs.next()) {
				return null;
			}

			// stop_date is NULL while the runtime has not finished
			Timestamp stopTimestamp = rs.getTimestamp("stop_date");
			// The imported Date is java.sql.Date, a subclass of java.util.Date, built here from
			// the timestamp's milliseconds.
			Date stopDate = stopTimestamp != null ? new Date(stopTimestamp.getTime()) : null;

			return new ServerRuntime(runtimeID, new ServerID(rs.getInt("server_id")), new Date(rs.getTimestamp("start_date").getTime()), new Date(rs.getTimestamp("last_ping_date").getTime()),
					stopDate);
		} catch (SQLException e) {
			e.printStackTrace();
			return null;
		} finally {
			dataSource.closeConnection(con);
		}
	}

	/**
	 * Selects no stop date, since the filter requires it to be NULL, and passes null for it; the
	 * given serverID is reused for every row, and no match gives an empty list while an error
	 * gives null.
	 */
	@Override
	public List<ServerRuntime> getUnfinishedRuntimes(ServerID serverID) {
		Connection con = null;

		try {
			con = dataSource.getConnection();
			PreparedStatement ps = con.prepareStatement("SELECT runtime_id, start_date, last_ping_date FROM server_runtime WHERE server_id = ? AND stop_date IS NULL");
			ps.setInt(1, serverID.getValue());

			ResultSet rs = ps.executeQuery();

			List<ServerRuntime> list = new ArrayList<>();

			while (rs.next()) {
				list.add(new ServerRuntime(new ServerRuntimeID(rs.getInt("runtime_id")), serverID, new Date(rs.getTimestamp("start_date").getTime()), new Date(rs.getTimestamp("last_ping_date")
						.getTime()), null));
			}

			return list;
		} catch (SQLException e) {
			e.printStackTrace();
			return null;
		} finally {
			dataSource.closeConnection(con);
		}
	}
}
