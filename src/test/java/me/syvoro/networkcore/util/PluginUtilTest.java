package me.syvoro.networkcore.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class PluginUtilTest {

    /**
     * Letters are dropped and each further part counts a thousandth of the one before it, so a
     * two-digit part does not spill into the one before.
     */
    @Test
    public void versionIsReadAsANumber() {
        // 1 + 2/1000 + 3/1000000 = 1.002003.
        assertEquals(1.002003, PluginUtil.getVersion("v1.2.3-SNAPSHOT"), 1e-9);
        assertTrue(PluginUtil.getVersion("1.1.9") < PluginUtil.getVersion("1.2"));
        // 1.009 is below 1.010, where a plain decimal reading would invert them.
        assertTrue(PluginUtil.getVersion("1.9") < PluginUtil.getVersion("1.10"));
    }
}
