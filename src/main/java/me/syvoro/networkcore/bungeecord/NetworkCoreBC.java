/*
 * BungeeCord plugin that hands the proxy's plugin logger to NetworkCoreAPI on enable; disable does
 * nothing.
 */
package me.syvoro.networkcore.bungeecord;

import me.syvoro.networkcore.NetworkCoreAPI;

import net.md_5.bungee.api.plugin.Plugin;

public class NetworkCoreBC extends Plugin {

    @Override
    public void onEnable() {
        NetworkCoreAPI.setLogger(getLogger());
    }

    @Override
    public void onDisable() {

    }

}
