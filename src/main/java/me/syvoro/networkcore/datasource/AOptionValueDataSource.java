package me.syvoro.networkcore.datasource;

import java.util.List;

import me.syvoro.networkcore.option.OptionID;
import me.syvoro.networkcore.option.OptionValue;

/**
 * Read-only storage of the values of an option, default (null serverID) or per-server.
 */
public abstract class AOptionValueDataSource {

    /**
     * Lists all values of the option, defaults and per-server ones together.
     */
    public abstract List<OptionValue> getValues(OptionID optionID);

}
