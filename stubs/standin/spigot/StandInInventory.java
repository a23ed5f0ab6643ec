// Stand-in for a chest inventory on a Spigot server, which no registry serves.
package standin.spigot;

import org.bukkit.ChatColor;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

/**
 * A titled chest of slots; its text form lists each filled slot with the item's name and lore.
 */
public class StandInInventory implements Inventory {
    private final String title;
    private final ItemStack[] items;

    StandInInventory(String title, int size) {
        this.title = title;
        // Any size is taken, though Bukkit's createInventory rejects a chest size that is not a
        // multiple of 9.
        this.items = new ItemStack[size];
    }

    @Override
    public int getSize() {
        return items.length;
    }

    @Override
    public synchronized ItemStack getItem(int index) {
        return items[index];
    }

    @Override
    public synchronized void setItem(int index, ItemStack item) {
        items[index] = item;
    }

    @Override
    public synchronized void clear() {
        for (int i = 0; i < items.length; i++) {
            items[i] = null;
        }
    }

    @Override
    public synchronized String toString() {
        StringBuilder text = new StringBuilder("inventory \"" + ChatColor.stripColor(title) + "\" (" + items.length + " slots)");
        for (int i = 0; i < items.length; i++) {
            if (items[i] == null) continue;
            ItemMeta meta = items[i].getItemMeta();
            text.append(System.lineSeparator()).append("  slot ").append(i).append(": ")
                    .append(meta.hasDisplayName() ? ChatColor.stripColor(meta.getDisplayName()) : items[i].getType().name());
            if (meta.hasLore()) {
                for (String line : meta.getLore()) {
                    text.append(" | ").append(ChatColor.stripColor(line));
                }
            }
        }
        return text.toString();
    }
}
