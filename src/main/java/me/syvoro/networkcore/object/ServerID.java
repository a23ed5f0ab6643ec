/*
 * Identifier type for servers, built from an int passed upward.
 */
package me.syvoro.networkcore.object;

public class ServerID extends ID {

	public ServerID(int id) {
		super(id);
	}
	
}
