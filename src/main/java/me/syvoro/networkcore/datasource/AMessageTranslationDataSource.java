/*
 * Abstract store of message translations identified by a message and a language. Add, update and
 * remove work by the MessageID and LanguageID pair, and a message's translations come back in full
 * or as a counted page. It holds no cache.
 */
package me.syvoro.networkcore.datasource;

import java.util.List;

import me.syvoro.networkcore.message.LanguageID;
import me.syvoro.networkcore.message.MessageID;
import me.syvoro.networkcore.message.MessageTranslation;

public abstract class AMessageTranslationDataSource {

    public abstract boolean addMessage(MessageTranslation messageTranslation);

    public abstract boolean removeMessage(MessageID messageID, LanguageID languageID);

    public abstract List<MessageTranslation> getMessages(MessageID messageID);

    public abstract boolean updateMessage(MessageTranslation messageTranslation);

    public abstract List<MessageTranslation> getMessages(MessageID messageID, int offset, int limit);

    public abstract int getMessageCount(MessageID messageID);

}
