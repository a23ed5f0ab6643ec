/*
 * Static holder for one logger and one data source shared by the whole process. Once a slot holds
 * a non-null value, its setter throws IllegalStateException on any later call, and each getter
 * returns null until its slot is set.
 */
package me.syvoro.networkcore;

import java.util.logging.Logger;

import me.syvoro.networkcore.datasource.ADataSource;

public class NetworkCoreAPI {

    public static boolean DEBUG = false;

    public static Logger logger;

    private static ADataSource dataSource;

    public static void setLogger(Logger logger) {
        // Passing null leaves the slot empty, so a later call can still set it.
        if (NetworkCoreAPI.logger != null) {
            throw new IllegalStateException("logger already initialized");
        }

        NetworkCoreAPI.logger = logger;
    }

    public static Logger getLogger() {
        return logger;
    }

    public static void setDataSource(ADataSource dataSource) {
        if (NetworkCoreAPI.dataSource != null) {
            throw new IllegalStateException("dataSource already initialized");
        }

        NetworkCoreAPI.dataSource = dataSource;
    }

    public static ADataSource getDataSource() {
        return dataSource;
    }

}
