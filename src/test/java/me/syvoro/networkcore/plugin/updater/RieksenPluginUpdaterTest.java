/*
 * Runs the updater against a local UpdateServer that serves properties files from a temporary
 * folder. A system property holds the query URL, with the plugin name appended after name=. Each
 * test writes the properties for UpdTest, then builds an updater for a plugin of version 1.0 and
 * checks it.
 */
package me.syvoro.networkcore.plugin.updater;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import me.syvoro.networkcore.object.PluginID;
import me.syvoro.networkcore.plugin.UpdateInfo;

import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.java.JavaPlugin;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import standin.update.UpdateServer;

/**
 * Checks RieksenPluginUpdater against the stand-in update server.
 */
public class RieksenPluginUpdaterTest {
    /**
     * The folder is shared by the server, which reads properties from it, and by the plugins,
     * which get it as their data folder.
     */
    private static File folder;
    private static UpdateServer server;

    /**
     * The plugin whose updates are checked.
     */
    public static class UpdTest extends JavaPlugin {
    }

    @BeforeClass
    public static void startServer() throws IOException {
        folder = Files.createTempDirectory("updates").toFile();
        server = new UpdateServer(0, folder);
        // The server's port is read back for the URL, so the check reaches whichever port the
        // server is listening on.
        System.setProperty("networkcore.updater.url", "http://127.0.0.1:" + server.getPort() + "/plugin.php?name=");
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /**
     * The description declares version 1.0, which is the version the served one is compared with.
     */
    private static RieksenPluginUpdater<UpdTest> updater(String name) {
        UpdTest plugin = new UpdTest();
        plugin.init(null, new PluginDescriptionFile(new ByteArrayInputStream(
                ("name: " + name + "\nversion: 1.0\nmain: x").getBytes(StandardCharsets.UTF_8))), folder);
        return new RieksenPluginUpdater<UpdTest>(new PluginID(1), plugin);
    }

    private static void serve(String properties) throws IOException {
        // The file is written as ISO-8859-1, the encoding java.util.Properties uses when loading
        // from a stream.
        Files.write(new File(folder, "UpdTest.properties").toPath(), properties.getBytes(StandardCharsets.ISO_8859_1));
    }

    @Test
    public void newerVersionIsAnUpdate() throws IOException {
        serve("version=1.1\ndescription=Fixes\ninfo_url=http://info.example/\ndownload_url=http://dl.example/UpdTest.jar\n");
        RieksenPluginUpdater<UpdTest> updater = updater("UpdTest");
        // checkForUpdates only tells whether the check ran; hasUpdate tells the result, here 1.1
        // against the plugin's 1.0.
        assertTrue(updater.checkForUpdates());
        assertTrue(updater.hasUpdate());
        UpdateInfo info = updater.getUpdateInfo();
        assertEquals("1.1", info.getVersion());
        assertEquals("Fixes", info.getDescription());
        assertEquals("http://info.example/", info.getInfoURL());
        assertEquals("http://dl.example/UpdTest.jar", info.getDownloadURL());
    }

    @Test
    public void sameVersionIsNoUpdate() throws IOException {
        // Only the version key is served. An equal version must give a successful check with no
        // update.
        serve("version=1.0\n");
        RieksenPluginUpdater<UpdTest> updater = updater("UpdTest");
        assertTrue(updater.checkForUpdates());
        assertFalse(updater.hasUpdate());
    }

    @Test
    public void unknownPluginFailsTheCheck() {
        // Only UpdTest.properties exists in the folder, so a check for Unknown must return false
        // itself.
        assertFalse(updater("Unknown").checkForUpdates());
    }
}
