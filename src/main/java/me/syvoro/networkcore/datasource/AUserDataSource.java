/*
 * Base for user storage backends. Subclasses implement existence checks, inserts, updates,
 * refreshes and lookups of users by id, by type and name, by UUID, or by Bukkit player. This class
 * owns a single UserCacheContainer: subclasses reach it through the protected field and callers
 * through the two getters, so both work on the same cache.
 */
package me.syvoro.networkcore.datasource;

import java.util.Map;
import java.util.UUID;

import me.syvoro.networkcore.object.User;
import me.syvoro.networkcore.object.UserCacheContainer;
import me.syvoro.networkcore.object.UserID;
import me.syvoro.networkcore.object.UserType;

import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;

public abstract class AUserDataSource {
    /**
     * The cache is cleaned every 600 ticks.
     */
    protected UserCacheContainer userCacheContainer = new UserCacheContainer(600L);

    /**
     * Returns the container created with this source, so cache work done by callers acts on the
     * cache the subclasses fill.
     */
    public UserCacheContainer getUserCacheContainer() {
        return userCacheContainer;
    }

    /**
     * Gets the live map of online players to their users.
     */
    public Map<Player, User> getCachedUsers() {
        return userCacheContainer.getCachedUsers();
    }

    public abstract boolean userExists(UserID userID);

    public abstract boolean userExists(UserType userType, String name);

    public abstract boolean addUser(User user);

    public abstract boolean updateUser(User user);

    public abstract boolean refreshUser(User user);

    public abstract User getUser(UserID userID);

    public abstract User getUser(UserType userType, String name);

    public abstract User getUser(UUID uuid);

    public abstract boolean userExists(UUID uuid);

    // OfflinePlayer functions

    public abstract User getUser(OfflinePlayer player);

    public abstract User getUser(Player player);
}
