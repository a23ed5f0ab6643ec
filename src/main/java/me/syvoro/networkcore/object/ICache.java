package me.syvoro.networkcore.object;

/**
 * Cache bookkeeping for objects held by a CacheContainer: a cached flag, an expiry check, and a
 * keepCached flag that exempts the object from cleanExpired.
 */
public interface ICache {

	/**
	 * Gets if the object is cached.
	 * @return Returns if cached.
	 */
	public boolean isCached();
	
	/**
	 * Sets if cached.
	 * @param cached - Whether the object is cached.
	 */
	public void isCached(boolean cached);
	
	/**
	 * Gets if the cache is expired.
	 * @return Returns true if expired.
	 */
	public boolean isCacheExpired();
	
	/**
	 * Gets if the object should be kept cached.
	 * @return Returns if kept cached.
	 */
	public boolean keepCached();
	
	/**
	 * Sets if the object should be kept cached.
	 * @param keepCached - Whether the object should be kept cached.
	 */
	public void keepCached(boolean keepCached);
	
	/**
	 * Resets the cache expiration.
	 */
	public void resetCacheExpiration();
	
}
