package me.syvoro.networkcore.plugin;

import me.syvoro.networkcore.object.PluginID;

import org.apache.commons.lang.Validate;

/**
 * Base for update checks on one plugin. hasUpdate stays false and updateInfo stays null until a
 * subclass completes a check.
 */
public abstract class PluginUpdater {
    /**
     * PluginID of the linked plugin
     */
    protected final PluginID pluginID;
    /**
     * Whether the last check found a newer version than the installed one
     */
    protected boolean hasUpdate;
    /**
     * Updating information for the most recent version
     */
    protected UpdateInfo updateInfo;

    /**
     * A null PluginID is rejected here, so getPluginID never returns null.
     */
    public PluginUpdater(PluginID pluginID) {
        Validate.notNull(pluginID, "pluginID cannot be null");
        this.pluginID = pluginID;
    }

    /**
     * Returns the PluginID of the linked plugin
     * 
     * @return PluginID of the linked plugin
     */
    public PluginID getPluginID() {
        return pluginID;
    }

    /**
     * Checks for updates
     * 
     * @return true if the check was completed, false otherwise
     */
    public abstract boolean checkForUpdates();

    /**
     * Returns true if an update is available
     * 
     * @return true if an update is available, false otherwise
     */
    public boolean hasUpdate() {
        return hasUpdate;
    }

    /**
     * Returns the UpdateInfo object of the most recent version
     * 
     * @return UpdateInfo object, null if no check was completed
     */
    public UpdateInfo getUpdateInfo() {
        return updateInfo;
    }
}
