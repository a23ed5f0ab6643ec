package me.syvoro.networkcore.util;

import org.apache.commons.lang.Validate;

public class PluginUtil {
    public static double getVersion(String version) {
        Validate.notNull(version, "Version cannot be null");
        double newVersion = 0;

        String v = version.replaceAll("[^\\d.]", "");
        String[] vArgs = v.split("\\.");

        for(int i = 0; i < vArgs.length; i++) {
            // Each dot-separated segment is scaled by 1000^i, so "1.2.3" gives 1.002003 and 1.10
            // stays above 1.9 for segments below 1000; an input without digits throws
            // NumberFormatException.
            newVersion += Double.parseDouble(vArgs[i]) / Math.pow(1000, i);
        }

        return newVersion;
    }
}
