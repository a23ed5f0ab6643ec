/*
 * Abstract store of message sections. They are looked up by MessageSectionID or by plugin plus
 * name, and listed per plugin either in full or page by page with a matching count. Every instance
 * holds its own MessageSectionCacheContainer with a tick delay of 600, shared with subclasses.
 */
package me.syvoro.networkcore.datasource;

import java.util.List;

import me.syvoro.networkcore.cachecontainer.MessageSectionCacheContainer;
import me.syvoro.networkcore.message.MessageSection;
import me.syvoro.networkcore.message.MessageSectionID;
import me.syvoro.networkcore.object.PluginID;

public abstract class AMessageSectionDataSource {

    protected MessageSectionCacheContainer sectionCacheContainer = new MessageSectionCacheContainer(600L);

    public MessageSectionCacheContainer getSectionCacheContainer() {
        return sectionCacheContainer;
    }

    public abstract MessageSection getSection(MessageSectionID sectionID);

    public abstract MessageSection getSection(PluginID pluginID, String name);

    public abstract List<MessageSection> getSections(PluginID pluginID, int offset, int limit);

    public abstract int getSectionCount(PluginID pluginID);

    public abstract boolean addSection(MessageSection section);

    public abstract List<MessageSection> getSections(PluginID pluginID);

}
