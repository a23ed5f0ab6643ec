package me.syvoro.networkcore.option;

import java.util.HashMap;
import java.util.Map;

import me.syvoro.networkcore.NetworkCoreAPI;

import org.apache.commons.lang.Validate;

/**
 * A named group of options; the sectionID is null until assigned once.
 */
public class OptionSection {
	private OptionSectionID sectionID;
	private final String name;
	private Map<OptionID, Option> options;

	public OptionSection(OptionSectionID sectionID, String name) {
		Validate.notNull(name, "Name cannot be null");

		this.sectionID = sectionID;
		this.name = name;
	}

	public OptionSectionID getSectionID() {
		return this.sectionID;
	}

	public void setSectionID(OptionSectionID sectionID) {
		Validate.isTrue(this.sectionID == null, "SectionID already set");
		this.sectionID = sectionID;
	}

	public String getName() {
		return this.name;
	}

	public Option getOption(OptionID optionID) {
		initOptions();

		return this.options.get(optionID);
	}

	/**
	 * Name match ignores case and returns the first match found, or null.
	 */
	public Option getOption(String name) {
		initOptions();

		for (Option option : this.options.values()) {
			if (option.getName().equalsIgnoreCase(name)) return option;
		}

		return null;
	}

	/**
	 * Loads the options from the data source once, keyed by OptionID. When the data source fails,
	 * the loop throws NullPointerException and options stays null, so the next call retries.
	 */
	private void initOptions() {
		if (this.options != null) return;

		Map<OptionID, Option> options = new HashMap<>();
		for (Option option : NetworkCoreAPI.getDataSource().getOptionDataSource().getOptions(this.sectionID)) {
			options.put(option.getOptionID(), option);
		}
		this.options = options;
	}
}
