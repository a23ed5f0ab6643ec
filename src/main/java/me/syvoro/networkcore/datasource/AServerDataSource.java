/*
 * Abstract store of servers, with existence checks and lookups by ID or name, plus add, update,
 * refresh and paged listing with a total count. Two views, the local server and the cached server
 * list, come straight from the per-instance ServerCacheContainer (tick delay 600) without touching
 * the backing store.
 */
package me.syvoro.networkcore.datasource;

import java.util.List;

import me.syvoro.networkcore.object.LocalServer;
import me.syvoro.networkcore.object.Server;
import me.syvoro.networkcore.object.ServerCacheContainer;
import me.syvoro.networkcore.object.ServerID;

public abstract class AServerDataSource {

    protected ServerCacheContainer serverCacheContainer = new ServerCacheContainer(600L);

    public ServerCacheContainer getServerCacheContainer() {
        return serverCacheContainer;
    }

    /**
     * Delegates to the cache, so the result depends only on what was put into it.
     */
    public LocalServer getLocalServer() {
        return serverCacheContainer.getLocalServer();
    }

    /**
     * Gets the servers the cache holds, the local server among them.
     */
    public List<Server> getCachedServers() {
        return serverCacheContainer.getServers();
    }

    public abstract boolean serverExists(ServerID serverID);

    public abstract boolean serverExists(String name);

    public abstract boolean addServer(Server server);

    public abstract Server getServer(ServerID serverID);

    public abstract Server getServer(String name);

    public abstract boolean updateServer(Server server);

    public abstract boolean refreshServer(Server server);

    public abstract List<Server> getServers(int offset, int limit);

    public abstract int getServerCount();

}
