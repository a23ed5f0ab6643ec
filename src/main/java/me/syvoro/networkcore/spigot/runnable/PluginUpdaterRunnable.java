/*
 * Looks for updates for each cached plugin that has an updater and logs a notice block for each
 * update found. Problems are handled per plugin, so one plugin's failed check or exception only
 * logs a warning and the loop goes on to the rest.
 */
package me.syvoro.networkcore.spigot.runnable;

import java.util.Collection;
import java.util.logging.Logger;

import me.syvoro.networkcore.NetworkCoreAPI;
import me.syvoro.networkcore.object.NPlugin;
import me.syvoro.networkcore.plugin.PluginUpdater;
import me.syvoro.networkcore.plugin.UpdateInfo;

import org.bukkit.scheduler.BukkitRunnable;

public class PluginUpdaterRunnable extends BukkitRunnable {
    
    @Override
    public void run() {
        
        Collection<NPlugin> plugins = NetworkCoreAPI.getDataSource().getPluginDataSource().getPluginCacheContainer().getPlugins();
        Logger log = NetworkCoreAPI.getLogger();
        
        // A null plugin collection ends the whole run with one warning instead of failing when the
        // loop starts.
        if (plugins == null) {
            log.warning("Failed to check for plugin updates.");
            return;
        }
        
        for (NPlugin plugin : plugins) {
            try {
                
                PluginUpdater updater = plugin.getUpdater();
                // Plugins without an updater are skipped with no log output.
                if (updater == null) continue;
                
                //Attempt to get new info
                if (!updater.checkForUpdates()) {
                    log.warning("Failed to check for updates for " + plugin.getName());
                    continue;
                }
                
                // hasUpdate and getUpdateInfo are only reached after checkForUpdates returned true
                // in this run.
                if (updater.hasUpdate()) {
                    
                    UpdateInfo info = updater.getUpdateInfo();
                    log.info("");
                    log.info("----[ " + plugin.getName() + " v" + info.getVersion() + " Update Available ]----");
                    log.info("");
                    // Description, info URL and download URL are each optional; a null one is left
                    // out together with its blank spacer line.
                    if (info.getDescription() != null) {
                        log.info(info.getDescription());
                        log.info("");
                    }
                    if (info.getInfoURL() != null) {
                        log.info("Info: " + info.getInfoURL());
                        log.info("");
                    }
                    if (info.getDownloadURL() != null) {
                        log.info("Download: " + info.getDownloadURL());
                        log.info("");
                    }
                    
                }
                
            } catch (Exception e) {
                // Any exception thrown for this plugin has its stack trace printed and is logged
                // as a failed check, then the next plugin is tried.
                e.printStackTrace();
                log.warning("Failed to check for updates for " + plugin.getName());
            }
        }
        
    }
    
}
