/*
 * Turns the servers a subclass supplies through getServerList into clickable items for the paged
 * menu this class extends. Each server becomes a stained glass pane (damage value 5) titled with
 * the server name in gold bold, with lore listing its ID and its meta entries. Clicking an item
 * passes the ID captured for that server to the subclass's onSelection.
 */
package me.syvoro.networkcore.spigot.chestmenu;

import com.google.common.collect.Lists;

import java.util.List;
import java.util.Map;

import me.syvoro.networkcore.object.Server;
import me.syvoro.networkcore.object.ServerID;
import me.syvoro.networkcore.object.ServerMeta;
import me.syvoro.networkcore.spigot.object.ChestItem;
import me.syvoro.networkcore.spigot.object.PageChestMenu;

import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public abstract class AServerListChestMenu extends PageChestMenu {
    /**
     * Instantiates a new a server list chest menu.
     *
     * @param inventory
     *            the inventory
     */

    public AServerListChestMenu(final Inventory inventory) {
        super(inventory);
    }

    @Override
    public List<ChestItem> getChestItems() {
        final List<ChestItem> list = Lists.newArrayList();

        for (final Server server : getServerList()) {
            final ItemStack item = new ItemStack(Material.STAINED_GLASS_PANE, 1, (short) 5);
            final ItemMeta meta = item.getItemMeta();
            meta.setDisplayName(ChatColor.translateAlternateColorCodes('&', "&6&l" + server.getName()));
            // If the meta already carries lore, the new lines are appended after it; otherwise a
            // new list is started.
            final List<String> lore = meta.hasLore() ? meta.getLore() : Lists.<String> newArrayList();

            // A server with ID 7 shows "Server ID : #7"; a server without an ID shows "#UNKNOWN"
            // in red instead.
            final String serverIDText = server.hasServerID() ? server.getServerID().getValue() + "" : "&cUNKNOWN";
            lore.add(ChatColor.translateAlternateColorCodes('&', "&eServer ID &8: &f#" + serverIDText));
            // The empty lore line separates the ID line from the meta entries below it.
            lore.add("");

            // One lore line per meta entry, labelled with the enum constant's name, in the map's
            // iteration order.
            for (final Map.Entry<ServerMeta, String> entry : server.getServerMeta().entrySet()) {
                lore.add(ChatColor.translateAlternateColorCodes('&',
                        "&e" + entry.getKey().name() + " &8: &f" + entry.getValue()));
            }

            meta.setLore(lore);

            item.setItemMeta(meta);

            list.add(new ChestItem(item) {
                // The ID is read once when the list is built, so the click reports the ID the
                // server had at that moment.
                private ServerID serverID = server.getServerID();

                @Override
                public void onInventoryClick(final InventoryClickEvent e) {
                    AServerListChestMenu.this.onSelection(this.serverID);
                }

            });
        }

        return list;
    }

    /**
     * Gets the server list.
     *
     * @return the server list
     */
    public abstract List<Server> getServerList();

    /**
     * On selection.
     *
     * @param serverID
     *            the serverID
     */
    public abstract void onSelection(ServerID serverID);
}
