package me.syvoro.networkcore.spigot.runnable;

import me.syvoro.networkcore.datasource.AUserDataSource;
import me.syvoro.networkcore.spigot.NetworkCore;

import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitRunnable;

/**
 * Keeps the user cache keyed to exactly the online players: drops offline entries, then adds any
 * missing online ones.
 */
public class UserCacheHealthRunnable extends BukkitRunnable {
	private NetworkCore plugin;
	
	public UserCacheHealthRunnable(NetworkCore plugin) {
		this.plugin = plugin;
	}
	
	public void run() {
		AUserDataSource userDataSource = plugin.getDataSource().getUserDataSource();
		
		for(Player player : userDataSource.getCachedUsers().keySet()) {
			// Remove non-online players from user cache.
			if(!player.isOnline()) {
				plugin.getLogger().warning("User Cache contained mapping for offline player " + player.getName() + ", removing mapping!");
				// Removes from the map the loop iterates over, which the concurrent player map allows.
				userDataSource.getCachedUsers().remove(player);
			}
		}

		// The size check only detects a mismatch; after the offline entries are removed, a smaller
		// size means some online players are missing.
		if(userDataSource.getCachedUsers().size() != plugin.getServer().getOnlinePlayers().size()) {
			plugin.getLogger().warning("User Cache size is not equal to online player count!");
			// Fix the user cache from corrupting...
			plugin.getLogger().info("Rebuilding User Cache...");
			for(Player player : plugin.getServer().getOnlinePlayers()) {
				if(!userDataSource.getCachedUsers().containsKey(player)) { // Not cached!
					plugin.getLogger().info("Adding missing User " + player.getName() + " to User Cache!");
					// Entries already cached are left as they are; only missing players are
					// loaded from the database through the OfflinePlayer overload.
					userDataSource.getCachedUsers().put(player, userDataSource.getUser((OfflinePlayer) player));
				}
			}
			plugin.getLogger().info("Finished rebuilding User Cache!");
		}
	}
}
