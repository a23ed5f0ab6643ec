/*
 * On each run, calls asyncTick on every plugin in the data source's plugin cache, in the cache's
 * iteration order; the constructor accepts the core plugin but stores nothing.
 */
package me.syvoro.networkcore.spigot.runnable;

import me.syvoro.networkcore.NetworkCoreAPI;
import me.syvoro.networkcore.object.NPlugin;
import me.syvoro.networkcore.spigot.NetworkCore;

import org.bukkit.scheduler.BukkitRunnable;

public class AsyncPluginTickRunnable extends BukkitRunnable {
    
    public AsyncPluginTickRunnable(NetworkCore plugin) {}
    
    @Override
    public void run() {
        
        for (NPlugin plugin : NetworkCoreAPI.getDataSource().getPluginDataSource().getPluginCacheContainer().getPlugins()) {
            plugin.asyncTick();
        }
        
    }
    
}
