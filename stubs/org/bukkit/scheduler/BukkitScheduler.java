// Stand-in for the Bukkit API, which no registry serves: only the members NetworkCore calls. Not packed into the plugin jar.
package org.bukkit.scheduler;

import org.bukkit.plugin.java.JavaPlugin;

public interface BukkitScheduler {

    /**
     * Runs the task on the main thread after delay ticks, then every period ticks; a period below
     * one runs it once. Returns the task's ID.
     */
    int runTaskTimer(JavaPlugin plugin, Runnable task, long delay, long period);

    /**
     * As runTaskTimer, on a thread other than the main one.
     */
    int runTaskTimerAsynchronously(JavaPlugin plugin, Runnable task, long delay, long period);
}
