/*
 * Typed integer ID for a simple location, passing the number to ID.
 */
package me.syvoro.networkcore.object;

public class SimpleLocationID extends ID {

	public SimpleLocationID(int id) {
		super(id);
	}
}
