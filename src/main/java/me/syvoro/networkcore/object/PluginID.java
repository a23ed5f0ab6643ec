/*
 * Identifier type for plugins, built from an int passed upward.
 */
package me.syvoro.networkcore.object;

public class PluginID extends ID {

	public PluginID(int id) {
		super(id);
	}
	
}
