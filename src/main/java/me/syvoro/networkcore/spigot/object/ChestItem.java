package me.syvoro.networkcore.spigot.object;

import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.ItemStack;

/**
 * An item of a chest menu and what a click on it does.
 */
public abstract class ChestItem {
    private final ItemStack item;

    public ChestItem(ItemStack item) {
        this.item = item;
    }

    public ItemStack getItem() {
        return item;
    }

    /**
     * Called for a click on this item's slot in a PageChestMenu, which has already cancelled the
     * event.
     */
    public abstract void onInventoryClick(InventoryClickEvent e);
}
