package me.syvoro.networkcore.spigot.performance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class TPSProfilerTest {

    /**
     * 20 until 100 stamps are taken, then the rate between the oldest and the newest stamp.
     */
    @Test
    public void tpsComesFromTheStamps() throws InterruptedException {
        TPSProfiler profiler = new TPSProfiler();
        for (int i = 0; i < 99; i++) {
            profiler.run();
            Thread.sleep(10);
        }
        assertEquals(20, profiler.getCurrentTPS(), 0);
        profiler.run();
        double tps = profiler.getCurrentTPS();
        assertTrue("tps " + tps, tps > 30 && tps <= 100);
    }
}
