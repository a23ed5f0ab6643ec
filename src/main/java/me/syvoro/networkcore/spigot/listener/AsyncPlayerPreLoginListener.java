package me.syvoro.networkcore.spigot.listener;

import java.util.UUID;

import me.syvoro.networkcore.NetworkCoreAPI;
import me.syvoro.networkcore.datasource.AUserDataSource;
import me.syvoro.networkcore.object.User;
import me.syvoro.networkcore.object.UserType;
import me.syvoro.networkcore.spigot.NetworkCore;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.AsyncPlayerPreLoginEvent;

public class AsyncPlayerPreLoginListener implements Listener {
    private NetworkCore plugin;

    /**
     * Instantiates a new async player pre login listener.
     *
     * @param plugin
     *            the plugin
     */

    public AsyncPlayerPreLoginListener(final NetworkCore plugin) {
        this.plugin = plugin;
    }

    /**
     * Runs off the main thread, so the blocking database calls only delay this login.
     */
    @EventHandler
    public void onAsyncPlayerPreLogin(final AsyncPlayerPreLoginEvent e) {
        final String name = e.getName();
        final UUID uuid = e.getUniqueId();

        final AUserDataSource userDataSource = NetworkCoreAPI.getDataSource().getUserDataSource();
        User user = userDataSource.getUser(uuid);

        // A stored user under this name but another UUID is another account that held the name
        // before: it gives the name up (keeping its UUID in its place until it joins again) and
        // this player gets a user of its own.
        if (user == null) {
            user = userDataSource.getUser(UserType.MINECRAFT_PLAYER, name);
            if (user != null) {
                user.setName(user.getUUID().toString());
                userDataSource.updateUser(user);
                user = null;
            }
        }

        // Even if adding fails, the new user is still checked below. Its UUID and name already
        // match, so no update happens.
        if (user == null) {
            user = new User(null, UserType.MINECRAFT_PLAYER, uuid, name);

            if (!userDataSource.addUser(user)) {
                plugin.getLogger().severe("Failed to add new User to database");
            } else {
                plugin.getLogger().info("Created new User for " + name + " / " + uuid);
            }
        }

        boolean changed = false;

        // A user found by UUID may get a new name in the next check.
        if (!user.getUUID().equals(uuid)) {
            plugin.getLogger().warning("Player UUID has changed! Updating User...");
            user.setUUID(uuid);
            changed = true;
        }

        if (!user.getName().equals(name)) {
            plugin.getLogger().warning("Player name has changed! Updating User...");
            user.setName(name);
            changed = true;
        }

        if (changed) {
            if (userDataSource.updateUser(user)) {
                plugin.getLogger().info("Updated User!");
            } else {
                plugin.getLogger().severe("Failed to update User!");
            }
        }
    }
}
