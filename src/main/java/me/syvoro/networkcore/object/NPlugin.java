package me.syvoro.networkcore.object;

import com.google.common.collect.Lists;

import java.util.List;

import me.syvoro.networkcore.NetworkCoreAPI;
import me.syvoro.networkcore.plugin.PluginUpdater;

import org.apache.commons.lang.Validate;

/**
 * A plugin record identified by name, with an ID assigned once and the tick lists run for it.
 */
public class NPlugin implements ICache {
	
	private PluginID pluginID;
	private final String name;
	
	/**
	 * Looks up through the global data source rather than any container instance.
	 */
	public static NPlugin getPlugin(PluginID pluginID) {
		return NetworkCoreAPI.getDataSource().getPluginDataSource().getPlugin(pluginID);
	}
	
	public static NPlugin getPlugin(String name) {
		return NetworkCoreAPI.getDataSource().getPluginDataSource().getPlugin(name);
	}
	
	public NPlugin(PluginID pluginID, String name) {
		Validate.notNull(name, "Name cannot be null");
		this.pluginID = pluginID;
		this.name = name;
	}
	
	public void setPluginID(PluginID pluginID) {
		// The ID can be set once; a second call throws.
		if (this.pluginID != null)
			throw new IllegalStateException("Plugin already has pluginID");
		this.pluginID = pluginID;
	}
	
	/**
	 * Checks if this plugin contains a pluginID.
	 * @return Returns true if has pluginID.
	 */
	public boolean hasPluginID() {
		return pluginID != null;
	}
	
	/**
	 * Gets the plugin ID. (May be null)
	 * 
	 * @return Returns the plugin ID.
	 */
	public PluginID getPluginID() {
		return pluginID;
	}
	
	/**
	 * Gets the name of the plugin.
	 * 
	 * @return Returns the name of the plugin.
	 */
	public String getName() {
		return name;
	}
	
	//Ticks
	private final List<ITick> asyncTickList = Lists.newArrayList();
	/**
	 * Plain ArrayLists: adding a tick while asyncTick or syncTick iterates throws
	 * ConcurrentModificationException.
	 */
	private final List<ITick> syncTickList = Lists.newArrayList();

	/**
	 * Handles the async tick.
	 */
	public void asyncTick() {
		// Ticks run in the order they were added; an exception stops the rest of this pass.
		for (ITick tick : asyncTickList)
			tick.tick();
	}

	/**
	 * Adds an async tick.
	 * 
	 * @param tick - The tick to add.
	 */
	public void addAsyncTick(ITick tick) {
		Validate.notNull(tick, "Tick cannot be null");
		asyncTickList.add(tick);
	}

	/**
	 * Handles the sync tick.
	 */
	public void syncTick() {
		for (ITick tick : syncTickList)
			tick.tick();
	}

	/**
	 * Adds a sync tick.
	 * 
	 * @param tick - The tick to add.
	 */
	public void addSyncTick(ITick tick) {
		Validate.notNull(tick, "Tick cannot be null");
		syncTickList.add(tick);
	}
	
	//Updater
	private PluginUpdater updater;
	
	public void setUpdater(PluginUpdater updater) {
		this.updater = updater;
	}
	
	public PluginUpdater getUpdater() {
		return updater;
	}
	
	//ICache
	private long lastUpdate = System.currentTimeMillis();
	private boolean isCached;
	private boolean keepCached;
	
	@Override
	public boolean isCached() {
		return isCached;
	}
	@Override
	public void isCached(boolean isCached) {
		this.isCached = isCached;
	}
	@Override
	public boolean isCacheExpired() {
		// Expires 300000 ms (5 minutes) after creation or the last resetCacheExpiration;
		// keepCached does not affect this check.
		return System.currentTimeMillis() - lastUpdate > 300000L;
	}
	@Override
	public boolean keepCached() {
		return keepCached;
	}
	@Override
	public void keepCached(boolean keepCached) {
		this.keepCached = keepCached;
	}
	@Override
	public void resetCacheExpiration() {
		lastUpdate = System.currentTimeMillis();
	}
	
}
