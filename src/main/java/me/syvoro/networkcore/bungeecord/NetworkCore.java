/*
 * BungeeCord plugin main class; its enable and disable hooks run no code.
 */
package me.syvoro.networkcore.bungeecord;

import net.md_5.bungee.api.plugin.Plugin;

public class NetworkCore extends Plugin {
	
	@Override
	public void onEnable() {
	}
	
	@Override
	public void onDisable() {
	}
}
