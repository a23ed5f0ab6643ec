/*
 * Describes a world by an optional WorldID, its owning ServerID and a name, and tracks its cache
 * state through ICache. The WorldID may start null and be assigned once later; serverID and name
 * are required and fixed.
 */
package me.syvoro.networkcore.object;

import org.apache.commons.lang.Validate;

public class NWorld implements ICache {

	private WorldID worldID;
	private final ServerID serverID;
	private final String name;
	
	public NWorld(WorldID worldID, ServerID serverID, String name) {
		Validate.notNull(serverID, "ServerID cannot be null");
		Validate.notNull(name, "Name cannot be null");
		this.worldID = worldID;
		this.serverID = serverID;
		this.name = name;
	}
	
	/**
	 * Allowed only while no ID is set; a second assignment throws IllegalStateException, though
	 * setting null on a world without an ID is accepted.
	 */
	public void setWorldID(WorldID worldID) {
		if (this.worldID != null)
			throw new IllegalStateException("World already has worldID");
		this.worldID = worldID;
	}
	
	/**
	 * Returns if the world has a WorldID.
	 * @return Returns true if has WorldID, otherwise false.
	 */
	public boolean hasWorldID() {
		return worldID != null;
	}
	
	public WorldID getWorldID() {
		return worldID;
	}
	
	public ServerID getServerID() {
		return serverID;
	}
	
	public String getName() {
		return name;
	}
	
	//ICache
	private long lastUpdate = System.currentTimeMillis();
	private boolean isCached;
	private boolean keepCached;
	
	@Override
	public boolean isCached() {
		return isCached;
	}
	@Override
	public void isCached(boolean isCached) {
		this.isCached = isCached;
	}
	@Override
	public boolean isCacheExpired() {
		// Expired once more than 300000 milliseconds (five minutes) have passed since construction
		// or the last resetCacheExpiration call.
		return System.currentTimeMillis() - lastUpdate > 300000L;
	}
	@Override
	public boolean keepCached() {
		return keepCached;
	}
	@Override
	public void keepCached(boolean keepCached) {
		this.keepCached = keepCached;
	}
	@Override
	public void resetCacheExpiration() {
		lastUpdate = System.currentTimeMillis();
	}
	
}
