/*
 * Holds NLocation objects in a concurrent map keyed by their LocationID. Lookups and removals
 * ignore a null ID, and each periodic tick from the parent drops expired entries unless they are
 * marked to be kept.
 */
package me.syvoro.networkcore.object;

import com.google.common.collect.Maps;

import java.util.Map;

import org.apache.commons.lang.Validate;

public class LocationCacheContainer extends CacheContainer {

	public LocationCacheContainer(long tickDelay) {
		super(tickDelay);
	}

	private Map<LocationID, NLocation> locationMap = Maps.newConcurrentMap();
	
	public NLocation getLocation(LocationID locationID) {
		if (locationID == null)
			return null;
		return locationMap.get(locationID);
	}
	
	public void addLocation(NLocation location) {
		Validate.notNull(location, "Location cannot be null");
		Validate.notNull(location.getLocationID(), "LocationID cannot be null");
		locationMap.put(location.getLocationID(), location);
	}
	
	/**
	 * Removes a location.
	 * @param locationID - The locationID.
	 */
	public void removeLocation(LocationID locationID) {
		if (locationID == null)
			return;
		locationMap.remove(locationID);
	}
	
	@Override
	public int cleanExpired() {
		int i = 0;
		for (Map.Entry<LocationID, NLocation> entry : locationMap.entrySet()) {
			NLocation location = entry.getValue();
			// An entry is removed only when it is not pinned with keepCached and its expiry check
			// reports true.
			if (location.keepCached() || !location.isCacheExpired()) continue;
			// Two-argument remove drops the key only while it still maps to this object, so a
			// location re-added under the same ID in the meantime survives.
			locationMap.remove(entry.getKey(), location);
			i++;
		}
		return i;
	}

	@Override
	public int getCacheSize() {
		return locationMap.size();
	}

	@Override
	public int getCacheSize(boolean keepCached) {
		int i = 0;
		for (NLocation location : locationMap.values())
			if (location.keepCached() == keepCached)
				i++;
		return i;
	}

}
