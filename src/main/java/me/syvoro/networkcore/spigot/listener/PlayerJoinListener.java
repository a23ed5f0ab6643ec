/*
 * Handles player joins in two passes. The LOWEST handler caches the player's User and records a
 * UserConnect for this session, which later code reads through user.getConnect(). The normal
 * handler then either leads a player with setup permission into data source setup when no data
 * source exists, or reports available plugin updates to permitted players when one does.
 */
package me.syvoro.networkcore.spigot.listener;

import java.sql.Date;
import java.util.Collection;

import me.syvoro.networkcore.NetworkCoreAPI;
import me.syvoro.networkcore.datasource.AUserDataSource;
import me.syvoro.networkcore.object.NPlugin;
import me.syvoro.networkcore.object.Server;
import me.syvoro.networkcore.object.User;
import me.syvoro.networkcore.object.UserConnect;
import me.syvoro.networkcore.plugin.PluginUpdater;
import me.syvoro.networkcore.plugin.UpdateInfo;
import me.syvoro.networkcore.spigot.NetworkCore;
import me.syvoro.networkcore.spigot.chatinput.SetupMySQLDataSourceChatInput;
import me.syvoro.networkcore.spigot.object.ChatInput;

import org.bukkit.ChatColor;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.scheduler.BukkitRunnable;

public class PlayerJoinListener implements Listener {
    private final NetworkCore plugin;

    /**
     * Instantiates a new player join listener.
     *
     * @param plugin
     *            the plugin
     */

    public PlayerJoinListener(final NetworkCore plugin) {
        this.plugin = plugin;
    }

    /**
     * LOWEST makes this run before the other join handlers, including onPlayerJoinNormal below, so
     * they find the user cached and its connect set.
     */
    @EventHandler(priority = EventPriority.LOWEST)
    public void onPlayerJoinLowest(final PlayerJoinEvent e) {
        final Player player = e.getPlayer();

        // Without a data source (setup mode) there is no user to cache and no connect to record.
        if (NetworkCoreAPI.getDataSource() == null) {
            return;
        }

        final AUserDataSource userDataSource = NetworkCoreAPI.getDataSource().getUserDataSource();
        // The user is looked up by UUID; the pre-login listener normally creates or updates it. If
        // it is still missing, the player gets no cache entry and no connect.
        final User user = User.getUser(player.getUniqueId());

        if (user == null) {
            plugin.getLogger().severe("Failed to retrieve User for Player " + player.getName() + "!");
            return;
        }

        // The cache entry is keyed to this Player object.
        userDataSource.getUserCacheContainer().addUser(player, user);

        // The connect stores the user ID, the local server's runtime ID, the login name, the
        // address host string and the join time as a java.sql.Date built from the current millis.
        final UserConnect connect = new UserConnect(null, user.getUserID(), Server.getLocalServer().getRuntime()
                .getRuntimeID(), player.getName(), player.getAddress().getHostString(), new Date(System
                .currentTimeMillis()), null);

        if (!NetworkCoreAPI.getDataSource().getUserConnectDataSource().addConnect(connect)) {
            plugin.getLogger().severe("Failed to add user connect!");
            return;
        }

        // The connect is attached only after a successful insert, so a failed insert leaves the
        // user without a connect for this session.
        user.setConnect(connect);
    }

    @EventHandler
    public void onPlayerJoinNormal(final PlayerJoinEvent e) {
        final Player player = e.getPlayer();

        // handleSetup acts only when no data source exists, while handleUpdateChecker acts only
        // when one does, so at most one of them does anything for a given join.
        handleSetup(player);
        handleUpdateChecker(player);
    }

    private void handleSetup(final Player player) {
        if (!player.hasPermission("ncore.setup")) {
            return;
        }

        if (NetworkCoreAPI.getDataSource() != null) {
            return;
        }

        // Two chained 100-tick delays on the main thread: the intro messages arrive about 5
        // seconds after join (at 20 ticks per second), and the setup input opens 100 ticks after
        // that, about 200 ticks in total.
        new BukkitRunnable() {
            @Override
            public void run() {
                player.sendMessage(ChatColor.translateAlternateColorCodes('&', "&7&lNetworkCore Installation"));
                player.sendMessage("");
                player.sendMessage(ChatColor.translateAlternateColorCodes('&',
                        "&cNetworkCore failed to establish datasource connection"));
                player.sendMessage(ChatColor.translateAlternateColorCodes('&',
                        "&ePlease follow the instructions to setup the datasource connection"));

                new BukkitRunnable() {
                    @Override
                    public void run() {
                        final ChatInput input = new SetupMySQLDataSourceChatInput(plugin, player);

                        // The setup input is opened for this player through the plugin's chat
                        // input container.
                        plugin.getChatInputContainer().openChatInput(player, input);
                    }
                }.runTaskLater(plugin, 100L);
            }
        }.runTaskLater(plugin, 100L);
    }

    /**
     * Only players with ncore.update are told about updates, and only while a data source holds
     * the plugins. The check runs asynchronously after 100 ticks.
     */
    private void handleUpdateChecker(final Player player) {
        if (!player.hasPermission("ncore.update") || (NetworkCoreAPI.getDataSource() == null)) {
            return;
        }

        new BukkitRunnable() {
            public void run() {
                // Plugins are read from the cache container, not queried from the database.
                final Collection<NPlugin> plugins = NetworkCoreAPI.getDataSource().getPluginDataSource()
                        .getPluginCacheContainer()
                        .getPlugins();

                for (final NPlugin nplugin : plugins) {
                    final PluginUpdater updater = nplugin.getUpdater();

                    // Plugins without an updater, or whose updater reports no update, produce no
                    // messages.
                    if ((updater == null) || !updater.hasUpdate()) {
                        continue;
                    }

                    final UpdateInfo info = updater.getUpdateInfo();

                    // For a plugin named "Foo" with update version "1.2", the header reads "----[
                    // Foo v1.2 Update Available ]----" with colour codes.
                    player.sendMessage(ChatColor.translateAlternateColorCodes('&', "&8&m----&8[ &6&l"
                            + nplugin.getName() + " v" + info.getVersion() + " Update Available &8]&m----"));
                    player.sendMessage("");

                    // Description, info URL and download URL are each optional. Each one that is
                    // present is sent followed by a blank line.
                    if (info.getDescription() != null) {
                        player.sendMessage(info.getDescription());
                        player.sendMessage("");
                    }

                    if (info.getInfoURL() != null) {
                        player.sendMessage(ChatColor.translateAlternateColorCodes('&', "&eInfo: &f" + info.getInfoURL()));
                        player.sendMessage("");
                    }

                    if (info.getDownloadURL() != null) {
                        player.sendMessage(ChatColor.translateAlternateColorCodes('&', "&eDownload: &f" + info.getDownloadURL()));
                        player.sendMessage("");
                    }
                }
            }
        }.runTaskLaterAsynchronously(plugin, 100L);
    }
}
