package me.syvoro.networkcore.object;

import me.syvoro.networkcore.NetworkCoreAPI;

import org.apache.commons.lang.Validate;
import org.bukkit.Location;
import org.bukkit.World;

/**
 * Location keyed by WorldID instead of a Bukkit World; buildLocation resolves the world when
 * needed.
 */
public final class NLocation implements ICache {

	private LocationID locationID;
	private WorldID worldID;
	private double x;
	private double y;
	private double z;
	private float pitch;
	private float yaw;
	
	/**
	 * Initializes a new location.
	 * @param locationID - The LocationID. (May be null)
	 * @param worldID - The WorldID.
	 * @param x
	 * @param y
	 * @param z
	 * @param pitch
	 * @param yaw
	 */
	public NLocation(LocationID locationID, WorldID worldID, double x, double y, double z, float pitch, float yaw) {
		// worldID is required; locationID may stay null until setLocationID assigns it.
		Validate.notNull(worldID, "WorldID cannot be null");
		this.locationID = locationID;
		this.worldID = worldID;
		this.x = x;
		this.y = y;
		this.z = z;
		this.pitch = pitch;
		this.yaw = yaw;
	}
	
	public void setLocationID(LocationID locationID) {
		// The ID can be assigned once; a second call throws even with the same value.
		if (this.locationID != null)
			throw new IllegalStateException("Location already has locationID");
		this.locationID = locationID;
	}

	/**
	 * Returns if there is a LocationID.
	 * @return Returns true if a LocationID is attached.
	 */
	public boolean hasLocationID() {
		return locationID != null;
	}
	
	/**
	 * Gets the location ID. (May be null)
	 * @return Returns location ID.
	 */
	public LocationID getLocationID() {
		return locationID;
	}
	
	public void setWorldID(WorldID worldID) {
		// Throws IllegalStateException here, not the IllegalArgumentException Validate raises in
		// the constructor.
		if (worldID == null)
			throw new IllegalStateException("WorldID cannot be null");
		this.worldID = worldID;
	}
	
	public WorldID getWorldID() {
		return worldID;
	}
	
	public void setX(double x) {
		this.x = x;
	}
	
	public double getX() {
		return x;
	}
	
	public void setY(double y) {
		this.y = y;
	}
	
	public double getY() {
		return y;
	}
	
	public void setZ(double z) {
		this.z = z;
	}
	
	public double getZ() {
		return z;
	}
	
	public void setPitch(float pitch) {
		this.pitch = pitch;
	}
	
	public float getPitch() {
		return pitch;
	}
	
	public void setYaw(float yaw) {
		this.yaw = yaw;
	}
	
	public float getYaw() {
		return yaw;
	}
	
	/**
	 * Built this location in a real world.
	 * @return Returns real world location.
	 */
	public Location buildLocation() {
		World world = NetworkCoreAPI.getDataSource().getWorldDataSource().getRealWorld(worldID);
		// Bukkit's Location takes yaw before pitch, the reverse of this class's constructor order.
		return new Location(world, x, y, z, yaw, pitch);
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
		// Expires 300000 ms (5 minutes) after creation or the last resetCacheExpiration.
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
