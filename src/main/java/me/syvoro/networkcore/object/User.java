package me.syvoro.networkcore.object;

import java.util.UUID;

import me.syvoro.networkcore.NetworkCoreAPI;
import me.syvoro.networkcore.message.UserLanguage;

import org.apache.commons.lang.Validate;
import org.bukkit.entity.Player;

/**
 * A user of the network, keyed by UserID once stored; name and UUID may change, the type does not.
 */
public class User implements ICache {

	/**
	 * Online players are found in the user cache only.
	 */
	public static User getUser(Player player) {
		return NetworkCoreAPI.getDataSource().getUserDataSource().getUser(player);
	}

	public static User getUser(UUID uuid) {
		return NetworkCoreAPI.getDataSource().getUserDataSource().getUser(uuid);
	}

	/**
	 * Null until the user is stored; setUserID then fills it once.
	 */
	private UserID userID;
	private final UserType type;
	private UUID uuid;
	private String name;
	private UserConnect connect;
	private UserLanguage userLanguage;

	public User(UserID userID, UserType type, UUID uuid, String name) {
		Validate.notNull(type, "Type cannot be null");
		Validate.notNull(uuid, "UUID cannot be null");
		Validate.notNull(name, "Name cannot be null");
		this.userID = userID;
		this.type = type;
		this.uuid = uuid;
		this.name = name;
	}

	public boolean hasUserID() {
		return userID != null;
	}

	public UserID getUserID() {
		return userID;
	}

	public void setUserID(UserID userID) {
		// The ID can be set once; a second call throws.
		if (this.userID != null)
			throw new IllegalStateException("User already has userID");
		this.userID = userID;
	}

	public UserType getType() {
		return type;
	}

	public UUID getUUID() {
		return uuid;
	}

	public void setUUID(UUID uuid) {
		Validate.notNull(uuid, "UUID cannot be null");
		this.uuid = uuid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		Validate.notNull(name, "Name cannot be null");
		this.name = name;
	}

	/**
	 * Gets the connect of the user's current session. (May be null)
	 */
	public UserConnect getConnect() {
		return connect;
	}

	public void setConnect(UserConnect connect) {
		this.connect = connect;
	}

	/**
	 * Loads the user's language preferences on first use; later calls return the same object.
	 */
	public UserLanguage getUserLanguage() {
		// Loaded with the userID at the first call, so calling before the ID is set passes null
		// and keeps that result.
		if (userLanguage == null)
			userLanguage = NetworkCoreAPI.getDataSource().getUserLanguageDataSource().getUserLanguage(userID);
		return userLanguage;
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
		// 300000 ms is five minutes since construction or the last resetCacheExpiration.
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
