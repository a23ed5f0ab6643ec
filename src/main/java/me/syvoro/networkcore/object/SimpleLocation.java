/*
 * Integer x, y, z position with an ID that can be assigned once, plus the bookkeeping a cache
 * container needs: a cached flag, a keep-cached flag and an expiry timer. The coordinates are
 * final, so only the ID and cache state change after construction.
 */
package me.syvoro.networkcore.object;

import org.bukkit.Location;

/**
 * A simple Location object without world, yaw or pitch.
 */
public class SimpleLocation implements ICache {
	private SimpleLocationID simpleLocationID;
	private final int x;
	private final int y;
	private final int z;
	private boolean isCached;
	private boolean keepCached;

	public SimpleLocation(SimpleLocationID simpleLocationID, int x, int y, int z) {
		this.simpleLocationID = simpleLocationID;
		this.x = x;
		this.y = y;
		this.z = z;
	}

	public void setLocationID(SimpleLocationID simpleLocationID) {
		if (this.simpleLocationID != null) throw new IllegalStateException("Location already has locationID");
		this.simpleLocationID = simpleLocationID;
	}

	public boolean hasLocationID() {
		return this.simpleLocationID != null;
	}

	public SimpleLocationID getLocationID() {
		return this.simpleLocationID;
	}

	public int getX() {
		return this.x;
	}

	public int getY() {
		return this.y;
	}

	public int getZ() {
		return this.z;
	}
	
	/**
	 * Builds a Bukkit Location with a null world, widening each coordinate to double, so callers
	 * must set a world before using it in one.
	 */
	public Location buildLocation()
	{
		return new Location(null, x, y, z);
	}

	/**
	 * Starts at construction time and moves forward only through resetCacheExpiration.
	 */
	private long lastUpdate = System.currentTimeMillis();

	@Override
	public boolean isCached() {
		return this.isCached;
	}

	@Override
	public void isCached(boolean isCached) {
		this.isCached = isCached;
	}

	@Override
	public boolean isCacheExpired() {
		// Expires after 5 * 60 * 1000 = 300000 ms without a reset: created at t = 0, it is expired
		// at 300001 ms. The keep-cached flag is not checked here; the container checks it.
		return System.currentTimeMillis() - lastUpdate > 5 * 60 * 1000; // 5 minutes after last update
	}

	@Override
	public boolean keepCached() {
		return this.keepCached;
	}

	@Override
	public void keepCached(boolean keepCached) {
		this.keepCached = keepCached;
	}

	@Override
	public void resetCacheExpiration() {
		this.lastUpdate = System.currentTimeMillis();
	}
}
