// Stand-in for the Bukkit API, which no registry serves: only the members NetworkCore calls. Not packed into the plugin jar.
package org.bukkit.entity;

import java.net.InetSocketAddress;

import org.bukkit.OfflinePlayer;

public interface Player extends HumanEntity, OfflinePlayer {

    InetSocketAddress getAddress();
}
