/*
 * Closes a player's connect record when the player leaves, by stamping the quit time and saving
 * the record.
 */
package me.syvoro.networkcore.spigot.listener;

import java.sql.Date;

import me.syvoro.networkcore.NetworkCoreAPI;
import me.syvoro.networkcore.object.User;
import me.syvoro.networkcore.object.UserConnect;
import me.syvoro.networkcore.spigot.NetworkCore;

import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerQuitEvent;

public class PlayerQuitListener implements Listener {
    private final NetworkCore plugin;

    public PlayerQuitListener(final NetworkCore plugin) {
        this.plugin = plugin;
    }

    /**
     * Closes the connect that the join handler opened by giving it a quit date.
     */
    @EventHandler(priority = EventPriority.MONITOR)
    public void onPlayerQuit(final PlayerQuitEvent e) {
        // Reads only the user cache, so a player whose user was never cached gives null.
        final User user = User.getUser(e.getPlayer());

        // A missing user or connect is only logged, and the quit goes ahead without updating the
        // record.
        if (user == null || user.getConnect() == null) {
            plugin.getLogger().severe("Failed to retrieve connect for " + e.getPlayer().getName());
            return;
        }

        final UserConnect connect = user.getConnect();
        // The quit time is the current moment, stored as a java.sql.Date.
        connect.setQuitDate(new Date(System.currentTimeMillis()));

        // A failed save is only logged; the quit date stays set on the cached connect.
        if (!NetworkCoreAPI.getDataSource().getUserConnectDataSource().updateConnect(connect)) {
            plugin.getLogger().severe("Failed to update user connect!");
        }
    }
}
