/*
 * Abstract store of message variables: a plain add, an add that updates on a duplicate, and the
 * list of one message's variables.
 */
package me.syvoro.networkcore.datasource;

import java.util.List;

import me.syvoro.networkcore.message.MessageID;
import me.syvoro.networkcore.message.MessageVariable;

public abstract class AMessageVariableDataSource {

    public abstract boolean addVariable(MessageVariable variable);

    public abstract boolean addVariableOnDuplicateUpdate(MessageVariable variable);

    public abstract List<MessageVariable> getVariables(MessageID messageID);

}
