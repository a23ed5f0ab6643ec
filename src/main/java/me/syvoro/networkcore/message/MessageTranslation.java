/*
 * Holds the text of one message in one language, tied to that message and language by IDs that
 * cannot change after construction.
 */
package me.syvoro.networkcore.message;

import org.apache.commons.lang.Validate;

public class MessageTranslation {

    private final MessageID messageID;
    private final LanguageID languageID;
    private String message;

    public MessageTranslation(MessageID messageID, LanguageID languageID, String message) {
        Validate.notNull(messageID, "messageID cannot be null");
        Validate.notNull(languageID, "languageID cannot be null");
        Validate.notNull(message, "message cannot be null");
        this.messageID = messageID;
        this.languageID = languageID;
        this.message = message;
    }

    public MessageID getMessageID() {
        return messageID;
    }

    public LanguageID getLanguageID() {
        return languageID;
    }

    /**
     * The text may be replaced but never set to null, matching the constructor's check.
     */
    public void setMessage(String message) {
        Validate.notNull(message, "message cannot be null");
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
