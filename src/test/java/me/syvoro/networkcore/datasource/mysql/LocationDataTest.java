/*
 * Tests the MySQL location and simple-location data sources. It writes rows through the shared
 * data source, then reads them back through new data source objects with empty caches. It also
 * checks the raw columns with TestDatabase.queryFirst, which uses a connection of its own. Cached
 * reads are checked by object identity, and reads from the table by comparing values.
 */
package me.syvoro.networkcore.datasource.mysql;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Random;

import me.syvoro.networkcore.TestDatabase;
import me.syvoro.networkcore.datasource.ALocationDataSource;
import me.syvoro.networkcore.datasource.ASimpleLocationDataSource;
import me.syvoro.networkcore.object.LocationID;
import me.syvoro.networkcore.object.NLocation;
import me.syvoro.networkcore.object.NWorld;
import me.syvoro.networkcore.object.Server;
import me.syvoro.networkcore.object.ServerType;
import me.syvoro.networkcore.object.SimpleLocation;
import me.syvoro.networkcore.object.SimpleLocationID;

import org.junit.BeforeClass;
import org.junit.Test;

public class LocationDataTest {

    /**
     * Opened once for both tests and set on NetworkCoreAPI by TestDatabase.open.
     */
    private static MySQLDataSource dataSource;

    @BeforeClass
    public static void open() {
        dataSource = TestDatabase.open();
    }

    /**
     * A location is added with each value in its own column, read back column by column by a data
     * source with an empty cache, served from the cache afterwards, updated (world included) and
     * deleted from both the table and the cache.
     */
    @Test
    public void locationIsAddedReadUpdatedAndDeleted() throws Exception {
        // A unique server gives the worlds a server ID. Two worlds let the update move the
        // location from one to the other.
        Server server = new Server(null, TestDatabase.unique("loc"), ServerType.SPIGOT);
        assertTrue(dataSource.getServerDataSource().addServer(server));
        NWorld world = new NWorld(null, server.getServerID(), "world");
        NWorld nether = new NWorld(null, server.getServerID(), "nether");
        assertTrue(dataSource.getWorldDataSource().addWorld(world));
        assertTrue(dataSource.getWorldDataSource().addWorld(nether));

        ALocationDataSource locations = dataSource.getLocationDataSource();
        // Every coordinate and angle is a sum of powers of two, such as 1.5, 64.25 and 200.25.
        // These survive the round trip exactly, which the zero deltas in assertLocation require.
        NLocation location = new NLocation(null, world.getWorldID(), 1.5, 64.25, -3.75, 12.5f, 200.25f);
        assertTrue(locations.addLocation(location));
        // The ID is given to this object by addLocation.
        int id = location.getLocationID().getValue();
        // Reads pitch and yaw straight from their columns, so the check fails if they were written
        // to each other's column, even when the reader swaps them back.
        assertEquals("12.5 200.25", TestDatabase.queryFirst("SELECT CONCAT(pitch, ' ', yaw) FROM location WHERE location_id=?", id));

        // A new LocationDataSource has an empty cache, so this read comes from the table.
        NLocation read = new LocationDataSource(dataSource).getLocation(new LocationID(id));
        assertLocation(read, id, world, 1.5, 64.25, -3.75, 12.5f, 200.25f);

        NLocation cached = locations.getLocation(new LocationID(id));
        // Two lookups must return one cached object, so the update below works on the instance the
        // cache holds.
        assertSame(cached, locations.getLocation(new LocationID(id)));
        // All six values change, the world included, so a column left out of the update shows up
        // in the fresh read.
        cached.setWorldID(nether.getWorldID());
        cached.setX(-10.5);
        cached.setY(70.75);
        cached.setZ(8.125);
        cached.setPitch(-45.5f);
        cached.setYaw(90.25f);
        assertTrue(locations.updateLocation(cached));
        assertLocation(new LocationDataSource(dataSource).getLocation(new LocationID(id)), id, nether, -10.5, 70.75, 8.125, -45.5f, 90.25f);

        assertTrue(locations.deleteLocation(new LocationID(id)));
        // After the delete, the cache must also give null, not the stale object.
        assertNull(locations.getLocation(new LocationID(id)));
        // COUNT comes back as text, so "0" means the row is gone from the table.
        assertEquals("0", TestDatabase.queryFirst("SELECT COUNT(*) FROM location WHERE location_id=?", id));
    }

    /**
     * A delta of zero demands exact equality, which the values chosen in the test make possible.
     */
    private static void assertLocation(NLocation location, int id, NWorld world, double x, double y, double z, float pitch, float yaw) {
        assertEquals(new LocationID(id), location.getLocationID());
        assertEquals(world.getWorldID(), location.getWorldID());
        assertEquals(x, location.getX(), 0);
        assertEquals(y, location.getY(), 0);
        assertEquals(z, location.getZ(), 0);
        assertEquals(pitch, location.getPitch(), 0);
        assertEquals(yaw, location.getYaw(), 0);
    }

    /**
     * Looking up new coordinates creates one row with x, y and z in their columns; the same
     * coordinates and the id are served from the cache; data sources with an empty cache find the
     * row by id and by coordinates without adding another; an unknown id gives null.
     */
    @Test
    public void simpleLocationIsCreatedOnceAndReadBack() throws Exception {
        // x falls in 1000 to 1000999, y in 0 to 255, and z is minus x. For example, x 1234 gives y
        // 210 and z -1234. The loop repeats until no row has these coordinates, so the lookup
        // below must create one.
        Random random = new Random();
        int x, y, z;
        String countSql = "SELECT COUNT(*) FROM simple_location WHERE x=? AND y=? AND z=?";
        do {
            x = random.nextInt(1000000) + 1000;
            y = x % 256;
            z = -x;
        } while (!"0".equals(TestDatabase.queryFirst(countSql, x, y, z)));

        ASimpleLocationDataSource locations = dataSource.getSimpleLocationDataSource();
        // Asking for coordinates that have no row creates the row and returns it with its ID set.
        SimpleLocation created = locations.getLocation(x, y, z);
        assertNotNull(created.getLocationID());
        int id = created.getLocationID().getValue();
        // Joins the three columns as text, so a value stored in the wrong column makes the string
        // differ.
        assertEquals(x + " " + y + " " + z, TestDatabase.queryFirst("SELECT CONCAT(x, ' ', y, ' ', z) FROM simple_location WHERE location_id=?", id));
        assertSame(created, locations.getLocation(x, y, z));
        // The cache must also give the same object by ID, not only by coordinates.
        assertSame(created, locations.getLocation(new SimpleLocationID(id)));

        // Each new SimpleLocationDataSource starts with an empty cache, so these reads go to the
        // table.
        SimpleLocation byId = new SimpleLocationDataSource(dataSource).getLocation(new SimpleLocationID(id));
        assertEquals(x + " " + y + " " + z, byId.getX() + " " + byId.getY() + " " + byId.getZ());
        assertEquals(created.getLocationID(), new SimpleLocationDataSource(dataSource).getLocation(x, y, z).getLocationID());
        // Still one row, so the coordinate lookup at 808 found the row instead of inserting
        // another.
        assertEquals("1", TestDatabase.queryFirst(countSql, x, y, z));

        // An ID no row in this test is given, for which the lookup must return null rather than
        // create anything.
        assertNull(new SimpleLocationDataSource(dataSource).getLocation(new SimpleLocationID(Integer.MAX_VALUE)));
    }
}
