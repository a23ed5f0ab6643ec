package me.syvoro.networkcore.object;

import com.google.common.collect.Maps;

import java.util.HashMap;
import java.util.Map;

import me.syvoro.networkcore.NetworkCoreAPI;

import org.apache.commons.lang.Validate;

/**
 * Server record keyed by ServerID; the ID is set once, while name and meta can change.
 */
public class Server implements ICache {

	/**
	 * Static lookups go through the global data source.
	 */
	public static LocalServer getLocalServer() {
		return NetworkCoreAPI.getDataSource().getServerDataSource().getLocalServer();
	}
	
	public static Server getServer(ServerID serverID) {
		return NetworkCoreAPI.getDataSource().getServerDataSource().getServer(serverID);
	}
	
	public static Server getServer(String name) {
		return NetworkCoreAPI.getDataSource().getServerDataSource().getServer(name);
	}
	
	private ServerID serverID;
	private String name;
	private ServerType type;
	/**
	 * HashMap, so meta is not synchronized; getServerMeta and setMeta(Map) copy it so callers
	 * never share the live map.
	 */
	private Map<ServerMeta, String> meta = Maps.newHashMap();
	
	public Server(ServerID serverID, String name, ServerType type) {
		Validate.notNull(name, "Name cannot be null");
		Validate.notNull(type, "Type cannot be null");
		this.serverID = serverID;
		this.name = name;
		this.type = type;
	}
	
	/**
	 * Checks if this server has a ServerID.
	 * @return Returns true if server has ServerID.
	 */
	public boolean hasServerID() {
		return serverID != null;
	}
	
	/**
	 * Gets the ID of the server.
	 * @return Returns the ID of the server.
	 */
	public ServerID getServerID() {
		return serverID;
	}
	
	/**
	 * Sets the ID of the server.
	 * 
	 * @param serverID - The new ID of the server.
	 */
	public void setServerID(ServerID serverID) {
		// The ID is set once; a second call throws.
		if (this.serverID != null)
			throw new IllegalStateException("Server already has serverID");
		this.serverID = serverID;
	}
	
	/**
	 * Gets the name of this server.
	 * @return Returns the name of this server.
	 */
	public String getName() {
		return name;
	}
	
	/**
	 * Sets the name of this server.
	 * 
	 * @param name - The new name of the server.
	 */
	public void setName(String name) {
		Validate.notNull(name, "Name cannot be null");
		this.name = name;
	}
	
	/**
	 * Gets the type of this server.
	 * @return Returns the type of this server.
	 */
	public ServerType getType() {
		return type;
	}
	
	/**
	 * Gets whether this server contains a specific meta.
	 * @param meta - The meta to check for.
	 * @return Returns whether this server has specified meta.
	 */
	public boolean hasMeta(ServerMeta meta) {
		return this.meta.containsKey(meta);
	}
	
	/**
	 * Gets the server meta currently loaded.
	 * @return Returns server meta.
	 */
	public Map<ServerMeta, String> getServerMeta() {
		return new HashMap<ServerMeta, String>(meta);
	}
	
	/**
	 * Sets a server meta.
	 * @param meta - The meta.
	 * @param value - The meta value.
	 */
	public void setMeta(ServerMeta meta, String value) {
		Validate.notNull(meta, "Meta cannot be null");
		// A null value is stored and still counts for hasMeta, though getMetaValue then returns
		// null.
		this.meta.put(meta, value);
	}
	
	/**
	 * Gets the value of the specified meta.
	 * @param meta
	 * @return Returns value of meta if it exists, otherwise null.
	 */
	public String getMetaValue(ServerMeta meta) {
		for (Map.Entry<ServerMeta, String> entry : this.meta.entrySet()) {
			// Matches keys by identity rather than equals.
			if (entry.getKey() == meta) {
				return entry.getValue();
			}
		}
		return null;
	}
	
	/**
	 * Sets the server meta for this server.
	 * This will remove any previously set meta.
	 * 
	 * @param meta - The set of meta.
	 */
	public void setMeta(Map<ServerMeta, String> meta) {
		// Null clears all meta; otherwise the given map is copied, so later changes to it do not
		// leak in.
		if (meta == null)
			meta = new HashMap<ServerMeta, String>();
		this.meta = new HashMap<ServerMeta, String>(meta);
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
