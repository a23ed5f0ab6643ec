/*
 * Persists world positions in a MySQL location table, each row tying x, y, z, pitch and yaw to a
 * world id. Construction creates the table and then versions it through the shared table-version
 * source, in that order. Reads go through the inherited locationCacheContainer and fill it on a
 * miss. Inserts write the generated id onto the object, deletes drop the cache entry before
 * removing the row, and updates write the row only.
 */
package me.syvoro.networkcore.datasource.mysql;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import me.syvoro.networkcore.datasource.ALocationDataSource;
import me.syvoro.networkcore.datasource.ATableVersionDataSource;
import me.syvoro.networkcore.object.LocationID;
import me.syvoro.networkcore.object.NLocation;
import me.syvoro.networkcore.object.WorldID;

public class LocationDataSource extends ALocationDataSource {
    /**
     * Supplies connections and the table-version source; each method hands its connection back
     * through closeConnection in finally.
     */
    private final MySQLDataSource dataSource;

    public LocationDataSource(MySQLDataSource dataSource) {
        this.dataSource = dataSource;
        // Creation runs before versioning because the version step alters the table. With foreign
        // keys checked, MySQL accepts the fk_location_world_id constraint only if the world table
        // already exists.
        initializeTable();
        updateTable();
    }

    /**
     * Coordinates are DOUBLE and pitch and yaw FLOAT, matching the setDouble and setFloat calls
     * below. ON DELETE RESTRICT blocks deleting a world that still has locations, and ON UPDATE
     * CASCADE carries a changed world_id into these rows.
     */
    public boolean initializeTable() {
        Connection connection = null;
        try {
            connection = dataSource.getConnection();

            // Execute query
            connection.createStatement().executeUpdate(
                    "CREATE TABLE IF NOT EXISTS location (" +
                            "location_id INT NOT NULL AUTO_INCREMENT," +
                            "world_id INT NOT NULL," +
                            "x DOUBLE PRECISION NOT NULL," +
                            "y DOUBLE PRECISION NOT NULL," +
                            "z DOUBLE PRECISION NOT NULL," +
                            "pitch FLOAT NOT NULL," +
                            "yaw FLOAT NOT NULL," +
                            "CONSTRAINT pk_location PRIMARY KEY (location_id)," +
                            "CONSTRAINT fk_location_world_id FOREIGN KEY (world_id) REFERENCES world(world_id) ON UPDATE CASCADE ON DELETE RESTRICT" +
                            ") ENGINE=INNODB DEFAULT CHARSET=UTF8");

            // Return result
            return true;
        } catch (SQLException e) {
            e.printStackTrace();
            return false;
        } finally {
            dataSource.closeConnection(connection);
        }
    }

    /**
     * Same migration as the language table, under the key "location". An unversioned table is
     * stamped 2, and version 1 is converted to utf8 and stamped 2. Any result not ending at 2
     * returns false.
     */
    public boolean updateTable() {
        Connection connection = null;
        try {
            connection = dataSource.getConnection();

            // Get TableVersionDataSource
            ATableVersionDataSource tableVersionDS = dataSource.getTableVersionDataSource();

            // Try to find version
            if (!tableVersionDS.hasVersion("location")) {
                // No record means the table is taken as current and stamped without the
                // conversion.
                if (tableVersionDS.setVersion("location", 2)) {
                    return true;
                }

                return false;
            }

            // Get the current version
            int version = tableVersionDS.getVersion("location");

            // Initial version
            if (version == 1) {
                // Execute query
                connection.createStatement().executeUpdate(
                        "ALTER TABLE location CONVERT TO CHARACTER SET utf8");
                version = 2;

                // If stamping fails after the ALTER ran, the record stays at 1 and the next start
                // repeats the conversion.
                if (!tableVersionDS.setVersion("location", version)) {
                    return false;
                }
            }

            // Update failed
            if (version != 2) {
                return false;
            }

            // Update succeeded
            return true;
        } catch (SQLException e) {
            e.printStackTrace();
            return false;
        } finally {
            dataSource.closeConnection(connection);
        }
    }

