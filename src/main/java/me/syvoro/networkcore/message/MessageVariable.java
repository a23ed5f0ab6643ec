/*
 * Describes a named variable declared for a message, with an optional description. Message loads
 * these by message ID and reports them through hasVariables and getVariableList.
 */
package me.syvoro.networkcore.message;

import org.apache.commons.lang.Validate;

public class MessageVariable {

    private final MessageID messageID;
    private final String name;
    private String description;

    /**
     * The message ID and name are required and fixed, while the description may change or be null.
     */
    public MessageVariable(MessageID messageID, String name, String description) {
        Validate.notNull(messageID, "MessageID cannot be null");
        Validate.notNull(name, "Name cannot be null");
        this.messageID = messageID;
        this.name = name;
        this.description = description;
    }

    public MessageID getMessageID() {
        return messageID;
    }

    public String getName() {
        return name;
    }

    public boolean hasDescription() {
        return description != null;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getDescription() {
        return description;
    }
}
