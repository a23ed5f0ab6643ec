/*
 * Keeps this server's runtime record current in the database. Constructing it schedules it on an
 * async repeating timer, and each run stamps the local runtime's last ping date with the current
 * time and writes it through the runtime data source, logging a severe message when the update
 * returns false.
 */
package me.syvoro.networkcore.spigot.runnable;

import java.sql.Date;

import me.syvoro.networkcore.NetworkCoreAPI;
import me.syvoro.networkcore.object.LocalServer;
import me.syvoro.networkcore.object.Server;
import me.syvoro.networkcore.object.ServerRuntime;
import me.syvoro.networkcore.spigot.NetworkCore;

import org.bukkit.scheduler.BukkitRunnable;

public class ServerRuntimeRunnable extends BukkitRunnable {
    
    private final NetworkCore plugin;
    /**
     * Both values are in server ticks: 10 * 20 = 200 ticks, about 10 seconds at 20 ticks per
     * second, for the first delay and for each later interval.
     */
    private static final long DELAY = 10 * 20;
    private static final long PERIOD = 10 * 20;
    
    /**
     * Update this server's runtime asynchronously
     * 
     * @param plugin NetworkCore
     */
    public ServerRuntimeRunnable(NetworkCore plugin) {
        this.plugin = plugin;
        this.runTaskTimerAsynchronously(plugin, DELAY, PERIOD);
    }
    
    @Override
    public void run() {
        
        LocalServer server = Server.getLocalServer();
        ServerRuntime runtime = server.getRuntime();
        
        //Set last ping date to now
        runtime.setLastPingDate(new Date(System.currentTimeMillis()));
        
        //Update runtime in database
        if (!NetworkCoreAPI.getDataSource().getServerRuntimeDataSource().updateRuntime(runtime)) {
            plugin.getLogger().severe("Failed to update server runtime!");
        }
        
    }
    
}
