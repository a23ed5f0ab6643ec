/*
 * Serves an update description from a local HTTP server out of a temporary folder and points the
 * plugin's updater at it through a system property. It then starts one server for the whole class.
 * The property is set before the server starts, since the start is where the check runs. The test
 * joins two players and checks that only the one with ncore.update gets the notice.
 */
package me.syvoro.networkcore.spigot;

import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import me.syvoro.networkcore.TestDatabase;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import standin.spigot.StandInServer;
import standin.update.UpdateServer;

public class UpdateNoticeTest {
    @ClassRule
    public static TemporaryFolder folder = new TemporaryFolder();
    private static UpdateServer updateServer;
    private static StandInServer server;

    @BeforeClass
    public static void start() throws Exception {
        File updates = folder.newFolder("updates");
        Files.write(new File(updates, "NetworkCore.properties").toPath(),
                "version=9.9\ndescription=Faster joins\ninfo_url=http://info.example/nc\ndownload_url=http://dl.example/nc.jar\n".getBytes(StandardCharsets.UTF_8));
        // Port 0 asks for any free port, and getPort supplies the real one for the URL below.
        updateServer = new UpdateServer(0, updates);
        System.setProperty("networkcore.updater.url", "http://127.0.0.1:" + updateServer.getPort() + "/plugin.php?name=");
        TestDatabase.writeConfig(new File(folder.getRoot(), "plugins/NetworkCore"), TestDatabase.unique("upd"), TestDatabase.setting());
        server = new StandInServer(folder.getRoot());
        server.start();
    }

    @AfterClass
    public static void stop() {
        server.stop();
        updateServer.stop();
    }

    /**
     * The start checks NetworkCore for updates; a player with ncore.update who joins is told, one
     * without it is not.
     */
    @Test
    public void playerWithUpdatePermissionIsToldOfTheUpdate() {
        // Op joins holding ncore.update, while Guest joins with no permission at all.
        server.dispatch("join Op - ncore.update");
        server.dispatch("join Guest -");
        // The wait gives a delayed notice time to arrive before anything is read.
        server.waitTicks(110);

        String received = server.getPlayer("Op").getReceived().toString();
        assertTrue(received, received.contains("NetworkCore v9.9 Update Available"));
        assertTrue(received.contains("Faster joins"));
        assertTrue(received.contains("Info: \u00a7fhttp://info.example/nc"));
        assertTrue(received.contains("Download: \u00a7fhttp://dl.example/nc.jar"));
        // Guest must have received nothing at all, which is stricter than receiving no notice.
        assertTrue(server.getPlayer("Guest").getReceived().isEmpty());
    }
}
