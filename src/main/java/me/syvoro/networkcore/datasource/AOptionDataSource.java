package me.syvoro.networkcore.datasource;

import java.util.List;

import me.syvoro.networkcore.option.Option;
import me.syvoro.networkcore.option.OptionSectionID;

/**
 * Read-only storage of the options in a section.
 */
public abstract class AOptionDataSource {

    /**
     * Lists every option stored under the given section.
     */
    public abstract List<Option> getOptions(OptionSectionID sectionID);

}
