/*
 * Caches Server objects in a concurrent map keyed by ServerID and holds one LocalServer. The
 * LocalServer is set once, pinned with keepCached and stored in the same map, so cleanup never
 * evicts it. Added servers are flagged cached, and the flag is cleared on eviction.
 */
package me.syvoro.networkcore.object;

import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.Validate;

public class ServerCacheContainer extends CacheContainer {

	public ServerCacheContainer(long tickDelay) {
		super(tickDelay);
	}

	private LocalServer localServer;
	
	public LocalServer getLocalServer() {
		return localServer;
	}
	
	public void setLocalServer(LocalServer localServer) {
		// Throws on a second call, so the local server can be set only once.
		if (this.localServer != null)
			throw new IllegalStateException("LocalServer already set");
		Validate.notNull(localServer, "LocalServer cannot be null");
		this.localServer = localServer;
		// Pinning makes cleanExpired skip the local server whatever its expiry.
		localServer.keepCached(true);
		addServer(localServer);
	}

	private Map<ServerID, Server> serverMap = Maps.newConcurrentMap();

	public void addServer(Server server) {
		Validate.notNull(server, "Server cannot be null");
		Validate.notNull(server.getServerID(), "ServerID cannot be null");
		server.isCached(true);
		serverMap.put(server.getServerID(), server);
	}

	public Server getServer(ServerID serverID) {
		if (serverID == null)
			return null;
		return serverMap.get(serverID);
	}

	public Server getServer(String name) {
		// Case-sensitive name match, unlike the plugin cache; returns the first match or null.
		for (Server server : serverMap.values())
			if (server.getName().equals(name))
				return server;
		return null;
	}

	/**
	 * Gets a copy of the cached servers.
	 */
	public List<Server> getServers() {
		return new ArrayList<Server>(serverMap.values());
	}

	@Override
	public int cleanExpired() {
		int i = 0;
		for (Server server : serverMap.values()) {
			if (server.keepCached() || !server.isCacheExpired()) continue;
			// The conditional remove leaves an entry alone if the ID was rebound to another server
			// in the meantime.
			serverMap.remove(server.getServerID(), server);
			server.isCached(false);
			i++;
		}
		return i;
	}

	@Override
	public int getCacheSize() {
		return serverMap.size();
	}

	@Override
	public int getCacheSize(boolean keepCached) {
		int i = 0;
		for (Server server : serverMap.values()) {
			if (keepCached == server.keepCached()) i++;
		}
		return i;
	}

}
