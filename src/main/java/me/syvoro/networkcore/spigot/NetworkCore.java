/*
 * Starts and stops NetworkCore on a Spigot server. onEnable loads the config, registers the join
 * and chat listeners, and connects to MySQL; if that fails it stops early. Otherwise it publishes
 * the data source and finds or adds this server's record. It then closes what a previous run left
 * open, stores a new runtime, and registers the plugin. Last, it registers the remaining listeners
 * and schedules the periodic tasks. onDisable stamps the runtime's stop date and then closes the
 * data source. dataSource stays null whenever startup stopped early.
 */
package me.syvoro.networkcore.spigot;

import com.google.common.collect.Maps;

import java.sql.Date;
import java.util.Map;

import me.syvoro.networkcore.NetworkCoreAPI;
import me.syvoro.networkcore.datasource.ADataSource;
import me.syvoro.networkcore.datasource.mysql.MySQLDataSource;
import me.syvoro.networkcore.object.LocalServer;
import me.syvoro.networkcore.object.MySQL;
import me.syvoro.networkcore.object.MySQLSetting;
import me.syvoro.networkcore.object.NPlugin;
import me.syvoro.networkcore.object.Server;
import me.syvoro.networkcore.object.ServerRuntime;
import me.syvoro.networkcore.object.ServerRuntimeID;
import me.syvoro.networkcore.object.ServerType;
import me.syvoro.networkcore.object.UserConnect;
import me.syvoro.networkcore.plugin.updater.RieksenPluginUpdater;
import me.syvoro.networkcore.spigot.listener.AsyncPlayerChatListener;
import me.syvoro.networkcore.spigot.listener.AsyncPlayerPreLoginListener;
import me.syvoro.networkcore.spigot.listener.InventoryClickListener;
import me.syvoro.networkcore.spigot.listener.PlayerCommandPreprocessListener;
import me.syvoro.networkcore.spigot.listener.PlayerJoinListener;
import me.syvoro.networkcore.spigot.listener.PlayerQuitListener;
import me.syvoro.networkcore.spigot.listener.WorldLoadListener;
import me.syvoro.networkcore.spigot.object.ChatInputContainer;
import me.syvoro.networkcore.spigot.object.ConfigFileHelper;
import me.syvoro.networkcore.spigot.runnable.AsyncPluginTickRunnable;
import me.syvoro.networkcore.spigot.runnable.CooldownCleanupRunnable;
import me.syvoro.networkcore.spigot.runnable.PluginUpdaterRunnable;
import me.syvoro.networkcore.spigot.runnable.ServerCacheRunnable;
import me.syvoro.networkcore.spigot.runnable.ServerRuntimeRunnable;
import me.syvoro.networkcore.spigot.runnable.SyncPluginTickRunnable;
import me.syvoro.networkcore.spigot.runnable.UserCacheHealthRunnable;

import org.bukkit.World;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.event.world.WorldLoadEvent;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * The Spigot start of NetworkCore. Without a working MySQL connection it only offers the setup
 * chat to players with ncore.setup.
 */
public class NetworkCore extends JavaPlugin {
    /**
     * Created with the plugin, so the setup chat inputs work even without a database.
     */
    private final ChatInputContainer chatInputContainer = new ChatInputContainer();
    private ConfigFileHelper configHelper;
    /**
     * Null until MySQL is connected and initialised; onDisable relies on that.
     */
    private MySQLDataSource dataSource;

