package me.syvoro.networkcore.spigot.object;

import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.entity.HumanEntity;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

/**
 * Chest menu that shows its items a page at a time. When they do not all fit, the last row holds
 * the previous and next page buttons.
 */
public abstract class PageChestMenu {
    /**
     * The menu each player was last shown, by player UUID.
     */
    private static final Map<UUID, PageChestMenu> openMenus = new ConcurrentHashMap<UUID, PageChestMenu>();

    /**
     * Gets the menu whose inventory the player clicked in, or null.
     */
    public static PageChestMenu getMenu(HumanEntity player, Inventory inventory) {
        // The inventory must be the very one this menu filled, so a click in any other inventory
        // is not taken for the menu the player was last shown.
        PageChestMenu menu = openMenus.get(player.getUniqueId());
        return menu != null && menu.inventory == inventory ? menu : null;
    }

    protected final Inventory inventory;
    private List<ChestItem> items;
    private int page;

    public PageChestMenu(Inventory inventory) {
        this.inventory = inventory;
    }

    public abstract List<ChestItem> getChestItems();

    /**
     * Shows the first page of the menu to the player.
     */
    public void open(HumanEntity player) {
        // Items are fetched once per open, so page turns walk the same list even if getChestItems
        // would now give another.
        items = getChestItems();
        showPage(0);
        // Replaces whatever menu the player was shown before.
        openMenus.put(player.getUniqueId(), this);
        player.openInventory(inventory);
    }

    private int getItemsPerPage() {
        // Example: 30 items in 27 slots give 18 per page over two pages, with the last row kept
        // for buttons. With 27 items or fewer every slot holds an item and no button is drawn.
        return items.size() > inventory.getSize() ? inventory.getSize() - 9 : inventory.getSize();
    }

    private void showPage(int page) {
        this.page = page;
        inventory.clear();
        int perPage = getItemsPerPage();
        // Stops at the end of the list, so the last page may be partly empty.
        for (int i = 0; i < perPage && page * perPage + i < items.size(); i++) {
            inventory.setItem(i, items.get(page * perPage + i).getItem());
        }
        if (page > 0) {
            inventory.setItem(inventory.getSize() - 9, createButton("&ePrevious page"));
        }
        if ((page + 1) * perPage < items.size()) {
            inventory.setItem(inventory.getSize() - 1, createButton("&eNext page"));
        }
    }

    private ItemStack createButton(String name) {
        ItemStack item = new ItemStack(Material.ARROW);
        ItemMeta meta = item.getItemMeta();
        meta.setDisplayName(ChatColor.translateAlternateColorCodes('&', name));
        item.setItemMeta(meta);
        return item;
    }

    /**
     * Cancels a click in the menu, then turns the page or hands the click to the item clicked.
     */
    public void onInventoryClick(InventoryClickEvent e) {
        // Cancelled whichever branch runs, so nothing can be taken from or put into the menu.
        e.setCancelled(true);
        int slot = e.getRawSlot();
        int perPage = getItemsPerPage();
        // The button checks use the same conditions that drew the buttons. An empty button slot on
        // the first or last page falls through, and being outside the item slots, does nothing.
        if (perPage < inventory.getSize() && slot == inventory.getSize() - 9 && page > 0) {
            showPage(page - 1);
        } else if (perPage < inventory.getSize() && slot == inventory.getSize() - 1 && (page + 1) * perPage < items.size()) {
            showPage(page + 1);
        } else if (slot >= 0 && slot < perPage && page * perPage + slot < items.size()) {
            items.get(page * perPage + slot).onInventoryClick(e);
        }
    }
}
