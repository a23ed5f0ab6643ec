package me.syvoro.networkcore.option;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.syvoro.networkcore.NetworkCoreAPI;
import me.syvoro.networkcore.object.ServerID;

import org.apache.commons.lang.Validate;

/**
 * A named setting in a section, whose stored values can be default (null serverID) or per-server.
 */
public class Option {
	private OptionID optionID;
	private OptionSectionID sectionID;
	private String name;
	private OptionType type;
	private String description;
	private Map<OptionValueID, OptionValue> values;

	public Option(OptionID optionID, OptionSectionID sectionID, String name, OptionType type, String description) {
		Validate.notNull(sectionID, "SectionID cannot be null");
		Validate.notNull(name, "Name cannot be null");
		Validate.notNull(type, "Type cannot be null");

		this.optionID = optionID;
		this.sectionID = sectionID;
		this.name = name;
		this.type = type;
		this.description = description;
	}

	public OptionID getOptionID() {
		return this.optionID;
	}

	public void setOptionID(OptionID optionID) {
		Validate.isTrue(this.optionID == null);
		this.optionID = optionID;
	}

	/**
	 * Get the section where this option is in.
	 * 
	 * @return The OptionSectionID where this option is in.
	 */
	public OptionSectionID getSectionID() {
		return this.sectionID;
	}

	public String getName() {
		return this.name;
	}

	public void setSectionID(OptionSectionID sectionID) {
		Validate.notNull(sectionID, "SectionID cannot be null");
		this.sectionID = sectionID;
	}

	public OptionType getType() {
		return this.type;
	}

	public void setType(OptionType type) {
		Validate.notNull(type, "Type cannot be null");
		this.type = type;
	}

	public String getDescription() {
		return this.description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	/**
	 * Returns a copy, so changes to the list do not affect this option.
	 */
	public List<OptionValue> getValues() {
		initValues();

		return new ArrayList<>(this.values.values());
	}

	/**
	 * Search for OptionValues based on ServerID.
	 * 
	 * @param serverID
	 *            The serverID to search for, or for default values if null.
	 * @return List of OptionValues with matching serverID.
	 */
	public List<OptionValue> searchValues(ServerID serverID) {
		initValues();

		List<OptionValue> search = new ArrayList<>();
		for (OptionValue value : this.values.values()) {
			// Compares by value, so a ServerID loaded from the database matches; null matches
			// default values.
			if (serverID == null ? value.getServerID() == null : serverID.equals(value.getServerID())) {
				search.add(value);
			}
		}

		return search;
	}

	/**
	 * Get all OptionValues that can apply to given serverID.
	 */
	public List<OptionValue> getApplyingValues(ServerID serverID) {
		initValues();

		// First search for given serverID, if there are no values found,
		// search for global values.
		List<OptionValue> search = searchValues(serverID);
		// Server-specific values take priority; defaults are used only when none exist for that
		// server. A null serverID yields defaults only.
		if (search.isEmpty() && serverID != null) {
			search = searchValues(null);
		}

		return search;
	}

	/**
	 * Fails if the option type is not BOOLEAN or no value applies; returns null when the stored
	 * text is null. Any text other than "true", ignoring case, parses to false.
	 */
	public Boolean getBoolean(ServerID serverID) {
		initValues();
		verifyDataType(OptionType.BOOLEAN);
		List<OptionValue> values = getApplyingValues(serverID);
		verifyValuesNotEmpty(values);

		// Only the first applying value is used; with several, the map's iteration order decides
		// which.
		String value = values.get(0).getValue();
		return value == null ? null : Boolean.parseBoolean(value);
	}

	/**
	 * Throws NumberFormatException when the stored text is not a valid int.
	 */
	public Integer getInteger(ServerID serverID) {
		initValues();
		verifyDataType(OptionType.INT);
		List<OptionValue> values = getApplyingValues(serverID);
		verifyValuesNotEmpty(values);

		String value = values.get(0).getValue();
		return value == null ? null : Integer.parseInt(value);
	}

	public Float getFloat(ServerID serverID) {
		initValues();
		verifyDataType(OptionType.FLOAT);
		List<OptionValue> values = getApplyingValues(serverID);
		verifyValuesNotEmpty(values);

		String value = values.get(0).getValue();
		return value == null ? null : Float.parseFloat(value);
	}

	public String getString(ServerID serverID) {
		initValues();
		verifyDataType(OptionType.STRING);
		List<OptionValue> values = getApplyingValues(serverID);
		verifyValuesNotEmpty(values);

		return values.get(0).getValue();
	}

	public Long getLong(ServerID serverID) {
		initValues();
		verifyDataType(OptionType.LONG);
		List<OptionValue> values = getApplyingValues(serverID);
		verifyValuesNotEmpty(values);

		String value = values.get(0).getValue();
		return value == null ? null : Long.parseLong(value);
	}

	public Double getDouble(ServerID serverID) {
		initValues();
		verifyDataType(OptionType.DOUBLE);
		List<OptionValue> values = getApplyingValues(serverID);
		verifyValuesNotEmpty(values);

		String value = values.get(0).getValue();
		return value == null ? null : Double.parseDouble(value);
	}

	/**
	 * Unlike the single-value getters, an empty result is returned rather than rejected.
	 */
	public List<String> getList(ServerID serverID) {
		initValues();
		verifyDataType(OptionType.LIST);
		List<OptionValue> values = getApplyingValues(serverID);

		List<String> list = new ArrayList<>(values.size());
		for (OptionValue value : values) {
			list.add(value.getValue());
		}

		return list;
	}

	private void verifyDataType(OptionType type) {
		// Uses the enum names, e.g. "Cannot convert from INT to STRING".
		Validate.isTrue(this.type == type, "Cannot convert from " + this.type.name() + " to " + type.name());
	}

	private void verifyValuesNotEmpty(List<OptionValue> values) {
		Validate.notEmpty(values, "Missing values");
	}

	/**
	 * Loads the values from the data source once, keyed by OptionValueID. When the data source
	 * fails, the loop throws NullPointerException and values stays null, so the next call retries.
	 */
	private void initValues() {
		if (this.values != null) return;

		Map<OptionValueID, OptionValue> values = new HashMap<>();
		for (OptionValue value : NetworkCoreAPI.getDataSource().getOptionValueDataSource().getValues(this.optionID)) {
			values.put(value.getValueID(), value);
		}
		this.values = values;
	}
}