    @Override
    public boolean addLocation(NLocation location) {
        // An object that already has an id throws IllegalStateException rather than being inserted
        // twice.
        if (location.hasLocationID()) {
            throw new IllegalStateException("locationID already initialized!");
        }

        Connection connection = null;
        try {
            connection = dataSource.getConnection();

            // Initialize statement
            PreparedStatement ps = connection.prepareStatement(
                    "INSERT INTO location (world_id, x, y, z, pitch, yaw) VALUES (?, ?, ?, ?, ?, ?)",
                    new String[]{"location_id"});
            // The world id must already exist in world, or the foreign key rejects the insert and
            // the method returns false.
            ps.setInt(1, location.getWorldID().getValue());
            ps.setDouble(2, location.getX());
            ps.setDouble(3, location.getY());
            ps.setDouble(4, location.getZ());
            ps.setFloat(5, location.getPitch());
            ps.setFloat(6, location.getYaw());

            // Execute query
            ps.executeUpdate();

            // Set generated keys into result set
            ResultSet rs = ps.getGeneratedKeys();
            // Without a generated key the insert may have gone through, but the object stays
            // without an id.
            if (!rs.next()) {
                return false;
            }

            // The new id is written onto the caller's object. It is not cached here, so the first
            // getLocation for this id still queries the table.
            location.setLocationID(new LocationID(rs.getInt(1)));
        } catch (SQLException e) {
            e.printStackTrace();
            return false;
        } finally {
            dataSource.closeConnection(connection);
        }

        return true;
    }

    @Override
    public NLocation getLocation(LocationID locationID) {
        // Cache first; on a miss the row is read and then cached.
        NLocation location = locationCacheContainer.getLocation(locationID);
        if (location != null) {
            return location;
        }

        Connection connection = null;
        try {
            connection = dataSource.getConnection();

            // Initialize statement
            PreparedStatement ps = connection.prepareStatement("SELECT world_id, x, y, z, pitch, yaw FROM location WHERE location_id=?");
            ps.setInt(1, locationID.getValue());

            // Execute query
            ResultSet rs = ps.executeQuery();

            // Location found?
            if (!rs.next()) {
                // A missing row returns null and nothing is cached.
                return null;
            }

            // Initialize location
            location = new NLocation(
                    locationID,
                    new WorldID(rs.getInt("world_id")),
                    rs.getDouble("x"),
                    rs.getDouble("y"),
                    rs.getDouble("z"),
                    rs.getFloat("pitch"),
                    rs.getFloat("yaw")
            );
            // Cached so later lookups of this id can skip the query.
            locationCacheContainer.addLocation(location);
        } catch (SQLException e) {
            e.printStackTrace();
            return null;
        } finally {
            dataSource.closeConnection(connection);
        }

        return location;
    }

    @Override
    public boolean deleteLocation(LocationID locationID) {
        // The cache entry is removed first, so even when the DELETE fails the next getLocation
        // rereads the row from the table.
        locationCacheContainer.removeLocation(locationID);

        Connection connection = null;
        try {
            connection = dataSource.getConnection();

            // Initialize statement
            PreparedStatement ps = connection.prepareStatement("DELETE FROM location WHERE location_id=?");
            ps.setInt(1, locationID.getValue());

            // Execute query
            ps.executeUpdate();
            // True means the statement ran; an id with no row deletes nothing and still returns
            // true.
            return true;
        } catch (SQLException e) {
            e.printStackTrace();
            return false;
        } finally {
            dataSource.closeConnection(connection);
        }
    }

    @Override
    public boolean updateLocation(NLocation location) {
        Connection connection = null;
        try {
            connection = dataSource.getConnection();

            // Initialize statement
            PreparedStatement ps = connection.prepareStatement(
                    "UPDATE location SET world_id=?, x=?, y=?, z=?, pitch=?, yaw=? WHERE location_id=?");
            ps.setInt(1, location.getWorldID().getValue());
            ps.setDouble(2, location.getX());
            ps.setDouble(3, location.getY());
            ps.setDouble(4, location.getZ());
            ps.setFloat(5, location.getPitch());
            ps.setFloat(6, location.getYaw());
            // The id is bound last because WHERE location_id=? holds the seventh placeholder.
            ps.setInt(7, location.getLocationID().getValue());

            // Execute query
            ps.executeUpdate();
            // As with delete, true is returned whatever the affected row count.
            return true;
        } catch (SQLException e) {
            e.printStackTrace();
            return false;
        } finally {
            dataSource.closeConnection(connection);
        }
    }
}
