/*
 * Checks, against the test database, that starting a server registers it, closes a runtime left
 * open by an earlier run together with its open connect, and records worlds loaded before the
 * start. It also checks that stopping the server closes the new runtime. insertDeadRun seeds those
 * rows over plain JDBC before the server is built. generatedKey reads back each new ID so the next
 * insert can refer to it. The config is written with the same name, so the start finds the seeded
 * server row.
 */
package me.syvoro.networkcore.spigot;

import static me.syvoro.networkcore.TestDatabase.queryFirst;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import java.io.File;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;

import me.syvoro.networkcore.TestDatabase;
import me.syvoro.networkcore.datasource.mysql.MySQLDataSource;
import me.syvoro.networkcore.object.MySQL;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import standin.spigot.StandInServer;

public class SpigotStartTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * The start records the server, closes what a run that died left open, opens a runtime and
     * records the worlds already loaded; the stop gives the runtime its stop date.
     */
    @Test
    public void startAndStopRecordTheServerRuntime() throws Exception {
        // The name is the only link between the seeded row and what the start writes, and every
        // query below finds the server by it.
        String name = TestDatabase.unique("start");
        // Seeding must come before start, or the start would find no open runtime to close.
        int openConnect = insertDeadRun(name);
        TestDatabase.writeConfig(new File(folder.getRoot(), "plugins/NetworkCore"), name, TestDatabase.setting());

        StandInServer server = new StandInServer(folder.getRoot());
        // The world is dispatched before start so that it already exists when the start records
        // the loaded worlds.
        server.dispatch("world preloaded");
        server.start();

        String serverID = queryFirst("SELECT server_id FROM server WHERE name=?", name);
        assertEquals("0", queryFirst("SELECT type FROM server WHERE server_id=?", serverID));
        // Two runtimes means the seeded one plus the one the start opened, so the start reused the
        // seeded server row instead of adding one.
        assertEquals("2", queryFirst("SELECT COUNT(*) FROM server_runtime WHERE server_id=?", serverID));
        // Only one runtime without a stop date means the seeded one was closed and the new one is
        // open.
        assertEquals("1", queryFirst("SELECT COUNT(*) FROM server_runtime WHERE server_id=? AND stop_date IS NULL", serverID));
        // The expected quit date is the seeded runtime's last ping, 10:05, not the time of the
        // test, and MySQL gives 1 for a true comparison.
        assertEquals("1", queryFirst("SELECT quit_date = '2020-01-01 10:05:00' FROM user_connect WHERE connect_id=?", openConnect));
        assertNotNull(queryFirst("SELECT world_id FROM world WHERE server_id=? AND name='preloaded'", serverID));

        server.stop();
        assertEquals("0", queryFirst("SELECT COUNT(*) FROM server_runtime WHERE server_id=? AND stop_date IS NULL", serverID));
    }

    /**
     * Inserts a server whose runtime never stopped, with a connect that never quit, and gives the
     * connect's ID.
     */
    private int insertDeadRun(String name) throws Exception {
        MySQL mysql = new MySQL(TestDatabase.setting());
        new MySQLDataSource(mysql).init();
        try (Connection connection = mysql.getDataSource().getConnection()) {
            PreparedStatement ps = connection.prepareStatement("INSERT INTO server (name, type) VALUES (?, 0)", Statement.RETURN_GENERATED_KEYS);
            ps.setString(1, name);
            ps.executeUpdate();
            int serverID = generatedKey(ps);
            // A start and a last ping with no stop_date make this runtime look as if it died
            // without stopping.
            ps = connection.prepareStatement("INSERT INTO server_runtime (server_id, start_date, last_ping_date) VALUES (?, '2020-01-01 10:00:00', '2020-01-01 10:05:00')",
                    Statement.RETURN_GENERATED_KEYS);
            ps.setInt(1, serverID);
            ps.executeUpdate();
            int runtimeID = generatedKey(ps);
            ps = connection.prepareStatement("INSERT INTO user (type, uuid, name) VALUES (0, UUID(), ?)", Statement.RETURN_GENERATED_KEYS);
            ps.setString(1, name);
            ps.executeUpdate();
            int userID = generatedKey(ps);
            // The join at 10:01 falls inside the seeded runtime, and no quit_date leaves the
            // connect open.
            ps = connection.prepareStatement("INSERT INTO user_connect (user_id, runtime_id, name, ip, join_date) VALUES (?, ?, ?, '127.0.0.1', '2020-01-01 10:01:00')",
                    Statement.RETURN_GENERATED_KEYS);
            ps.setInt(1, userID);
            ps.setInt(2, runtimeID);
            ps.setString(3, name);
            ps.executeUpdate();
            return generatedKey(ps);
        } finally {
            // Runs in finally so the test's own data source is closed even when an insert throws.
            mysql.getDataSource().close();
        }
    }

    /**
     * Takes the first column of the first generated row, so the statement must have been prepared
     * with RETURN_GENERATED_KEYS and must have inserted a row.
     */
    private int generatedKey(PreparedStatement ps) throws Exception {
        ResultSet rs = ps.getGeneratedKeys();
        rs.next();
        return rs.getInt(1);
    }
}
