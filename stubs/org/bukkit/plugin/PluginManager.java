// Stand-in for the Bukkit API, which no registry serves: only the members NetworkCore calls. Not packed into the plugin jar.
package org.bukkit.plugin;

import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPlugin;

public interface PluginManager {

    /**
     * Registers every method of the listener that carries EventHandler.
     */
    void registerEvents(Listener listener, JavaPlugin plugin);
}