    @Override
    public void onEnable() {
        NetworkCoreAPI.setLogger(getLogger());

        configHelper = new ConfigFileHelper(this);
        // A failed load is only logged, and startup carries on.
        if (!configHelper.load()) {
            getLogger().severe("Failed to load config.yml");
        }

        final PluginManager pluginManager = getServer().getPluginManager();
        // Registered before connecting, so that without MySQL players with ncore.setup can still
        // reach the setup chat.
        pluginManager.registerEvents(new PlayerJoinListener(this), this);
        pluginManager.registerEvents(new AsyncPlayerChatListener(this), this);

        final MySQLDataSource mysqlDataSource = connect();
        // A failed connection and a failed init are treated alike. Both leave dataSource null and
        // skip every listener and task registered below.
        if (mysqlDataSource == null || !mysqlDataSource.init()) {
            getLogger().severe("NetworkCore has no datasource; a player with ncore.setup can set up MySQL");
            return;
        }
        // Set only after init succeeded, so the getters and onDisable never see a half-started
        // source.
        dataSource = mysqlDataSource;
        NetworkCoreAPI.setDataSource(dataSource);

        // The server is identified across restarts by the server-name from config.yml.
        final LocalServer server = initLocalServer(configHelper.getYaml().getString("settings.server-name"));
        // Runs before the new runtime is stored, so only runtimes from earlier runs can be closed.
        closeUnfinishedRuntimes(server);

        final Date now = new Date(System.currentTimeMillis());
        // Created without an ID, like the new server and plugin records.
        final ServerRuntime runtime = new ServerRuntime(null, server.getServerID(), now, now, null);
        // A failed insert is only logged. The runtime is still attached, so onDisable still stamps
        // its stop date.
        if (!dataSource.getServerRuntimeDataSource().addRuntime(runtime)) {
            getLogger().severe("Failed to add server runtime!");
        }
        server.setRuntime(runtime);

        // May throw IllegalStateException, which ends onEnable after the runtime was already
        // stored and before any further listener or task is registered.
        registerPlugin();

        pluginManager.registerEvents(new AsyncPlayerPreLoginListener(this), this);
        pluginManager.registerEvents(new PlayerCommandPreprocessListener(this), this);
        pluginManager.registerEvents(new PlayerQuitListener(this), this);
        pluginManager.registerEvents(new InventoryClickListener(), this);
        // Kept in a local so that worlds already loaded before the listener was registered can be
        // passed through it below.
        final WorldLoadListener worldLoadListener = new WorldLoadListener(this);
        pluginManager.registerEvents(worldLoadListener, this);
        // Each world loaded before the listener existed gets a constructed WorldLoadEvent and is
        // handled like a newly loaded one.
        for (final World world : getServer().getWorlds()) {
            worldLoadListener.onWorldLoad(new WorldLoadEvent(world));
        }

        new ServerRuntimeRunnable(this);
        // Delays and periods are in server ticks, at 20 per second. 1L runs every tick, 20L * 60 =
        // 1200 is a minute, 20L * 60 * 60 = 72000 is an hour and 20L * 10 = 200 is ten seconds.
        new SyncPluginTickRunnable(this).runTaskTimer(this, 1L, 1L);
        new AsyncPluginTickRunnable(this).runTaskTimerAsynchronously(this, 1L, 1L);
        new CooldownCleanupRunnable().runTaskTimerAsynchronously(this, 20L * 60, 20L * 60);
        // The first check comes after one second, then once an hour.
        new PluginUpdaterRunnable().runTaskTimerAsynchronously(this, 20L, 20L * 60 * 60);
        new ServerCacheRunnable(this).runTaskTimerAsynchronously(this, 20L * 10, 20L * 10);
        // Scheduled on the main server thread, unlike the other cache task above.
        new UserCacheHealthRunnable(this).runTaskTimer(this, 20L * 60, 20L * 60);
    }

    /**
     * Connects to the database that config.yml names, or gives null.
     */
    private MySQLDataSource connect() {
        // The connection settings are read from four keys under settings.backends.mysql.
        final YamlConfiguration yaml = configHelper.getYaml();
        try {
            final MySQLSetting setting = new MySQLSetting(yaml.getString("settings.backends.mysql.host"),
                    yaml.getString("settings.backends.mysql.database"), yaml.getString("settings.backends.mysql.username"),
                    yaml.getString("settings.backends.mysql.password"));
            // The MySQL constructor connects at once, so an unreachable database throws here. The
            // broad catch also covers failures in building the MySQLDataSource.
            return new MySQLDataSource(new MySQL(setting));
        } catch (final Exception e) {
            getLogger().severe("Failed to connect to MySQL: " + e.getMessage());
            return null;
        }
    }

    /**
     * Gets this server from the database by name, or adds it, and caches it as the local server.
     */
    private LocalServer initLocalServer(final String name) {
        // The server record is looked up by name only.
        final Server stored = dataSource.getServerDataSource().getServer(name);
        final LocalServer server;
        if (stored == null) {
            server = new LocalServer(null, name, ServerType.SPIGOT);
            // A failed insert throws, which ends onEnable after the data source was already
            // published.
            if (!dataSource.getServerDataSource().addServer(server)) {
                throw new IllegalStateException("Failed to add server " + name);
            }
        } else {
            // The stored record is copied into a LocalServer, carrying over its ID, name, type and
            // meta.
            server = new LocalServer(stored.getServerID(), stored.getName(), stored.getType());
            server.setMeta(stored.getServerMeta());
        }
        dataSource.getServerDataSource().getServerCacheContainer().setLocalServer(server);
        return server;
    }

