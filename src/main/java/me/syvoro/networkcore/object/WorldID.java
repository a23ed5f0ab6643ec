/*
 * Typed integer ID for a world, passing the number to ID.
 */
package me.syvoro.networkcore.object;

public class WorldID extends ID {

	public WorldID(int id) {
		super(id);
	}
}
