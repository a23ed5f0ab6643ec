/*
 * Abstract store of server runtime records: add, update, fetch by ServerRuntimeID, and list the
 * runtimes of one server that the implementation counts as unfinished.
 */
package me.syvoro.networkcore.datasource;

import java.util.List;

import me.syvoro.networkcore.object.ServerID;
import me.syvoro.networkcore.object.ServerRuntime;
import me.syvoro.networkcore.object.ServerRuntimeID;

public abstract class AServerRuntimeDataSource {

    public abstract boolean addRuntime(ServerRuntime runtime);

    public abstract boolean updateRuntime(ServerRuntime runtime);

    public abstract ServerRuntime getRuntime(ServerRuntimeID runtimeID);

    public abstract List<ServerRuntime> getUnfinishedRuntimes(ServerID serverID);

}
