/*
 * Ties an update checker to one Bukkit JavaPlugin, so subclasses can reach that plugin's name,
 * version and logger through the typed plugin field.
 */
package me.syvoro.networkcore.plugin;

import me.syvoro.networkcore.object.PluginID;

import org.apache.commons.lang.Validate;
import org.bukkit.plugin.java.JavaPlugin;

public abstract class JavaPluginUpdater<T extends JavaPlugin> extends PluginUpdater {
    /**
     * The JavaPlugin instance
     */
    protected T plugin;

    public JavaPluginUpdater(PluginID pluginID, T plugin) {
        super(pluginID);
        // Rejects a null plugin with an IllegalArgumentException, after the superclass has already
        // checked the pluginID.
        Validate.notNull(plugin, "plugin cannot be null");
        this.plugin = plugin;
    }

    /**
     * Returns the JavaPlugin instance
     * 
     * @return JavaPlugin instance
     */
    public T getPlugin() {
        return plugin;
    }
}
