/*
 * Refreshes cached servers a batch at a time, with each scheduled run picking up where the last
 * stopped via a stored index. Each visited server is refreshed, then its meta is reloaded by
 * server ID.
 */
package me.syvoro.networkcore.spigot.runnable;

import java.util.List;

import me.syvoro.networkcore.datasource.ADataSource;
import me.syvoro.networkcore.datasource.AServerDataSource;
import me.syvoro.networkcore.datasource.AServerMetaDataSource;
import me.syvoro.networkcore.object.Server;
import me.syvoro.networkcore.spigot.NetworkCore;

import org.bukkit.scheduler.BukkitRunnable;

public class ServerCacheRunnable extends BukkitRunnable {
    // Amount to update at a time.
    private static final int BATCH_SIZE = 1;
    /**
     * Position of the next server to refresh; it persists across runs, so with three servers
     * successive runs visit 0, 1, 2, 0.
     */
    private int index;
    private NetworkCore plugin;

    public ServerCacheRunnable(NetworkCore plugin) {
        this.plugin = plugin;
    }

    public void run() {
        ADataSource dataSource = plugin.getDataSource();
        AServerDataSource serverDataSource = dataSource.getServerDataSource();
        AServerMetaDataSource serverMetaDataSource = dataSource.getServerMetaDataSource();
        List<Server> serverList = serverDataSource.getCachedServers();
        // Update servers
        for (int i = 0; i < BATCH_SIZE; i++) {
            // Stops on an empty list before get would throw.
            if (i >= serverList.size()) break;
            // Wraps to the start, also covering a list that shrank since the last run.
            if (index >= serverList.size()) index = 0;
            Server server = serverList.get(index);
            serverDataSource.refreshServer(server);
            server.setMeta(serverMetaDataSource.getServerMeta(server.getServerID()));
            index++;
        }
    }
}
