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
     * cooldown is a long; the shown code does not fix whether it is a duration or a point in time.
     */
    public abstract boolean setCooldown(UserID userID, PluginID pluginID, String name, long cooldown);

    public abstract boolean deleteExpired();
}
