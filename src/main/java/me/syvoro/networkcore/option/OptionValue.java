/*
 * One value of an option, tied to an option ID and to a server ID. A null server ID marks a
 * default value, which Option.searchValues(null) matches. The value ID may be null and set once
 * later, and the value text may be null.
 */
package me.syvoro.networkcore.option;

import me.syvoro.networkcore.object.ServerID;

import org.apache.commons.lang.Validate;

/**
 * Represents a value for an option.
 */
public class OptionValue {
	private OptionValueID valueID;
	private OptionID optionID;
	private ServerID serverID;
	private String value;
	
	public OptionValue(OptionValueID valueID, OptionID optionID, ServerID serverID, String value) {
		Validate.notNull(optionID, "OptionID cannot be null");
		
		this.valueID = valueID;
		this.optionID = optionID;
		this.serverID = serverID;
		this.value = value;
	}

	public OptionValueID getValueID() {
		return valueID;
	}

	/**
	 * Throws IllegalArgumentException, with no message, if an ID is already set.
	 */
	public void setValueID(OptionValueID valueID) {
		Validate.isTrue(this.valueID == null);
		this.valueID = valueID;
	}

	public OptionID getOptionID() {
		return optionID;
	}
	
	public void setOptionID(OptionID optionID) {
		Validate.notNull(optionID, "OptionID cannot be null");
		this.optionID = optionID;
	}
	
	public ServerID getServerID() {
		return this.serverID;
	}
	
	/**
	 * Null turns this value into a default for every server without its own value.
	 */
	public void setServerID(ServerID serverID) {
		this.serverID = serverID;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
