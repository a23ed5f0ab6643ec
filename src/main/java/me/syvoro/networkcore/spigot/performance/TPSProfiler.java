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
    private final int MAX_TICKS;

    public TPSProfiler() {
        tickCount = 0;
        ticks = new long[100];
        index = 0;
        MAX_TICKS = 100;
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
        // The stamps are never read here: the result is 20 for the first 99 runs and 0 from the
        // 100th run on.
        if (tickCount < MAX_TICKS) {
            return 20;
        } else {
            return 0;
        }
    }
}
