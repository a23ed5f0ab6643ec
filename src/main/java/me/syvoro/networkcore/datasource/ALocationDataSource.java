/*
 * Abstract store for NLocation records with add, get, update and delete by LocationID, each write
 * reporting success as a boolean. It owns a LocationCacheContainer created with a tick delay of
 * 600 and exposes it to callers and subclasses.
 */
package me.syvoro.networkcore.datasource;

import me.syvoro.networkcore.object.LocationCacheContainer;
import me.syvoro.networkcore.object.LocationID;
import me.syvoro.networkcore.object.NLocation;

public abstract class ALocationDataSource {

    protected LocationCacheContainer locationCacheContainer = new LocationCacheContainer(600);

    public LocationCacheContainer getLocationCacheContainer() {
        return locationCacheContainer;
    }

    public abstract boolean addLocation(NLocation location);

    public abstract NLocation getLocation(LocationID locationID);

    public abstract boolean deleteLocation(LocationID locationID);

    public abstract boolean updateLocation(NLocation location);

}
