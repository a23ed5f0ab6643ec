/*
 * Caches NWorld records by WorldID and, for worlds loaded on this server, also keeps the Bukkit
 * World under the same ID. A lookup by Bukkit world first scans realWorldMap for that exact object
 * and then reads worldMap with the ID it finds. cleanExpired removes worlds from worldMap only;
 * realWorldMap entries are never removed here.
 */
package me.syvoro.networkcore.object;

import com.google.common.collect.Maps;

import java.util.Map;

import org.apache.commons.lang.Validate;
import org.bukkit.World;

/**
 * Caches worlds by WorldID, and the loaded Bukkit world of each world on this server.
 */
public class WorldCacheContainer extends CacheContainer {

	public WorldCacheContainer(long tickDelay) {
		super(tickDelay);
	}

	private Map<WorldID, NWorld> worldMap = Maps.newConcurrentMap();
	private Map<WorldID, World> realWorldMap = Maps.newConcurrentMap();

	/**
	 * Adds a world, and the loaded Bukkit world for it when one is given.
	 */
	public void addWorld(NWorld world, World realWorld) {
		Validate.notNull(world, "World cannot be null");
		// The WorldID keys both maps, so a world without an ID is rejected.
		Validate.notNull(world.getWorldID(), "WorldID cannot be null");
		world.isCached(true);
		worldMap.put(world.getWorldID(), world);
		if (realWorld != null)
			realWorldMap.put(world.getWorldID(), realWorld);
	}

	/**
	 * Gives null for a Bukkit world that was never added alongside its NWorld.
	 */
	public NWorld getWorld(World realWorld) {
		for (Map.Entry<WorldID, World> entry : realWorldMap.entrySet())
			if (entry.getValue() == realWorld)
				return worldMap.get(entry.getKey());
		return null;
	}

	public NWorld getWorld(WorldID worldID) {
		if (worldID == null)
			return null;
		return worldMap.get(worldID);
	}

	/**
	 * The name must match exactly and is case-sensitive, unlike the user name lookup.
	 */
	public NWorld getWorld(ServerID serverID, String name) {
		for (NWorld world : worldMap.values())
			if (world.getServerID().equals(serverID) && world.getName().equals(name))
				return world;
		return null;
	}

	/**
	 * Throws NullPointerException for a null world.
	 */
	public World getWorld(NWorld world) {
		return getRealWorld(world.getWorldID());
	}

	public World getRealWorld(WorldID worldID) {
		if (worldID == null)
			return null;
		return realWorldMap.get(worldID);
	}

	/**
	 * Worlds that are loaded on this server are never dropped.
	 */
	@Override
	public int cleanExpired() {
		int i = 0;
		for (NWorld world : worldMap.values()) {
			if (world.keepCached() || !world.isCacheExpired() || realWorldMap.containsKey(world.getWorldID())) continue;
			// The conditional remove keeps any other NWorld that was stored under the same ID
			// meanwhile.
			worldMap.remove(world.getWorldID(), world);
			world.isCached(false);
			i++;
		}
		return i;
	}

	@Override
	public int getCacheSize() {
		return worldMap.size();
	}

	@Override
	public int getCacheSize(boolean keepCached) {
		int i = 0;
		for (NWorld world : worldMap.values()) {
			if (keepCached == world.keepCached()) i++;
		}
		return i;
	}

}
