/*
 * Typed integer ID for a user connection, passing the number to ID.
 */
package me.syvoro.networkcore.object;

public class UserConnectID extends ID {
	
	public UserConnectID(int id) {
		super(id);
	}
}
