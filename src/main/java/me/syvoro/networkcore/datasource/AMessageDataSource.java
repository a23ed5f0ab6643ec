/*
 * Abstract store of messages. They are looked up by MessageID or by section plus name, listed page
 * by page within a section with a matching count, and added, updated or refreshed with boolean
 * results. Every instance holds its own MessageCacheContainer with a tick delay of 600.
 */
package me.syvoro.networkcore.datasource;

import java.util.List;

import me.syvoro.networkcore.cachecontainer.MessageCacheContainer;
import me.syvoro.networkcore.message.Message;
import me.syvoro.networkcore.message.MessageID;
import me.syvoro.networkcore.message.MessageSectionID;

public abstract class AMessageDataSource {

    protected MessageCacheContainer messageCacheContainer = new MessageCacheContainer(600L);

    public MessageCacheContainer getMessageCacheContainer() {
        return messageCacheContainer;
    }

    public abstract Message getMessage(MessageID messageID);

    public abstract Message getMessage(MessageSectionID sectionID, String name);

    public abstract boolean addMessage(Message message);

    public abstract List<Message> getMessages(MessageSectionID sectionID, int offset, int limit);

    public abstract int getMessageCount(MessageSectionID sectionID);

    public abstract boolean updateMessage(Message message);

    public abstract boolean refreshMessage(Message message);

}
