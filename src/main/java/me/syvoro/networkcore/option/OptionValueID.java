/*
 * Typed integer ID for an option value, passing the number to ID.
 */
package me.syvoro.networkcore.option;

import me.syvoro.networkcore.object.ID;

public class OptionValueID extends ID {

	public OptionValueID(int id) {
		super(id);
	}
}
