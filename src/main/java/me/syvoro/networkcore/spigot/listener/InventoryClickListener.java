/*
 * Passes each inventory click to the PageChestMenu that the clicking player has open in that
 * inventory. Clicks in any other inventory are ignored.
 */
package me.syvoro.networkcore.spigot.listener;

import me.syvoro.networkcore.spigot.object.PageChestMenu;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;

public class InventoryClickListener implements Listener {

    /**
     * Hands a click in a chest menu's inventory to that menu.
     */
    @EventHandler
    public void onInventoryClick(final InventoryClickEvent e) {
        final PageChestMenu menu = PageChestMenu.getMenu(e.getWhoClicked(), e.getInventory());

        if (menu != null) {
            menu.onInventoryClick(e);
        }
    }
}
