/*
 * Abstract lookup of SimpleLocation records by three integer coordinates or by SimpleLocationID.
 * Each instance has its own SimpleLocationCacheContainer with a tick delay of 600, exposed to
 * callers.
 */
package me.syvoro.networkcore.datasource;

import me.syvoro.networkcore.object.SimpleLocation;
import me.syvoro.networkcore.object.SimpleLocationCacheContainer;
import me.syvoro.networkcore.object.SimpleLocationID;

public abstract class ASimpleLocationDataSource {

    protected SimpleLocationCacheContainer locationCacheContainer = new SimpleLocationCacheContainer(600L);

    public SimpleLocationCacheContainer getLocationCacheContainer() {
        return locationCacheContainer;
    }

    public abstract SimpleLocation getLocation(int x, int y, int z);

    public abstract SimpleLocation getLocation(SimpleLocationID locationID);

}
