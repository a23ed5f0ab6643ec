/*
 * Keeps loaded Message objects in a concurrent map keyed by MessageID and gives the tick delay to
 * the CacheContainer base. Lookups read only this map and return null on a miss or a null
 * argument. cleanExpired removes messages that are not kept cached and have expired, clears their
 * cached flag and returns how many it removed.
 */
package me.syvoro.networkcore.cachecontainer;

import com.google.common.collect.Maps;

import java.util.Map;

import me.syvoro.networkcore.message.Message;
import me.syvoro.networkcore.message.MessageID;
import me.syvoro.networkcore.message.MessageSectionID;
import me.syvoro.networkcore.object.CacheContainer;

import org.apache.commons.lang.Validate;

public class MessageCacheContainer extends CacheContainer {

    private Map<MessageID, Message> messageMap = Maps.newConcurrentMap();

    public MessageCacheContainer(long tickDelay) {
        super(tickDelay);
    }

    public Message getMessage(MessageID messageID) {
        if (messageID == null) {
            return null;
        }

        return messageMap.get(messageID);
    }

    public Message getMessage(MessageSectionID sectionID, String name) {
        if (sectionID == null || name == null) {
            return null;
        }

        // Scans every message, matching the section by equals and the name case-insensitively.
        // Cost grows with the cache size, and each cached message needs a non-null section ID and
        // name.
        for (Message message : messageMap.values()) {
            if (message.getSectionID().equals(sectionID) && message.getName().equalsIgnoreCase(name)) {
                return message;
            }
        }

        return null;
    }

    public void addMessage(Message message) {
        Validate.notNull(message, "Message cannot be null");
        Validate.notNull(message.getMessageID(), "MessageID cannot be null");
        messageMap.put(message.getMessageID(), message);
    }

    @Override
    public int cleanExpired() {
        int i = 0;

        for (Map.Entry<MessageID, Message> entry : messageMap.entrySet()) {
            Message message = entry.getValue();

            if (!message.keepCached() && message.isCacheExpired()) {
                messageMap.remove(entry.getKey(), message);
                message.isCached(false);
                i++;
            }
        }

        return i;
    }

    @Override
    public int getCacheSize() {
        return messageMap.size();
    }

    @Override
    public int getCacheSize(boolean keepCached) {
        int i = 0;

        // Counts only entries whose keepCached flag equals the argument. While the map is not
        // changing, the true and false counts add up to getCacheSize().
        for (Message message : messageMap.values()) {
            if (message.keepCached() == keepCached) {
                i++;
            }
        }

        return i;
    }

}
