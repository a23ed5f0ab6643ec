/*
 * Caches SimpleLocations in a concurrent map keyed by their ID, as a CacheContainer built with a
 * tick delay. Locations are added only with a non-null ID; cleanExpired removes entries that are
 * expired and not marked keep-cached, and the size methods count entries in the map.
 */
package me.syvoro.networkcore.object;

import com.google.common.collect.Maps;

import java.util.Map;

import org.apache.commons.lang.Validate;

public class SimpleLocationCacheContainer extends CacheContainer {

	public SimpleLocationCacheContainer(long tickDelay) {
		super(tickDelay);
	}

	private Map<SimpleLocationID, SimpleLocation> locationMap = Maps.newConcurrentMap();

	public SimpleLocation getLocation(SimpleLocationID locationID) {
		if (locationID == null) return null;

		return this.locationMap.get(locationID);
	}

	/**
	 * Linear scan over all cached locations that returns the first with equal coordinates; when
	 * several match, which one comes first is not defined.
	 */
	public SimpleLocation getLocation(int x, int y, int z) {
		for (SimpleLocation location : this.locationMap.values()) {
			if (location.getX() != x || location.getY() != y || location.getZ() != z) continue;
			return location;
		}

		return null;
	}

	public void addLocation(SimpleLocation location) {
		Validate.notNull(location, "Location cannot be null");
		Validate.notNull(location.getLocationID(), "LocationID cannot be null");

		this.locationMap.put(location.getLocationID(), location);
	}

	@Override
	public int cleanExpired() {
		int count = 0;
		// The concurrent map's values view allows removal during this loop without
		// ConcurrentModificationException.
		for (SimpleLocation location : this.locationMap.values()) {
			if (location.keepCached()) continue;
			if (!location.isCacheExpired()) continue;

			// Two-argument remove deletes only if the ID still maps to this same instance, so a
			// replacement added meanwhile under that ID stays.
			this.locationMap.remove(location.getLocationID(), location);
			location.isCached(false);
			count++;
		}

		return count;
	}

	@Override
	public int getCacheSize() {
		return this.locationMap.size();
	}

	@Override
	public int getCacheSize(boolean keepCached) {
		int count = 0;
		for (SimpleLocation location : this.locationMap.values()) {
			if (location.keepCached() != keepCached) continue;
			count++;
		}

		return count;
	}
}
