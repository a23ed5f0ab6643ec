/*
 * Checks what the plugin writes to the database as players join, send commands, quit and load
 * worlds on a StandInServer. It also checks how a name is handed over when a new UUID arrives
 * under a stored name, and that the user cache health task refills a lost cache entry. Results are
 * read back with queryFirst. Before querying, most tests wait a few ticks for the records to
 * appear.
 */
package me.syvoro.networkcore.spigot;

import static me.syvoro.networkcore.TestDatabase.queryFirst;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import java.io.File;
import java.util.UUID;

import me.syvoro.networkcore.NetworkCoreAPI;
import me.syvoro.networkcore.TestDatabase;
import me.syvoro.networkcore.object.User;
import me.syvoro.networkcore.datasource.mysql.MySQLDataSource;
import me.syvoro.networkcore.spigot.runnable.UserCacheHealthRunnable;

import org.bukkit.OfflinePlayer;
import org.bukkit.plugin.java.JavaPlugin;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import standin.spigot.StandInPlayer;
import standin.spigot.StandInServer;

public class PlayerEventsTest {
    @ClassRule
    public static TemporaryFolder folder = new TemporaryFolder();
    private static StandInServer server;
    /**
     * The id is kept as the string queryFirst returns and is passed back into later queries.
     */
    private static String serverID;

    @BeforeClass
    public static void start() throws Exception {
        String name = TestDatabase.unique("events");
        TestDatabase.writeConfig(new File(folder.getRoot(), "plugins/NetworkCore"), name, TestDatabase.setting());
        server = new StandInServer(folder.getRoot());
        server.start();
        // On start the plugin stores this server under the configured name, so its id can be
        // looked up once.
        serverID = queryFirst("SELECT server_id FROM server WHERE name=?", name);
    }

    @AfterClass
    public static void stop() {
        server.stop();
    }

    @Test
    public void joinCommandAndQuitAreRecorded() throws Exception {
        String name = TestDatabase.unique("p");
        UUID uuid = UUID.randomUUID();
        server.dispatch("join " + name + " " + uuid);
        server.dispatch("command " + name + " /spawn now");
        server.dispatch("quit " + name);
        // The rows are queried only after five ticks; the test expects the join, command and quit
        // to be written by then.
        server.waitTicks(5);

        String userID = queryFirst("SELECT user_id FROM user WHERE uuid=? AND name=?", uuid.toString(), name);
        assertNotNull(userID);
        // Only a connect row with a quit date set passes, so this checks that quit closes the
        // session.
        String connectID = queryFirst("SELECT connect_id FROM user_connect WHERE user_id=? AND quit_date IS NOT NULL", userID);
        assertNotNull(connectID);
        // The command is recorded with its leading slash, in the chat table of that connection.
        assertEquals("/spawn now", queryFirst("SELECT message FROM user_chat WHERE connect_id=?", connectID));
    }

    /**
     * A new account under a name that a stored user held before gets a user of its own, on join
     * and through the OfflinePlayer lookup; the stored user keeps its row and gives up the name.
     */
    @Test
    public void aNewAccountUnderAStoredNameGetsAUserOfItsOwn() throws Exception {
        final String name = TestDatabase.unique("n");
        UUID first = UUID.randomUUID();
        UUID second = UUID.randomUUID();
        final UUID third = UUID.randomUUID();
        server.dispatch("join " + name + " " + first);
        server.dispatch("quit " + name);
        server.dispatch("join " + name + " " + second);
        server.waitTicks(5);

        // The first user keeps its row, but its name column now holds its own UUID text. That
        // frees the name for the second account.
        assertEquals(first.toString(), queryFirst("SELECT name FROM user WHERE uuid=?", first.toString()));
        assertEquals(name, queryFirst("SELECT name FROM user WHERE uuid=?", second.toString()));

        MySQLDataSource other = TestDatabase.connect();
        // A lookup with a third UUID under the name the second account holds must create a new
        // user. It must also move the second user's name to its UUID in the same way.
        User user = other.getUserDataSource().getUser(new OfflinePlayer() {
            public String getName() {
                return name;
            }

            public UUID getUniqueId() {
                return third;
            }

            public boolean isOnline() {
                return false;
            }
        });
        other.close();
        assertEquals(third, user.getUUID());
        // The returned user's id must match the row stored for the third UUID with that name.
        assertEquals(user.getUserID().getValue() + "", queryFirst("SELECT user_id FROM user WHERE uuid=? AND name=?", third.toString(), name));
        assertEquals(second.toString(), queryFirst("SELECT name FROM user WHERE uuid=?", second.toString()));
    }

    @Test
    public void worldLoadIsRecordedForThisServer() throws Exception {
        server.dispatch("world nether");
        // The loaded world is stored with the id of the server this plugin registered.
        assertNotNull(queryFirst("SELECT world_id FROM world WHERE server_id=? AND name='nether'", serverID));
    }

    /**
     * A player missing from the user cache is put back with the user from the database.
     */
    @Test
    public void userCacheHealthPutsBackTheUserFromTheDatabase() {
        String name = TestDatabase.unique("h");
        server.dispatch("join " + name + " -");
        StandInPlayer player = server.getPlayer(name);
        // The User is taken out of the cache map and kept, so assertSame can show that the task
        // puts back this very instance.
        User user = NetworkCoreAPI.getDataSource().getUserDataSource().getCachedUsers().remove(player);

        // The task is run directly, not on the scheduler, so its effect can be checked right away.
        new UserCacheHealthRunnable(JavaPlugin.getPlugin(NetworkCore.class)).run();

        assertSame(user, NetworkCoreAPI.getDataSource().getUserDataSource().getCachedUsers().get(player));
    }
}
