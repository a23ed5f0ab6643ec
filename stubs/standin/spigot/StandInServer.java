// Stand-in for a Spigot server, which no registry serves: a plain host that enables the plugins on
// its classpath and plays the events typed on its console. It is no Minecraft server.
package standin.spigot;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Formatter;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.bukkit.Bukkit;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.AsyncPlayerPreLoginEvent;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.world.WorldLoadEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;

/**
 * Enables each plugin whose plugin.yml is on the classpath, with its data folder in
 * &lt;folder&gt;/plugins. Sync tasks run on one main thread at 20 ticks a second, async tasks on
 * other threads. Event handlers are called by priority; one that throws is logged and the rest
 * still run.
 */
public class StandInServer implements Server, PluginManager, BukkitScheduler {
    public static final String USAGE = "Console lines: world <name> | join <name> <uuid or -> [permission ...] | chat <name> <message>"
            + " | command <name> <command> | click <name> <slot> | quit <name> | wait <ticks> | stop";

    private final Logger logger = Logger.getLogger("Server");
    private final File pluginsFolder;
    private final List<JavaPlugin> plugins = new CopyOnWriteArrayList<JavaPlugin>();
    private final List<RegisteredHandler> handlers = new CopyOnWriteArrayList<RegisteredHandler>();
    private final List<Task> tasks = new CopyOnWriteArrayList<Task>();
    private final Map<String, StandInPlayer> players = new ConcurrentHashMap<String, StandInPlayer>();
    private final List<World> worlds = new CopyOnWriteArrayList<World>();
    private final BlockingQueue<Runnable> mainQueue = new LinkedBlockingQueue<Runnable>();
    private final ExecutorService asyncExecutor = Executors.newCachedThreadPool();
    private final AtomicInteger nextId = new AtomicInteger();
    private final CountDownLatch stopped = new CountDownLatch(1);
    private final Object tickLock = new Object();
    private final Thread mainThread = new Thread(this::runMainThread, "Server thread");
    private volatile boolean running = true;
    private volatile long currentTick;

    public StandInServer(File folder) {
        this.pluginsFolder = new File(folder, "plugins");
        Bukkit.setServer(this);
        mainThread.start();
    }

    /**
     * Loads and enables every plugin whose plugin.yml is on the classpath.
     */
    public void start() throws Exception {
        Enumeration<URL> descriptions = getClass().getClassLoader().getResources("plugin.yml");
        while (descriptions.hasMoreElements()) {
            PluginDescriptionFile description = new PluginDescriptionFile(descriptions.nextElement().openStream());
            JavaPlugin plugin = (JavaPlugin) Class.forName(description.getMain()).newInstance();
            plugin.init(this, description, new File(pluginsFolder, description.getName()));
            plugins.add(plugin);
        }
        callSync(() -> {
            for (JavaPlugin plugin : plugins) {
                logger.info("Enabling " + plugin.getName() + " v" + plugin.getDescription().getVersion());
                try {
                    plugin.setEnabled(true);
                } catch (RuntimeException e) {
                    logger.log(Level.SEVERE, "Error enabling " + plugin.getName(), e);
                }
            }
        });
    }

