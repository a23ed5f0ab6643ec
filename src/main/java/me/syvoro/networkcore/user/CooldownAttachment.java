package me.syvoro.networkcore.user;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import me.syvoro.networkcore.NetworkCoreAPI;
import me.syvoro.networkcore.object.PluginID;
import me.syvoro.networkcore.object.UserID;

import org.apache.commons.lang.Validate;

public class CooldownAttachment {

    private final UserID userID;
    /**
     * Concurrent maps let chat and scheduler threads read and write cooldowns together.
     */
    private final Map<PluginID, PluginCooldown> pluginCooldowns = new ConcurrentHashMap<PluginID, PluginCooldown>();

    /**
     * Create a new CooldownAttachment for a user
     * 
     * @param userID User ID
     */
    public CooldownAttachment(UserID userID) {
        Validate.notNull(userID, "UserID cannot be null");
        this.userID = userID;
    }

    /**
     * Get the user ID
     * 
     * @return User ID
     */
    public UserID getUserID() {
        return userID;
    }

    /**
     * Set a cooldown for this user
     * 
     * @param pluginID Plugin ID
     * @param key Key
     * @param time Time in milliseconds
     * @param persistent True to persist to database
     */
    public void setCooldown(PluginID pluginID, String key, long time, boolean persistent) {
        Validate.notNull(pluginID, "PluginID cannot be null");
        Validate.notNull(key, "Key cannot be null");

        PluginCooldown pluginCooldown = getPluginCooldown(pluginID);
        // Stores an absolute expiry: at now 1,000,000 and time 5,000 the stored value is
        // 1,005,000.
        pluginCooldown.setCooldown(key, System.currentTimeMillis() + time, persistent);
    }

    /**
     * Get if A cooldown for this plugin and key is active
     * 
     * @param pluginID Plugin ID
     * @param key Key
     * @return True if on cooldown
     */
    public boolean onCooldown(PluginID pluginID, String key) {
        Validate.notNull(pluginID, "PluginID cannot be null");
        Validate.notNull(key, "Key cannot be null");

        return getPluginCooldown(pluginID).onCooldown(key);
    }

    /**
     * Remove a cooldown for a specific plugin
     * 
     * @param pluginID Plugin ID
     * @param key Key
     */
    public void removeCooldown(PluginID pluginID, String key) {
        Validate.notNull(pluginID, "PluginID cannot be null");
        Validate.notNull(key, "Key cannot be null");

        getPluginCooldown(pluginID).removeCooldown(key);
    }

    /**
     * Get the remaining cooldown time for a plugin and key
     * 
     * @param pluginID Plugin ID
     * @param key Key
     * @return Remaining time in milliseconds, 0 if none
     */
    public long getRemaining(PluginID pluginID, String key) {
        Validate.notNull(pluginID, "PluginID cannot be null");
        Validate.notNull(key, "Key cannot be null");

        PluginCooldown pluginCooldown = getPluginCooldown(pluginID);

        if (!pluginCooldown.onCooldown(key)) {
            return 0L;
        }

        // The entry may expire and be removed by another thread since the check just above.
        Long expiration = pluginCooldown.getExpiration(key);
        return expiration == null ? 0L : expiration - System.currentTimeMillis();
    }

    /**
     * Get the plugin cooldown
     * 
     * @param pluginID Plugin ID
     * @return PluginCooldown
     */
    public PluginCooldown getPluginCooldown(PluginID pluginID) {
        Validate.notNull(pluginID);

        // Two threads may each create a PluginCooldown; putIfAbsent keeps the first one stored.
        PluginCooldown pluginCooldown = pluginCooldowns.get(pluginID);
        if (pluginCooldown == null) {
            pluginCooldown = new PluginCooldown(pluginID);
            PluginCooldown stored = this.pluginCooldowns.putIfAbsent(pluginID, pluginCooldown);
            if (stored != null) pluginCooldown = stored;
        }

        return pluginCooldown;
    }

    /**
     * Inner class for plugin cooldowns
     */
    private class PluginCooldown {

        private final PluginID pluginID;
        private final Map<String, Long> cooldowns = new ConcurrentHashMap<String, Long>();

        public PluginCooldown(PluginID pluginID) {
            Validate.notNull(pluginID, "PluginID cannot be null");
            this.pluginID = pluginID;
        }

        /**
         * Set a cooldown with a value and key
         * Value will be the field in the database
         * 
         * @param key Key
         * @param value Value
         * @param persistent Whether to persist to the database
         */
        public void setCooldown(String key, long value, boolean persistent) {
            Validate.notNull(key, "Key cannot be null");

            cooldowns.put(key, value);

            if (persistent) {
                // Only persistent cooldowns reach the database; others live in memory and are gone
                // once this attachment is dropped.
                NetworkCoreAPI.getDataSource().getUserCooldownDataSource().setCooldown(userID, pluginID, key, value);
            }
        }

        /**
         * Get the expiration for a key
         * 
         * @param key Key
         * @return Expiration time in milliseconds, null if none
         */
        public Long getExpiration(String key) {
            Validate.notNull(key, "Key cannot be null");
            return cooldowns.get(key);
        }

        /**
         * Get whether this key is on cooldown
         * 
         * @param key Key
         * @return True if on cooldown
         */
        public boolean onCooldown(String key) {
            Validate.notNull(key, "Key cannot be null");

            Long expiration = getExpiration(key);
            if (expiration == null) {
                return false;
            }

            // A cooldown is still active at exactly its expiry millisecond and ends just after.
            if (System.currentTimeMillis() > expiration) {
                // Expired entries are removed lazily when checked, so reading can change the map.
                removeCooldown(key);
                return false;
            }

            return true;
        }

        /**
         * Remove a cooldown for a specific key
         * 
         * @param key Key
         */
        public void removeCooldown(String key) {
            Validate.notNull(key, "Key cannot be null");
            // Removes only the in-memory entry; a persistent row stays until the database cleanup
            // deletes expired ones.
            cooldowns.remove(key);
        }

    }

}
