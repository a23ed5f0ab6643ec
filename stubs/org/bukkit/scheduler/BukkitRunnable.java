// Stand-in for the Bukkit API, which no registry serves: only the members NetworkCore calls. Not packed into the plugin jar.
package org.bukkit.scheduler;

import org.bukkit.plugin.java.JavaPlugin;

/**
 * A task that schedules itself once, on the main thread or off it.
 */
public abstract class BukkitRunnable implements Runnable {
    private int taskId = -1;

    /**
     * Returns nothing here; Bukkit's runTask methods return the scheduled BukkitTask.
     */
    public synchronized void runTaskAsynchronously(JavaPlugin plugin) {
        runTaskTimerAsynchronously(plugin, 0L, -1L);
    }

    public synchronized void runTaskLater(JavaPlugin plugin, long delay) {
        runTaskTimer(plugin, delay, -1L);
    }

    public synchronized void runTaskLaterAsynchronously(JavaPlugin plugin, long delay) {
        runTaskTimerAsynchronously(plugin, delay, -1L);
    }

    public synchronized void runTaskTimer(JavaPlugin plugin, long delay, long period) {
        checkNotYetScheduled();
        taskId = plugin.getServer().getScheduler().runTaskTimer(plugin, this, delay, period);
    }

    public synchronized void runTaskTimerAsynchronously(JavaPlugin plugin, long delay, long period) {
        checkNotYetScheduled();
        taskId = plugin.getServer().getScheduler().runTaskTimerAsynchronously(plugin, this, delay, period);
    }

    private void checkNotYetScheduled() {
        if (taskId != -1) throw new IllegalStateException("Already scheduled as " + taskId);
    }
}
