/*
 * Identifier type for locations, built from an int passed upward.
 */
package me.syvoro.networkcore.object;

public class LocationID extends ID {

	public LocationID(int id) {
		super(id);
	}
	
}
