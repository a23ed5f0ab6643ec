/*
 * Typed integer ID for an option section, passing the number to ID.
 */
package me.syvoro.networkcore.option;

import me.syvoro.networkcore.object.ID;

public class OptionSectionID extends ID {

	public OptionSectionID(int id) {
		super(id);
	}
}
