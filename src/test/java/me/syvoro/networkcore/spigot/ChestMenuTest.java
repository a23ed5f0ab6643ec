/*
 * Checks two chest menus on a StandInServer. One is a paged server list; the other is a list of
 * message sections. Each is opened for a joined player. Dispatched click commands then flip pages
 * or pick an entry, and the picked ids are logged into selected. Item names and lore are read from
 * the player's open inventory to show which entries each page holds.
 */
package me.syvoro.networkcore.spigot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import me.syvoro.networkcore.TestDatabase;
import me.syvoro.networkcore.message.MessageSection;
import me.syvoro.networkcore.message.MessageSectionID;
import me.syvoro.networkcore.object.PluginID;
import me.syvoro.networkcore.object.Server;
import me.syvoro.networkcore.object.ServerID;
import me.syvoro.networkcore.object.ServerMeta;
import me.syvoro.networkcore.object.ServerType;
import me.syvoro.networkcore.spigot.chestmenu.AMessageSectionListChestMenu;
import me.syvoro.networkcore.spigot.chestmenu.AServerListChestMenu;

import org.bukkit.Bukkit;
import org.bukkit.inventory.meta.ItemMeta;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import standin.spigot.StandInPlayer;
import standin.spigot.StandInServer;

public class ChestMenuTest {
    @ClassRule
    public static TemporaryFolder folder = new TemporaryFolder();
    private static StandInServer server;
    /**
     * Each id passed to onSelection is logged here, so clicks on page controls or empty slots must
     * add nothing.
     */
    private final List<Object> selected = new ArrayList<Object>();

    @BeforeClass
    public static void start() throws Exception {
        TestDatabase.writeConfig(new File(folder.getRoot(), "plugins/NetworkCore"), TestDatabase.unique("menu"), TestDatabase.setting());
        server = new StandInServer(folder.getRoot());
        server.start();
    }

    @AfterClass
    public static void stop() {
        server.stop();
    }

    private StandInPlayer join() {
        String name = TestDatabase.unique("m");
        server.dispatch("join " + name + " -");
        return server.getPlayer(name);
    }

    /**
     * This reads the display data of one slot in whatever inventory the player has open; the slot
     * must hold an item.
     */
    private ItemMeta slot(StandInPlayer player, int slot) {
        return player.getOpenInventory().getItem(slot).getItemMeta();
    }

    @Test
    public void serverListPagesAndReportsTheClickedServer() {
        final List<Server> servers = new ArrayList<Server>();
        // Twenty servers are made, with ids 100 to 119, names srv0 to srv19 and HOST meta set.
        for (int i = 0; i < 20; i++) {
            Server listed = new Server(new ServerID(100 + i), "srv" + i, ServerType.SPIGOT);
            listed.setMeta(ServerMeta.HOST, "10.0.0." + i);
            servers.add(listed);
        }
        StandInPlayer player = join();
        // An 18-slot inventory. The clicks below show nine servers per page, slot 17 going to the
        // next page and slot 9 going back.
        new AServerListChestMenu(Bukkit.createInventory(null, 18, "Servers")) {
            @Override
            public List<Server> getServerList() {
                return servers;
            }

            @Override
            public void onSelection(ServerID serverID) {
                selected.add(serverID);
            }
        }.open(player);

        // The item name is the server name with a formatting prefix. The lore holds the id line,
        // an empty line, then one line per meta entry.
        assertEquals("\u00a76\u00a7lsrv0", slot(player, 0).getDisplayName());
        assertEquals(Arrays.asList("\u00a7eServer ID \u00a78: \u00a7f#100", "", "\u00a7eHOST \u00a78: \u00a7f10.0.0.0"), slot(player, 0).getLore());
        assertTrue(slot(player, 17).getDisplayName().contains("Next page"));

        // Pages hold nine servers, so the second page starts with srv9 in slot 0.
        server.dispatch("click " + player.getName() + " 17");
        assertEquals("\u00a76\u00a7lsrv9", slot(player, 0).getDisplayName());
        // The third page starts at srv18, so srv19 sits in slot 1.
        server.dispatch("click " + player.getName() + " 17");
        assertEquals("\u00a76\u00a7lsrv19", slot(player, 1).getDisplayName());
        // Slot 9 goes back one page, to the page that begins with srv9.
        server.dispatch("click " + player.getName() + " 9");
        assertEquals("\u00a76\u00a7lsrv9", slot(player, 0).getDisplayName());
        // Slot 3 on that page is srv9 plus 3, that is srv12, with id 100 + 12 = 112. It is the
        // only id selected.
        server.dispatch("click " + player.getName() + " 3");

        assertEquals(Arrays.asList(new ServerID(112)), selected);
    }

    @Test
    public void messageSectionListReportsTheClickedSection() {
        // Section 7 has no description and section 8 has one, so both branches of the lore
        // override are used.
        final List<MessageSection> sections = Arrays.asList(new MessageSection(new MessageSectionID(7), new PluginID(1), "errors", null),
                new MessageSection(new MessageSectionID(8), new PluginID(1), "help", "Help texts"));
        StandInPlayer player = join();
        new AMessageSectionListChestMenu(Bukkit.createInventory(null, 9, "Sections")) {
            @Override
            public void onSelection(MessageSectionID sectionID) {
                selected.add(sectionID);
            }

            @Override
            public List<MessageSection> getSectionList() {
                return sections;
            }

            @Override
            public List<String> getSectionItemLore(MessageSection section) {
                // A section without a description gets a single empty lore line.
                return Arrays.asList(section.hasDescription() ? section.getDescription() : "");
            }

            @Override
            public String getSectionItemName(MessageSection section) {
                return section.getName();
            }
        }.open(player);

        // The item name comes from getSectionItemName as it stands, and entries follow list order,
        // so slot 1 holds the second section.
        assertEquals("help", slot(player, 1).getDisplayName());
        server.dispatch("click " + player.getName() + " 1");
        // Slot 5 lies past the two sections, so this click selects nothing and only id 8 is
        // recorded.
        server.dispatch("click " + player.getName() + " 5");

        assertEquals(Arrays.asList(new MessageSectionID(8)), selected);
    }
}
