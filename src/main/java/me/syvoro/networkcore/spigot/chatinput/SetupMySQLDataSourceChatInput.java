/*
 * Walks a command sender through entering the MySQL host, database, username and password in chat,
 * one value per message. It then tests the connection and, if the test works, saves the settings
 * as the backend and stops the server. The four fields double as the wizard's state: the first
 * null field is the one the next message fills, and sendStatus prompts for that same field. Typing
 * reset at any step clears all four and starts over.
 */
package me.syvoro.networkcore.spigot.chatinput;

import me.syvoro.networkcore.object.MySQL;
import me.syvoro.networkcore.object.MySQLSetting;
import me.syvoro.networkcore.spigot.NetworkCore;
import me.syvoro.networkcore.spigot.object.ChatInput;
import me.syvoro.networkcore.spigot.object.ConfigFileHelper;

import net.md_5.bungee.api.ChatColor;

import org.bukkit.command.CommandSender;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.scheduler.BukkitRunnable;

public class SetupMySQLDataSourceChatInput extends ChatInput {
    private final NetworkCore plugin;
    private final CommandSender sender;
    private String host;
    private String database;
    private String username;
    private String password;

    public SetupMySQLDataSourceChatInput(NetworkCore plugin, CommandSender sender) {
        this.plugin = plugin;
        this.sender = sender;
    }

    @Override
    public void onOpen() {
        sender.sendMessage(ChatColor.translateAlternateColorCodes('&', "&7&lNetworkCore MySQL DataSource Setup"));
        sender.sendMessage("");
        sender.sendMessage(ChatColor.translateAlternateColorCodes('&', "&eYou can type &6reset &eto reset previous input"));
        sendStatus();
    }

    @Override
    public void onMessage(String message) {
        // Reset is checked first, so the word reset can never be stored as a value; after a reset,
        // sendStatus asks for the host again.
        if (message.equalsIgnoreCase("reset")) {
            resetInput();
        } else if (host == null) {
            host = message;
        } else if (database == null) {
            database = message;
        } else if (username == null) {
            username = message;
        } else if (password == null) {
            password = message;
            // Only the last value triggers the test, and by then all four fields are set.
            if (testConnection()) {
                sender.sendMessage(ChatColor.translateAlternateColorCodes('&', "&a&lCongratulations! &aThe MySQL connection was successfully established"));
                sender.sendMessage(ChatColor.translateAlternateColorCodes('&', "&eSaving configured MySQL settings..."));
                ConfigFileHelper config = plugin.getConfigHelper();
                YamlConfiguration yaml = config.getYaml();
                // Writes mysql as settings.backend, and the four values go into the existing
                // settings.backends.mysql section.
                yaml.set("settings.backend", "mysql");
                ConfigurationSection mysql = yaml.getConfigurationSection("settings.backends.mysql");
                mysql.set("host", host);
                mysql.set("database", database);
                mysql.set("username", username);
                mysql.set("password", password);
                if (config.save()) {
                    sender.sendMessage(ChatColor.translateAlternateColorCodes('&', "&eSaved MySQL settings"));
                    sender.sendMessage(ChatColor.translateAlternateColorCodes('&', "&eStopping server in 10 seconds..."));
                    // The shutdown runs 200 ticks later, which at 20 ticks per second is the 10
                    // seconds the sender was told.
                    new BukkitRunnable() {
                        public void run() {
                            plugin.getServer().shutdown();
                        }
                    }.runTaskLater(plugin, 20 * 10);
                } else {
                    sender.sendMessage(ChatColor.translateAlternateColorCodes('&', "&4&lERROR: &cFailed to save MySQL settings"));
                }
                // Returning skips sendStatus. On both the saved and the failed-save paths the
                // fields stay filled, so any later message matches no branch and only a blank line
                // is sent.
                return;
            } else {
                sender.sendMessage(ChatColor.translateAlternateColorCodes('&', "&c&lOh no... &cWe were unable to establish the MySQL connection"));
                sender.sendMessage(ChatColor.translateAlternateColorCodes('&', "&cPlease try again..."));
                // Clearing all four fields after a failed test makes the closing sendStatus prompt
                // for the host again.
                resetInput();
            }
        }
        sendStatus();
    }

    private void resetInput() {
        host = null;
        database = null;
        username = null;
        password = null;
    }

    private void sendStatus() {
        sender.sendMessage("");
        if (host == null) {
            sender.sendMessage(ChatColor.translateAlternateColorCodes('&', "&ePlease specify the &bMySQL host (e.g. 127.0.0.1)"));
        } else if (database == null) {
            sender.sendMessage(ChatColor.translateAlternateColorCodes('&', "&ePlease specify the &bMySQL database (e.g. myDatabase)"));
        } else if (username == null) {
            sender.sendMessage(ChatColor.translateAlternateColorCodes('&', "&ePlease specify the &bMySQL username (e.g. myUsername)"));
        } else if (password == null) {
            sender.sendMessage(ChatColor.translateAlternateColorCodes('&', "&ePlease specify the &bMySQL password (e.g. myPassword)"));
        }
    }

    /**
     * Success means only that constructing MySQL with these settings threw nothing; any exception
     * counts as failure and is discarded.
     */
    private boolean testConnection() {
        try {
            MySQLSetting setting = new MySQLSetting(host, database, username, password);
            new MySQL(setting);
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
