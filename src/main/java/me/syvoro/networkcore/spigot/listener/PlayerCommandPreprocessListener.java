/*
 * Records each command a player sends as a chat entry tied to the player's current connect, and
 * writes it to the chat data source off the main thread.
 */
package me.syvoro.networkcore.spigot.listener;

import java.sql.Date;

import me.syvoro.networkcore.NetworkCoreAPI;
import me.syvoro.networkcore.object.User;
import me.syvoro.networkcore.spigot.NetworkCore;
import me.syvoro.networkcore.user.UserChat;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.scheduler.BukkitRunnable;

public class PlayerCommandPreprocessListener implements Listener {
    private final NetworkCore plugin;

    /**
     * Instantiates a new player command preprocess listener.
     *
     * @param plugin
     *            the plugin
     */

    public PlayerCommandPreprocessListener(final NetworkCore plugin) {
        this.plugin = plugin;
    }

    /**
     * MONITOR runs after all other priorities, so isCancelled reflects the final outcome, and that
     * flag is stored with the entry.
     */
    @EventHandler(priority = EventPriority.MONITOR)
    public void onPlayerCommandPreprocess(final PlayerCommandPreprocessEvent e) {
        final Player player = e.getPlayer();
        final User user = User.getUser(player);

        // Without a user the command is only logged as an error and nothing is recorded.
        if (user == null) {
            plugin.getLogger().severe("Failed to retrieve user for " + player.getName());
            return;
        }

        final UserChat chat = new UserChat(null, user.getConnect().getConnectID(), new Date(System
                .currentTimeMillis()),
                e.getMessage(), e.isCancelled());

        // The entry is built on the event thread, and only the database insert runs asynchronously
        // so it does not hold up the server.
        new BukkitRunnable() {
            @Override
            public void run() {
                NetworkCoreAPI.getDataSource().getUserChatDataSource().addChat(chat);
            }
        }.runTaskAsynchronously(plugin);
    }
}
