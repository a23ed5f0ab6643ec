package me.syvoro.networkcore.spigot.performance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class TPSProfilerTest {

    /**
     * 20 until 100 stamps are taken, then the rate between the oldest and the newest stamp, so
     * runs spaced further apart give a lower figure than runs spaced closer.
     */
    @Test
    public void tpsComesFromTheStamps() throws InterruptedException {
        TPSProfiler profiler = new TPSProfiler();
        // 99 stamps are still short of 100, so the fixed 20 holds.
        run(profiler, 99, 20);
        assertEquals(20, profiler.getCurrentTPS(), 0);
        run(profiler, 101, 20);
        double slow = profiler.getCurrentTPS();
        run(profiler, 100, 2);
        double fast = profiler.getCurrentTPS();
        // Sleep timing is loose, so only the order of the two figures is checked.
        assertTrue("slow " + slow + ", fast " + fast, slow < fast);
    }

    private static void run(TPSProfiler profiler, int times, long spacing) throws InterruptedException {
        for (int i = 0; i < times; i++) {
            Thread.sleep(spacing);
            profiler.run();
        }
    }
}
