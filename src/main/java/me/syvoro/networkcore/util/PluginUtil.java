package me.syvoro.networkcore.util;

import org.apache.commons.lang.Validate;

public class PluginUtil {
    public static double getVersion(String version) {
        Validate.notNull(version, "Version cannot be null");
        double newVersion = 0;

        String v = version.replaceAll("[^\\d.]", "");
        String[] vArgs = v.split("\\.");

        for(int i = 0; i < vArgs.length; i++) {
            // Each dot-separated segment is scaled by 10^i, so "1.2.3" gives 1 + 0.2 + 0.03 =
            // 1.23; an input without digits throws NumberFormatException.
            newVersion += Double.parseDouble(vArgs[i]) / Math.pow(10, i);
        }

        return newVersion;
    }
}
