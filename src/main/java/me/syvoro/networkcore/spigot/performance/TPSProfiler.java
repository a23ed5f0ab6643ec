package me.syvoro.networkcore.spigot.performance;

import org.bukkit.scheduler.BukkitRunnable;

/**
 * Runnable to retrieve TPS
 *
 */
public class TPSProfiler extends BukkitRunnable {

    private int tickCount;
    private final long[] ticks;
    private int index;
    private static final int MAX_TICKS = 100;

    public TPSProfiler() {
        ticks = new long[MAX_TICKS];
    }

    @Override
    public void run() {
        tickCount++;
        // Stamps wrap around a 100-slot ring; index always stays in 0..99.
        ticks[index] = System.currentTimeMillis();
        index++;
        if (index == MAX_TICKS) {
            index = 0;
        }
    }

    public double getCurrentTPS() {
        // 20 for the first 99 runs; from the 100th run on, the ticks per second between the oldest
        // and the newest of the 100 stamps.
        if (tickCount < MAX_TICKS) {
            return 20;
        } else {
            long oldest = ticks[index];
            long newest = ticks[(index + MAX_TICKS - 1) % MAX_TICKS];
            return (MAX_TICKS - 1) * 1000.0 / (newest - oldest);
        }
    }
}
