/*
 * Abstract store of plugins, with existence checks, lookups by ID or name, and full or paged
 * listings with a count. Each instance owns a PluginCacheContainer created with a tick delay of
 * 600.
 */
package me.syvoro.networkcore.datasource;

import java.util.List;

import me.syvoro.networkcore.object.NPlugin;
import me.syvoro.networkcore.object.PluginCacheContainer;
import me.syvoro.networkcore.object.PluginID;

import org.apache.commons.lang.Validate;

public abstract class APluginDataSource {

    protected PluginCacheContainer pluginCacheContainer = new PluginCacheContainer(600);

    public PluginCacheContainer getPluginCacheContainer() {
        return pluginCacheContainer;
    }

    /**
     * Registers the plugin only in the cache, not through addPlugin. keepCached is set before the
     * add, so the plugin is already pinned when it enters the cache. A null plugin throws
     * IllegalArgumentException from Validate.
     */
    public void registerPlugin(NPlugin plugin) {
        Validate.notNull(plugin, "Plugin cannot be null");
        plugin.keepCached(true);
        pluginCacheContainer.addPlugin(plugin);
    }

    public abstract boolean pluginExists(PluginID pluginID);

    public abstract boolean pluginExists(String name);

    public abstract boolean addPlugin(NPlugin plugin);

    public abstract NPlugin getPlugin(PluginID pluginID);

    public abstract NPlugin getPlugin(String name);

    public abstract List<NPlugin> getPlugins(int offset, int limit);

    public abstract int getPluginCount();

    public abstract List<NPlugin> getPlugins();

}
