// Stand-in for the Bukkit API, which no registry serves: only the members NetworkCore calls. Not packed into the plugin jar.
package org.bukkit.inventory;

public interface InventoryHolder {

    Inventory getInventory();
}