    /**
     * Stops the runtimes and closes the connects that a previous run left open, at the runtime's
     * last ping.
     */
    private void closeUnfinishedRuntimes(final LocalServer server) {
        // Holds each closed runtime's last ping, so that connects from that runtime can end at the
        // same moment.
        final Map<ServerRuntimeID, Date> lastPings = Maps.newHashMap();
        for (final ServerRuntime runtime : dataSource.getServerRuntimeDataSource().getUnfinishedRuntimes(server.getServerID())) {
            // The last ping is the last moment the old runtime is known to have been alive, so it
            // becomes the stop date.
            runtime.setStopDate(runtime.getLastPingDate());
            dataSource.getServerRuntimeDataSource().updateRuntime(runtime);
            lastPings.put(runtime.getRuntimeID(), runtime.getLastPingDate());
        }
        for (final UserConnect connect : dataSource.getUserConnectDataSource().getOpenConnects(server.getServerID())) {
            final Date lastPing = lastPings.get(connect.getRuntimeID());
            // A connect whose runtime was not among those just closed has no entry here, so it
            // ends at the current time instead.
            connect.setQuitDate(lastPing != null ? lastPing : new Date(System.currentTimeMillis()));
            dataSource.getUserConnectDataSource().updateConnect(connect);
        }
    }

    /**
     * Registers NetworkCore as a plugin of the network, with its update checker, and with the
     * cache containers of the data sources as its async ticks.
     */
    private void registerPlugin() {
        // An existing plugin record with this name is reused; only a missing one is added.
        NPlugin plugin = dataSource.getPluginDataSource().getPlugin(getName());
        if (plugin == null) {
            plugin = new NPlugin(null, getName());
            if (!dataSource.getPluginDataSource().addPlugin(plugin)) {
                throw new IllegalStateException("Failed to add plugin " + getName());
            }
        }
        plugin.setUpdater(new RieksenPluginUpdater<NetworkCore>(plugin.getPluginID(), this));
        // Each cache container of the data sources is attached as an async tick of this plugin.
        plugin.addAsyncTick(dataSource.getLanguageDataSource().getLanguageCacheContainer());
        plugin.addAsyncTick(dataSource.getPluginDataSource().getPluginCacheContainer());
        plugin.addAsyncTick(dataSource.getMessageSectionDataSource().getSectionCacheContainer());
        plugin.addAsyncTick(dataSource.getMessageDataSource().getMessageCacheContainer());
        plugin.addAsyncTick(dataSource.getLocationDataSource().getLocationCacheContainer());
        plugin.addAsyncTick(dataSource.getSimpleLocationDataSource().getLocationCacheContainer());
        plugin.addAsyncTick(dataSource.getServerDataSource().getServerCacheContainer());
        plugin.addAsyncTick(dataSource.getUserDataSource().getUserCacheContainer());
        plugin.addAsyncTick(dataSource.getWorldDataSource().getWorldCacheContainer());
        // Registered last, once the updater and every tick are attached.
        dataSource.getPluginDataSource().registerPlugin(plugin);
    }

    @Override
    public void onDisable() {
        // The data source is null when startup stopped early, leaving no runtime to stamp and no
        // data source to close.
        if (dataSource == null) {
            return;
        }
        final LocalServer server = dataSource.getServerDataSource().getLocalServer();
        // The runtime check guards a server that never had a runtime set.
        if (server != null && server.hasRuntime()) {
            server.getRuntime().setStopDate(new Date(System.currentTimeMillis()));
            dataSource.getServerRuntimeDataSource().updateRuntime(server.getRuntime());
        }
        // Closed last, because the runtime update above still needs the data source.
        dataSource.close();
    }

    public ChatInputContainer getChatInputContainer() {
        return chatInputContainer;
    }

    public ConfigFileHelper getConfigHelper() {
        return configHelper;
    }

    /**
     * Returns null when MySQL was not set up.
     */
    public ADataSource getDataSource() {
        return dataSource;
    }
}
