/*
 * Typed integer ID for a user, passing the number to ID.
 */
package me.syvoro.networkcore.object;

public class UserID extends ID {
	
	public UserID(int id) {
		super(id);
	}
}
