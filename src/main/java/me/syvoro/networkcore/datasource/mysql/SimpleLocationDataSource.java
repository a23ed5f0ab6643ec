/*
 * Maps integer x, y, z triples to stable numeric ids held in MySQL, using a get-or-create lookup
 * placed in front of the inherited locationCacheContainer. The constructor creates the table and
 * then brings its recorded version to 2, the same way as the other data sources. Lookups try the
 * cache first, then the database, and store every result they find or create in the cache. Errors
 * are printed and give null.
 */
package me.syvoro.networkcore.datasource.mysql;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import me.syvoro.networkcore.datasource.ASimpleLocationDataSource;
import me.syvoro.networkcore.datasource.ATableVersionDataSource;
import me.syvoro.networkcore.object.SimpleLocation;
import me.syvoro.networkcore.object.SimpleLocationID;

public class SimpleLocationDataSource extends ASimpleLocationDataSource {

	private final MySQLDataSource dataSource;

	public SimpleLocationDataSource(MySQLDataSource dataSource) {
		this.dataSource = dataSource;

		initializeTable();
		updateTable();
	}

	/**
	 * The unique constraint on (x, y, z) lets one coordinate triple have at most one id.
	 */
	public boolean initializeTable() {
		Connection con = null;

		try {
			con = dataSource.getConnection();

			con.createStatement().executeUpdate("CREATE TABLE IF NOT EXISTS simple_location ("
					+ "location_id INT NOT NULL AUTO_INCREMENT,"
					+ "x INT NOT NULL,"
					+ "y INT NOT NULL,"
					+ "z INT NOT NULL,"
					+ "CONSTRAINT pk_simple_location PRIMARY KEY (location_id),"
					+ "CONSTRAINT uq_simple_location_x_y_z UNIQUE (x, y, z)"
					+ ") ENGINE=INNODB DEFAULT CHARSET=UTF8");

			return true;
		} catch (SQLException e) {
			e.printStackTrace();
			return false;
		} finally {
			dataSource.closeConnection(con);
		}
	}

	/**
	 * No record leads to version 2 being written as is; version 1 is converted to utf8 and then
	 * set to 2; any other version returns false.
	 */
	public boolean updateTable() {
		Connection connection = null;

		try {
			connection = dataSource.getConnection();

			ATableVersionDataSource tableVersionDS = dataSource.getTableVersionDataSource();

			if (!tableVersionDS.hasVersion("simple_location")) {
				if (!tableVersionDS.setVersion("simple_location", 2)) {
					return false;
				}

				return true;
			}

			int version = tableVersionDS.getVersion("simple_location");

			if (version == 1) {
				connection.createStatement().executeUpdate("ALTER TABLE simple_location CONVERT TO CHARACTER SET utf8");

				version = 2;

				if (!tableVersionDS.setVersion("simple_location", version)) {
					return false;
				}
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

	/**
	 * Get-or-create: for example, a first call for (1, 64, -3) with no row inserts one and returns
	 * its new id, and a repeat call is answered from the cache.
	 */
	@Override
	public SimpleLocation getLocation(int x, int y, int z) {
		SimpleLocation simpleLocation = locationCacheContainer.getLocation(x, y, z);

		if (simpleLocation != null) {
			return simpleLocation;
		}

		Connection con = null;

		try {
			con = dataSource.getConnection();
			PreparedStatement ps = con.prepareStatement("SELECT location_id FROM simple_location WHERE x=? AND y=? AND z=?");
			ps.setInt(1, x);
			ps.setInt(2, y);
			ps.setInt(3, z);
			ResultSet rs = ps.executeQuery();

			if (rs.next()) {
				simpleLocation = new SimpleLocation(new SimpleLocationID(rs.getInt("location_id")), x, y, z);
				// Caches rows found in the database so later calls skip the query.
				locationCacheContainer.addLocation(simpleLocation);
				return simpleLocation;
			}

			// Only reached when the select found nothing; if another connection inserts the same
			// triple in between, the unique constraint rejects this insert and the method returns
			// null.
			ps = con.prepareStatement("INSERT INTO simple_location (x, y, z) VALUES (?, ?, ?)",
					new String[] { "location_id" });
			ps.setInt(1, x);
			ps.setInt(2, y);
			ps.setInt(3, z);
			ps.executeUpdate();

			rs = ps.getGeneratedKeys();

			// Without a generated key nothing is cached and null is returned.
			if (!rs.next()) {
				return null;
			}

			simpleLocation = new SimpleLocation(new SimpleLocationID(rs.getInt(1)), x, y, z);
			locationCacheContainer.addLocation(simpleLocation);
			return simpleLocation;
		} catch (SQLException e) {
			e.printStackTrace();
			return null;
		} finally {
			dataSource.closeConnection(con);
		}
	}

	/**
	 * Looks up by id only and never inserts; an unknown id or an SQL error gives null.
	 */
	@Override
	public SimpleLocation getLocation(SimpleLocationID simpleLocationID) {
		SimpleLocation simpleLocation = locationCacheContainer.getLocation(simpleLocationID);

		if (simpleLocation != null) {
			return simpleLocation;
		}

		Connection con = null;

		try {
			con = dataSource.getConnection();
			PreparedStatement ps = con.prepareStatement("SELECT x, y, z FROM simple_location WHERE location_id=?");
			ps.setInt(1, simpleLocationID.getValue());
			ResultSet rs = ps.executeQuery();

			if (!rs.next()) {
				return null;
			}

			simpleLocation = new SimpleLocation(simpleLocationID, rs.getInt("x"), rs.getInt("y"), rs.getInt("z"));
			locationCacheContainer.addLocation(simpleLocation);
			return simpleLocation;
		} catch (SQLException e) {
			e.printStackTrace();
			return null;
		} finally {
			dataSource.closeConnection(con);
		}
	}
}
