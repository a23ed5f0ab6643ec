/*
 * Drives chat input sessions on a StandInServer with the NetworkCore plugin loaded. Players join
 * through dispatched commands, and each chat line goes to that player's open ChatInput in the
 * plugin's container. The anonymous subclasses log every callback into events, so each test checks
 * both which callbacks ran and in what order. The tests also check that a finished, cancelled or
 * exited input no longer stays in the container.
 */
package me.syvoro.networkcore.spigot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import me.syvoro.networkcore.NetworkCoreAPI;
import me.syvoro.networkcore.TestDatabase;
import me.syvoro.networkcore.message.MessageID;
import me.syvoro.networkcore.object.Server;
import me.syvoro.networkcore.object.ServerType;
import me.syvoro.networkcore.spigot.chatinput.MessageTranslationChatInput;
import me.syvoro.networkcore.spigot.chatinput.ServerChangeNameChatInput;
import me.syvoro.networkcore.spigot.object.ChatInput;

import org.bukkit.plugin.java.JavaPlugin;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import standin.spigot.StandInPlayer;
import standin.spigot.StandInServer;

public class ChatInputTest {
    @ClassRule
    public static TemporaryFolder folder = new TemporaryFolder();
    private static StandInServer server;
    private static NetworkCore plugin;
    /**
     * JUnit creates a fresh test instance for each test method, so this log starts empty in every
     * test.
     */
    private final List<String> events = new ArrayList<String>();

    @BeforeClass
    public static void start() throws Exception {
        // The config is written before the server starts, so the plugin finds its database
        // settings when it loads.
        TestDatabase.writeConfig(new File(folder.getRoot(), "plugins/NetworkCore"), TestDatabase.unique("chat"), TestDatabase.setting());
        server = new StandInServer(folder.getRoot());
        server.start();
        plugin = JavaPlugin.getPlugin(NetworkCore.class);
    }

    @AfterClass
    public static void stop() {
        server.stop();
    }

    private StandInPlayer join() {
        String name = TestDatabase.unique("c");
        // Each join uses a new unique name, so players from earlier tests never clash.
        server.dispatch("join " + name + " -");
        return server.getPlayer(name);
    }

    private void chat(StandInPlayer player, String message) {
        server.dispatch("chat " + player.getName() + " " + message);
    }

    private MessageTranslationChatInput editor(StandInPlayer player) {
        // MessageID 1 is only passed on. The overrides log the finished text or the cancel into
        // events.
        return new MessageTranslationChatInput(plugin, new MessageID(1), player) {
            @Override
            public void onDone(String text) {
                events.add("done " + text);
            }

            @Override
            public void onCancel() {
                events.add("cancel");
            }
        };
    }

    /**
     * This returns the most recent line the player received; it needs at least one.
     */
    private String last(StandInPlayer player) {
        List<String> received = player.getReceived();
        return received.get(received.size() - 1);
    }

    @Test
    public void textEditorAddsResetsAndIsDone() {
        StandInPlayer player = join();
        plugin.getChatInputContainer().openChatInput(player, editor(player));
        // Opening the editor must send the player its menu, including the save option.
        assertTrue(player.getReceived().contains("\u00a7eDone - Save"));

        chat(player, "add Hello");
        // reset throws away the Hello added before, which is why the final text does not contain
        // it.
        chat(player, "reset");
        assertEquals("\u00a7eReset Message Editor", last(player));
        chat(player, "add Welcome to");
        chat(player, "add the network");
        // The two adds are joined with a space: "Welcome to" plus "the network".
        assertEquals("Welcome to the network", last(player));
        // An add of 1010 characters goes past the limit and is refused with a message. The text
        // stays as it was, so done still yields "Welcome to the network".
        chat(player, "add " + new String(new char[1010]).replace('\0', 'x'));
        assertEquals("\u00a7cMax text length reached!", last(player));
        chat(player, "done");

        assertEquals("[done Welcome to the network]", events.toString());
        // Finishing removes the input from the container.
        assertNull(plugin.getChatInputContainer().getChatInput(player));
    }

    @Test
    public void textEditorCancels() {
        StandInPlayer player = join();
        plugin.getChatInputContainer().openChatInput(player, editor(player));
        chat(player, "cancel");
        assertEquals("[cancel]", events.toString());
        assertNull(plugin.getChatInputContainer().getChatInput(player));
    }

    private ChatInput recording(final StandInPlayer player) {
        return new ChatInput() {
            @Override
            public void onExit() {
                events.add("exit " + player.getName());
            }

            @Override
            public void onMessage(String message) {
                events.add(player.getName() + " " + message);
            }
        };
    }

    @Test
    public void quitExitsOnlyThatPlayersInput() {
        StandInPlayer leaving = join();
        StandInPlayer staying = join();
        plugin.getChatInputContainer().openChatInput(leaving, recording(leaving));
        plugin.getChatInputContainer().openChatInput(staying, recording(staying));

        // Only the leaving player's input gets onExit. The staying player's chat still reaches
        // their input, and events shows the exit first.
        server.dispatch("quit " + leaving.getName());
        chat(staying, "still here");

        assertEquals("[exit " + leaving.getName() + ", " + staying.getName() + " still here]", events.toString());
        assertNull(plugin.getChatInputContainer().getChatInput(leaving));
    }

    private ServerChangeNameChatInput rename(Server server, StandInPlayer player) {
        // The server id is passed in; the overrides log completion and cancel into events.
        return new ServerChangeNameChatInput(plugin, server.getServerID(), player) {
            @Override
            public void onCancel() {
                events.add("cancel");
            }

            @Override
            public void onComplete() {
                events.add("complete");
            }
        };
    }

    @Test
    public void serverRenameRefusesTwoWordsAndDuplicatesAndCancels() throws Exception {
        Server lobby = new Server(null, TestDatabase.unique("lobby"), ServerType.SPIGOT);
        Server other = new Server(null, TestDatabase.unique("other"), ServerType.SPIGOT);
        assertTrue(NetworkCoreAPI.getDataSource().getServerDataSource().addServer(lobby));
        assertTrue(NetworkCoreAPI.getDataSource().getServerDataSource().addServer(other));
        StandInPlayer player = join();

        plugin.getChatInputContainer().openChatInput(player, rename(lobby, player));
        // Each refused answer sends a reason but leaves the input open, so the next chat line is
        // handled by the same input.
        chat(player, "two words");
        assertEquals("Server name must be a single word. Optionally use underscores", last(player));
        chat(player, other.getName());
        assertEquals("There is already a server with name " + other.getName(), last(player));
        String newName = TestDatabase.unique("hub");
        // A free single-word name is accepted, and the new name is checked in the database row.
        chat(player, newName);
        assertEquals(newName, TestDatabase.queryFirst("SELECT name FROM server WHERE server_id=?", lobby.getServerID().getValue()));

        plugin.getChatInputContainer().openChatInput(player, rename(other, player));
        chat(player, "cancel");
        // complete comes from the first rename and cancel from the second, in that order. The
        // cancel leaves the second server's name unchanged.
        assertEquals("[complete, cancel]", events.toString());
        assertFalse(other.getName().equals(newName));
        assertNull(plugin.getChatInputContainer().getChatInput(player));
    }
}
