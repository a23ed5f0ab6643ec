/*
 * Abstract store of per-server metadata. It returns a map from each meta key to its string value
 * for one server, and offers add, update, remove and set, each reporting success as a boolean.
 */
package me.syvoro.networkcore.datasource;

import java.util.Map;

import me.syvoro.networkcore.object.ServerID;
import me.syvoro.networkcore.object.ServerMeta;

public abstract class AServerMetaDataSource {

    public abstract Map<ServerMeta, String> getServerMeta(ServerID serverID);

    public abstract boolean addServerMeta(ServerID serverID, ServerMeta meta, String value);

    public abstract boolean removeServerMeta(ServerID serverID, ServerMeta meta);

    public abstract boolean updateServerMeta(ServerID serverID, ServerMeta meta, String value);

    public abstract boolean setServerMeta(ServerID serverID, ServerMeta meta, String value);

}
