/*
 * On each world load, finds the stored NWorld for the local server and the world's name, adding a
 * record if none exists. It then registers the NWorld together with the Bukkit World in the world
 * cache.
 */
package me.syvoro.networkcore.spigot.listener;

import me.syvoro.networkcore.NetworkCoreAPI;
import me.syvoro.networkcore.datasource.ADataSource;
import me.syvoro.networkcore.datasource.AWorldDataSource;
import me.syvoro.networkcore.object.NWorld;
import me.syvoro.networkcore.object.Server;
import me.syvoro.networkcore.spigot.NetworkCore;

import org.bukkit.World;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.world.WorldLoadEvent;

public class WorldLoadListener implements Listener {
    private final NetworkCore plugin;

    /**
     * Instantiates a new world load listener.
     *
     * @param plugin
     *            the plugin
     */

    public WorldLoadListener(final NetworkCore plugin) {
        this.plugin = plugin;
    }

    /**
     * LOWEST makes the cache entry exist before other handlers for the same load event run.
     */
    @EventHandler(priority = EventPriority.LOWEST)
    public void onWorldLoad(final WorldLoadEvent e) {
        final World world = e.getWorld();

        final ADataSource dataSource = NetworkCoreAPI.getDataSource();
        final AWorldDataSource worldDataSource = dataSource.getWorldDataSource();
        final Server server = dataSource.getServerDataSource().getLocalServer();

        // The lookup is keyed by both the server ID and the world name, so a world with the same
        // name on another server is a separate record.
        NWorld nworld = worldDataSource.getWorld(server.getServerID(), world.getName());

        if (nworld == null) {
            /*
             * The world isn't in the database yet, so it is added.
             */

            nworld = new NWorld(null, server.getServerID(), world.getName());

            // If the insert fails, the error is logged and the world is not cached at all.
            if (!worldDataSource.addWorld(nworld)) {
                plugin.getLogger().severe("Failed to add world " + world.getName() + " to the database!");
                return;
            }
        }

        // A found record and a newly added one both end up here, paired with the loaded Bukkit
        // World.
        worldDataSource.getWorldCacheContainer().addWorld(nworld, world);
    }
}
