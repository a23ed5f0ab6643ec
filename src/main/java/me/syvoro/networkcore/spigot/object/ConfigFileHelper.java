package me.syvoro.networkcore.spigot.object;

import me.syvoro.networkcore.spigot.NetworkCore;
import me.syvoro.networkcore.spigot.file.BasicYAML;

/**
 * NetworkCore's config.yml in its data folder, written from the jar's own config.yml when
 * missing.
 */
public class ConfigFileHelper extends BasicYAML<NetworkCore> {

    public ConfigFileHelper(NetworkCore plugin) {
        super(plugin, plugin.getDataFolder(), "config.yml");
    }

    @Override
    public boolean load() {
        // Loads only once the file exists or was just written; a false from either step makes load
        // false, and super.load is then not tried.
        return createIfNotExists(plugin.getResource("config.yml")) && super.load();
    }
}