    /**
     * Disables the plugins after the players quit, and ends the main thread.
     */
    public synchronized void stop() {
        if (!running) return;
        callSync(() -> {
            for (StandInPlayer player : players.values()) {
                quit(player);
            }
            List<JavaPlugin> reversed = new ArrayList<JavaPlugin>(plugins);
            Collections.reverse(reversed);
            for (JavaPlugin plugin : reversed) {
                logger.info("Disabling " + plugin.getName());
                try {
                    // Tasks and handlers are cleared only after every plugin is disabled; Bukkit
                    // cancels each plugin's tasks and listeners as it disables that plugin.
                    plugin.setEnabled(false);
                } catch (RuntimeException e) {
                    logger.log(Level.SEVERE, "Error disabling " + plugin.getName(), e);
                }
            }
            tasks.clear();
            handlers.clear();
        });
        running = false;
        asyncExecutor.shutdown();
        try {
            asyncExecutor.awaitTermination(5, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        synchronized (tickLock) {
            tickLock.notifyAll();
        }
        stopped.countDown();
    }

    public boolean isRunning() {
        return running;
    }

    /**
     * Plays one console line; see USAGE.
     */
    public void dispatch(String line) {
        String[] args = line.trim().split(" +");
        String command = args[0].toLowerCase();
        if (command.isEmpty()) return;
        if (command.equals("stop")) {
            stop();
        } else if (command.equals("wait") && args.length == 2) {
            waitTicks(Long.parseLong(args[1]));
        } else if (command.equals("world") && args.length == 2) {
            StandInWorld world = new StandInWorld(args[1]);
            worlds.add(world);
            callSync(() -> callEvent(new WorldLoadEvent(world)));
        } else if (command.equals("join") && args.length >= 3) {
            join(args[1], args[2].equals("-") ? UUID.nameUUIDFromBytes(("OfflinePlayer:" + args[1]).getBytes(StandardCharsets.UTF_8))
                    : UUID.fromString(args[2]), Arrays.asList(args).subList(3, args.length));
        } else if (args.length >= 2 && Arrays.asList("chat", "command", "click", "quit").contains(command)) {
            StandInPlayer player = players.get(args[1].toLowerCase());
            String[] parts = line.trim().split(" +", 3);
            String rest = parts.length == 3 ? parts[2] : "";
            if (player == null) {
                print("No player " + args[1] + " is online");
            } else if (command.equals("chat")) {
                // Called on the console thread; the line printed is the typed text, whereas Spigot
                // prints the event's format filled with its message, which handlers may change.
                AsyncPlayerChatEvent event = callEvent(new AsyncPlayerChatEvent(player, rest));
                if (!event.isCancelled()) print("<" + player.getName() + "> " + rest);
            } else if (command.equals("command")) {
                // Only the event is fired: no command runs afterwards, while Spigot dispatches the
                // command unless a handler cancels it.
                callSync(() -> callEvent(new PlayerCommandPreprocessEvent(player, rest.startsWith("/") ? rest : "/" + rest)));
            } else if (command.equals("click") && player.getOpenInventory() != null) {
                callSync(() -> {
                    // No item moves whether or not the click is cancelled, unlike Spigot, where an
                    // uncancelled click moves items; the inventory is only printed again.
                    callEvent(new InventoryClickEvent(player, player.getOpenInventory(), Integer.parseInt(rest)));
                    player.printInventory();
                });
            } else if (command.equals("quit")) {
                callSync(() -> quit(player));
            } else {
                print(player.getName() + " has no inventory open");
            }
        } else {
            print(USAGE);
        }
    }

    private void join(String name, UUID uuid, Collection<String> permissions) {
        // Called on the console thread, and nothing a handler does can refuse the join; Spigot
        // also fires PlayerLoginEvent before PlayerJoinEvent, which never happens here.
        callEvent(new AsyncPlayerPreLoginEvent(name, uuid));
        StandInPlayer player = new StandInPlayer(this, name, uuid, permissions, 40000 + nextId.incrementAndGet());
        players.put(name.toLowerCase(), player);
        callSync(() -> callEvent(new PlayerJoinEvent(player)));
    }

    private void quit(StandInPlayer player) {
        callEvent(new PlayerQuitEvent(player));
        player.setOnline(false);
        players.remove(player.getName().toLowerCase());
    }

    public StandInPlayer getPlayer(String name) {
        return players.get(name.toLowerCase());
    }

    /**
     * Blocks until the main thread has run the given number of ticks, or the server stopped.
     */
    public void waitTicks(long ticks) {
        long until = currentTick + ticks;
        synchronized (tickLock) {
            while (running && currentTick < until) {
                try {
                    tickLock.wait();
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    return;
                }
            }
        }
    }

    void print(String line) {
        System.out.println(line);
    }

    /*
     * Main thread
     */

    private void runMainThread() {
        long nextTick = System.currentTimeMillis() + 50;
        while (running) {
            try {
                Runnable job = mainQueue.poll(Math.max(0, nextTick - System.currentTimeMillis()), TimeUnit.MILLISECONDS);
                if (job != null) {
                    job.run();
                } else {
                    nextTick += 50;
                    tick();
                }
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    private void tick() {
        long tick = currentTick + 1;
        for (Task task : tasks) {
            if (task.nextRun > tick) continue;
            if (task.period < 1) {
                tasks.remove(task);
            } else {
                task.nextRun += task.period;
            }
            if (task.async) {
                asyncExecutor.execute(task);
            } else {
                task.run();
            }
        }
        synchronized (tickLock) {
            currentTick = tick;
            tickLock.notifyAll();
        }
    }

    /**
     * Runs the job on the main thread and waits for it.
     */
    private void callSync(Runnable job) {
        if (Thread.currentThread() == mainThread) {
            job.run();
            return;
        }
        if (!running) throw new IllegalStateException("The server has stopped");
        FutureTask<Void> task = new FutureTask<Void>(job, null);
        mainQueue.add(task);
        try {
            task.get();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private class Task implements Runnable {
        private final JavaPlugin plugin;
        private final Runnable runnable;
        private final long period;
        private final boolean async;
        private long nextRun;

        Task(JavaPlugin plugin, Runnable runnable, long delay, long period, boolean async) {
            this.plugin = plugin;
            this.runnable = runnable;
            this.nextRun = currentTick + Math.max(1, delay);
            this.period = period;
            this.async = async;
        }

        @Override
        public void run() {
            try {
                runnable.run();
            } catch (RuntimeException e) {
                logger.log(Level.WARNING, "Task of " + plugin.getName() + " threw an exception", e);
            }
        }
    }

    /*
     * Scheduler
     */

    @Override
    public int runTaskTimer(JavaPlugin plugin, Runnable task, long delay, long period) {
        tasks.add(new Task(plugin, task, delay, period, false));
        // The ID comes from the counter shared with player ports; unlike Bukkit, a disabled plugin
        // may still schedule.
        return nextId.incrementAndGet();
    }

    @Override
    public int runTaskTimerAsynchronously(JavaPlugin plugin, Runnable task, long delay, long period) {
        tasks.add(new Task(plugin, task, delay, period, true));
        return nextId.incrementAndGet();
    }

    /*
     * Events
     */

    private static class RegisteredHandler {
        private final Listener listener;
        private final Method method;
        private final EventHandler annotation;
        private final JavaPlugin plugin;

        RegisteredHandler(Listener listener, Method method, JavaPlugin plugin) {
            this.listener = listener;
            this.method = method;
            this.annotation = method.getAnnotation(EventHandler.class);
            this.plugin = plugin;
        }
    }

    @Override
    public void registerEvents(Listener listener, JavaPlugin plugin) {
        // Only public methods, inherited ones included, are found, so a private handler that
        // Bukkit registers is skipped; a parameter type without a handler list is taken, where
        // Bukkit rejects it at registration.
        for (Method method : listener.getClass().getMethods()) {
            if (method.isAnnotationPresent(EventHandler.class) && method.getParameterTypes().length == 1
                    && Event.class.isAssignableFrom(method.getParameterTypes()[0])) {
                handlers.add(new RegisteredHandler(listener, method, plugin));
            }
        }
    }

    /**
     * Calls the handlers of the event from LOWEST to MONITOR priority.
     */
    public <T extends Event> T callEvent(T event) {
        // Unlike Bukkit, this returns the event and does not check the thread, so a sync event
        // called off the main thread is not refused.
        List<RegisteredHandler> called = new ArrayList<RegisteredHandler>();
        for (RegisteredHandler handler : handlers) {
            // Matches by instance, so a handler of a supertype such as PlayerEvent gets every
            // subtype's event; Bukkit keeps a handler list per event class.
            if (handler.method.getParameterTypes()[0].isInstance(event)) called.add(handler);
        }
        called.sort(Comparator.comparing(handler -> handler.annotation.priority()));
        for (RegisteredHandler handler : called) {
            if (handler.annotation.ignoreCancelled() && event instanceof Cancellable && ((Cancellable) event).isCancelled()) continue;
            try {
                handler.method.invoke(handler.listener, event);
            } catch (InvocationTargetException e) {
                logger.log(Level.SEVERE, "Could not pass " + event.getClass().getSimpleName() + " to " + handler.plugin.getName(), e.getCause());
            } catch (IllegalAccessException e) {
                logger.log(Level.SEVERE, "Could not call " + handler.method, e);
            }
        }
        return event;
    }

    /*
     * Server
     */

    @Override
    public Collection<? extends Player> getOnlinePlayers() {
        // A copy taken now, where Spigot gives a live unmodifiable view.
        return Collections.unmodifiableCollection(new ArrayList<StandInPlayer>(players.values()));
    }

    @Override
    public List<World> getWorlds() {
        // A live unmodifiable view, where Spigot gives a new list on each call.
        return Collections.unmodifiableList(worlds);
    }

    @Override
    public PluginManager getPluginManager() {
        return this;
    }

    @Override
    public BukkitScheduler getScheduler() {
        return this;
    }

    @Override
    public Inventory createInventory(InventoryHolder owner, int size, String title) {
        // The owner is dropped, where Bukkit's inventory gives it back as its holder.
        return new StandInInventory(title, size);
    }

    /**
     * Stops the server on a thread of its own, so a task may call it.
     */
    @Override
    public void shutdown() {
        // Unlike Spigot, stopping does not end the JVM; main exits once stop counts the latch
        // down.
        new Thread(this::stop, "Shutdown").start();
    }

    /**
     * Starts the server on the folder given (default server), then plays the console lines typed
     * on standard input until stop or the end of the input.
     */
    public static void main(String[] args) throws Exception {
        Logger root = Logger.getLogger("");
        for (Handler handler : root.getHandlers()) {
            handler.setFormatter(new Formatter() {
                @Override
                public String format(LogRecord record) {
                    String thrown = "";
                    if (record.getThrown() != null) {
                        java.io.StringWriter trace = new java.io.StringWriter();
                        record.getThrown().printStackTrace(new java.io.PrintWriter(trace));
                        thrown = trace.toString();
                    }
                    return "[" + record.getLevel() + "] [" + record.getLoggerName() + "] " + formatMessage(record) + System.lineSeparator() + thrown;
                }
            });
        }
        StandInServer server = new StandInServer(new File(args.length > 0 ? args[0] : "server"));
        server.start();
        server.print(USAGE);
        Thread console = new Thread(() -> {
            try {
                BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
                String line;
                while (server.isRunning() && (line = in.readLine()) != null) {
                    try {
                        server.dispatch(line);
                    } catch (RuntimeException e) {
                        server.print("Failed: " + e);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            server.stop();
        }, "Console");
        console.setDaemon(true);
        console.start();
        server.stopped.await();
        System.exit(0);
    }
}
