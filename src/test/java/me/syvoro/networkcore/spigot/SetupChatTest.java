/*
 * Starts a StandInServer whose config has a wrong password, so the plugin has no database. A
 * player with ncore.setup is then led through chat prompts for the MySQL settings, while a player
 * without it hears nothing. A log handler collects any record carrying an exception during that
 * time, to show that no join handler or task fails. Once the right settings are typed they must be
 * saved to config.yml, and the server must stop itself.
 */
package me.syvoro.networkcore.spigot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import me.syvoro.networkcore.TestDatabase;
import me.syvoro.networkcore.object.MySQLSetting;

import org.bukkit.configuration.file.YamlConfiguration;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import standin.spigot.StandInServer;

public class SetupChatTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Without a database, a player with ncore.setup is asked for the MySQL settings; once they
     * connect they are saved and the server stops. A player without the permission is not asked,
     * and no join handler or task fails for want of a data source.
     */
    @Test
    public void setupChatSavesTheSettingsAndStopsTheServer() throws Exception {
        MySQLSetting setting = TestDatabase.setting();
        File dataFolder = new File(folder.getRoot(), "plugins/NetworkCore");
        // The real host, database and user are kept but the password is replaced, so the first
        // connection fails.
        TestDatabase.writeConfig(dataFolder, "setup", new MySQLSetting(setting.getHost(), setting.getDatabase(), setting.getUsername(), "wrong"));
        final List<LogRecord> failures = new ArrayList<LogRecord>();
        // This collects only log records that carry an exception, which is what counts as a
        // failure here.
        Handler handler = new Handler() {
            public void publish(LogRecord record) {
                if (record.getThrown() != null) failures.add(record);
            }

            public void flush() {
            }

            public void close() {
            }
        };
        Logger.getLogger("Server").addHandler(handler);
        StandInServer server = new StandInServer(folder.getRoot());
        server.start();

        // Admin gets both permissions and Guest gets none.
        server.dispatch("join Admin - ncore.setup ncore.update");
        server.dispatch("join Guest -");
        // After 205 ticks, Admin must have the prompt for the host and Guest must have received
        // nothing.
        server.waitTicks(205);
        assertTrue(server.getPlayer("Admin").getReceived().toString().contains("Please specify the \u00a7bMySQL host"));
        assertTrue(server.getPlayer("Guest").getReceived().isEmpty());
        // The handler is removed before the check, so failures from the steps below are not
        // collected.
        Logger.getLogger("Server").removeHandler(handler);
        assertTrue(failures.toString(), failures.isEmpty());

        // The answers follow the prompt order: host, database, username, password.
        server.dispatch("chat Admin " + setting.getHost());
        server.dispatch("chat Admin " + setting.getDatabase());
        server.dispatch("chat Admin " + setting.getUsername());
        server.dispatch("chat Admin " + setting.getPassword());
        YamlConfiguration config = YamlConfiguration.loadConfiguration(new File(dataFolder, "config.yml"));
        // The settings are in the file once the last answer is typed.
        assertEquals(setting.getPassword(), config.getString("settings.backends.mysql.password"));
        assertEquals(setting.getDatabase(), config.getString("settings.backends.mysql.database"));

        // After another 210 ticks the server must no longer be running.
        server.waitTicks(210);
        assertFalse(server.isRunning());
    }
}
