/*
 * Typed integer ID for a server runtime, passing the number to ID.
 */
package me.syvoro.networkcore.object;

public class ServerRuntimeID extends ID {

	public ServerRuntimeID(int id) {
		super(id);
	}
}
