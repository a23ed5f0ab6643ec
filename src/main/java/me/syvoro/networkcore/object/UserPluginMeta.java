package me.syvoro.networkcore.object;

/**
 * A meta object from a specific plugin and user.
 */
@Deprecated
public abstract class UserPluginMeta {

}
