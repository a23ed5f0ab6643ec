/*
 * Caches NPlugin objects in a concurrent map keyed by PluginID. Each added plugin is marked
 * cached, and the mark is cleared when periodic cleanup evicts it.
 */
package me.syvoro.networkcore.object;

import com.google.common.collect.Maps;

import java.util.Collection;
import java.util.HashSet;
import java.util.Map;

import org.apache.commons.lang.Validate;

public class PluginCacheContainer extends CacheContainer {

	public PluginCacheContainer(long tickDelay) {
		super(tickDelay);
	}

	private Map<PluginID, NPlugin> pluginMap = Maps.newConcurrentMap();
	
	public NPlugin getPlugin(PluginID pluginID) {
		return pluginMap.get(pluginID);
	}

	public NPlugin getPlugin(String name) {
		// Linear scan with a case-insensitive name match; returns the first hit, or null if none
		// matches.
		for (NPlugin plugin : pluginMap.values())
			if (plugin.getName().equalsIgnoreCase(name))
				return plugin;
		return null;
	}

	public void addPlugin(NPlugin plugin) {
		Validate.notNull(plugin, "Plugin cannot be null");
		Validate.notNull(plugin.getPluginID(), "PluginID cannot be null");
		plugin.isCached(true);
		pluginMap.put(plugin.getPluginID(), plugin);
	}
	
	/**
	 * Gets a collection of plugins.
	 * @return Returns a collection of plugins.
	 */
	public Collection<NPlugin> getPlugins() {
		// Returns a new set, so callers cannot change the map through it, and later cache changes
		// do not show up in it.
		return new HashSet<NPlugin>(pluginMap.values());
	}
	
	@Override
	public int cleanExpired() {
		int i = 0;
		for (NPlugin plugin : pluginMap.values()) {
			if (plugin.keepCached() || !plugin.isCacheExpired()) continue;
			// Removes only if the ID still maps to this plugin, then clears its cached flag so the
			// object itself reports that it left the cache.
			pluginMap.remove(plugin.getPluginID(), plugin);
			plugin.isCached(false);
			i++;
		}
		return i;
	}

	@Override
	public int getCacheSize() {
		return pluginMap.size();
	}

	@Override
	public int getCacheSize(boolean keepCached) {
		int i = 0;
		for (NPlugin plugin : pluginMap.values()) {
			if (keepCached == plugin.keepCached()) i++;
		}
		return i;
	}

}
