/*
 * Base for world storage. Subclasses implement existence checks, inserts and lookups of NWorld
 * records by id, by server and name, or from a Bukkit world. The two concrete methods map stored
 * worlds back to Bukkit worlds through the WorldCacheContainer created here, shared with
 * subclasses through the protected field.
 */
package me.syvoro.networkcore.datasource;

import me.syvoro.networkcore.object.NWorld;
import me.syvoro.networkcore.object.ServerID;
import me.syvoro.networkcore.object.WorldCacheContainer;
import me.syvoro.networkcore.object.WorldID;

import org.bukkit.World;

public abstract class AWorldDataSource {
    protected WorldCacheContainer worldCacheContainer = new WorldCacheContainer(600L);

    public WorldCacheContainer getWorldCacheContainer() {
        return worldCacheContainer;
    }

    public abstract boolean worldExists(WorldID worldID);

    public abstract boolean worldExists(ServerID serverID, String name);

    public abstract NWorld getWorld(World world);

    public abstract NWorld getWorld(WorldID worldID);

    public abstract NWorld getWorld(ServerID serverID, String name);

    public abstract boolean addWorld(NWorld world);

    /**
     * Delegates straight to the cache container rather than to any subclass method.
     */
    public World getWorld(NWorld world) {
        return worldCacheContainer.getWorld(world);
    }

    public World getRealWorld(WorldID worldID) {
        return worldCacheContainer.getRealWorld(worldID);
    }
}
