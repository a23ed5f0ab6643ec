// Stand-in for the Bukkit API, which no registry serves: only the members NetworkCore calls. Not packed into the plugin jar.
package org.bukkit.configuration;

public interface ConfigurationSection {

    /**
     * Sets the value at a dotted path, creating the sections on the way; null removes it.
     */
    void set(String path, Object value);

    String getString(String path);

    ConfigurationSection getConfigurationSection(String path);
}
