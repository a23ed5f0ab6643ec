/*
 * Caches User objects in two concurrent maps. userMap holds every cached user by UserID, and
 * playerMap links Bukkit players to their users. addUser fills both maps. The lookups by name and
 * by UUID scan every cached user. cleanExpired removes users from userMap only; playerMap entries
 * stay in place.
 */
package me.syvoro.networkcore.object;

import com.google.common.collect.Maps;

import java.util.Map;
import java.util.UUID;

import org.apache.commons.lang.Validate;
import org.bukkit.entity.Player;

/**
 * Caches users by UserID, and the users of online players by Player.
 */
public class UserCacheContainer extends CacheContainer {

	public UserCacheContainer(long tickDelay) {
		super(tickDelay);
	}

	private Map<UserID, User> userMap = Maps.newConcurrentMap();
	private Map<Player, User> playerMap = Maps.newConcurrentMap();

	/**
	 * Adds a user, and maps the player to it when one is given.
	 */
	public void addUser(Player player, User user) {
		Validate.notNull(user, "User cannot be null");
		// The UserID is the map key, so a user who has not yet been given an ID through setUserID
		// cannot be cached.
		Validate.notNull(user.getUserID(), "UserID cannot be null");
		user.isCached(true);
		userMap.put(user.getUserID(), user);
		if (player != null)
			playerMap.put(player, user);
	}

	public User getUser(UserID userID) {
		if (userID == null)
			return null;
		return userMap.get(userID);
	}

	/**
	 * A linear scan in which the name is matched without regard to case and the type must be the
	 * same constant.
	 */
	public User getUser(UserType type, String name) {
		for (User user : userMap.values())
			if (user.getType() == type && user.getName().equalsIgnoreCase(name))
				return user;
		return null;
	}

	public User getUser(UUID uuid) {
		for (User user : userMap.values())
			if (user.getUUID().equals(uuid))
				return user;
		return null;
	}

	public User getUser(Player player) {
		if (player == null)
			return null;
		return playerMap.get(player);
	}

	/**
	 * Gets the live map of players to their users; changes to it change the cache.
	 */
	public Map<Player, User> getCachedUsers() {
		return playerMap;
	}

	@Override
	public int cleanExpired() {
		int i = 0;
		for (User user : userMap.values()) {
			// A user is kept when flagged keepCached, when updated within the last 300000 ms (five
			// minutes), or when a mapped player is still online.
			if (user.keepCached() || !user.isCacheExpired() || isOnline(user)) continue;
			// The two-argument remove only takes out the entry if it still maps to this user, so a
			// newer User stored under the same ID meanwhile survives.
			userMap.remove(user.getUserID(), user);
			user.isCached(false);
			i++;
		}
		return i;
	}

	/**
	 * Users are compared by identity, not by equals.
	 */
	private boolean isOnline(User user) {
		for (Map.Entry<Player, User> entry : playerMap.entrySet())
			if (entry.getValue() == user && entry.getKey().isOnline())
				return true;
		return false;
	}

	@Override
	public int getCacheSize() {
		return userMap.size();
	}

	@Override
	public int getCacheSize(boolean keepCached) {
		int i = 0;
		for (User user : userMap.values()) {
			if (keepCached == user.keepCached()) i++;
		}
		return i;
	}

}
