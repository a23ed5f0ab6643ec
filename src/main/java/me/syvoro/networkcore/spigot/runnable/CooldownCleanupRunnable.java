package me.syvoro.networkcore.spigot.runnable;

import me.syvoro.networkcore.NetworkCoreAPI;

import org.bukkit.scheduler.BukkitRunnable;

/**
 * Cleans up expired cooldowns from the database.
 */
public class CooldownCleanupRunnable extends BukkitRunnable {
    
    /**
     * Only clears stored rows; cooldowns held in memory are dropped when next checked.
     */
    public void run() {
        NetworkCoreAPI.getDataSource().getUserCooldownDataSource().deleteExpired();
    }
    
}
