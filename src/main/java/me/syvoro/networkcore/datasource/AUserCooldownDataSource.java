package me.syvoro.networkcore.datasource;

import me.syvoro.networkcore.object.PluginID;
import me.syvoro.networkcore.object.UserID;
import me.syvoro.networkcore.user.CooldownAttachment;

/**
 * Storage contract for per-user, per-plugin named cooldowns.
 */
public abstract class AUserCooldownDataSource {

    public abstract boolean load(CooldownAttachment cooldownAttachment);

    /**
     * expiration is the time in milliseconds at which the cooldown ends.
     */
    public abstract boolean setCooldown(UserID userID, PluginID pluginID, String key, long expiration);

    public abstract boolean deleteExpired();
}
