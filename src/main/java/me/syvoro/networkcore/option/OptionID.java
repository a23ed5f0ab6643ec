/*
 * Typed integer ID for an option, passing the number to ID.
 */
package me.syvoro.networkcore.option;

import me.syvoro.networkcore.object.ID;

public class OptionID extends ID {

	public OptionID(int id) {
		super(id);
	}
}
