/*
 * Holds MessageSection objects in a concurrent map keyed by MessageSectionID and hands the tick
 * delay to the CacheContainer base. Gets by ID, or by plugin plus case-insensitive name, look only
 * in this map and return null when nothing matches. cleanExpired evicts sections that are not
 * pinned by keepCached and whose cache time has expired, and returns the count.
 */
package me.syvoro.networkcore.cachecontainer;

import com.google.common.collect.Maps;

import java.util.Map;

import me.syvoro.networkcore.message.MessageSection;
import me.syvoro.networkcore.message.MessageSectionID;
import me.syvoro.networkcore.object.CacheContainer;
import me.syvoro.networkcore.object.PluginID;

import org.apache.commons.lang.Validate;

public class MessageSectionCacheContainer extends CacheContainer {

    private Map<MessageSectionID, MessageSection> sectionMap = Maps.newConcurrentMap();

    public MessageSectionCacheContainer(long tickDelay) {
        super(tickDelay);
    }

    public MessageSection getSection(MessageSectionID sectionID) {
        if (sectionID == null) {
            return null;
        }

        return sectionMap.get(sectionID);
    }

    public MessageSection getSection(PluginID pluginID, String name) {
        if (pluginID == null || name == null) {
            return null;
        }

        for (MessageSection section : sectionMap.values()) {
            // The first match in map iteration order wins, and each cached section must have a
            // non-null plugin ID and name.
            if (section.getPluginID().equals(pluginID) && section.getName().equalsIgnoreCase(name)) {
                return section;
            }
        }

        return null;
    }

    public void addSection(MessageSection section) {
        Validate.notNull(section, "Section cannot be null");
        Validate.notNull(section.getSectionID(), "SectionID cannot be null");
        // Putting a section whose ID is already cached replaces the earlier object.
        sectionMap.put(section.getSectionID(), section);
    }

    @Override
    public int cleanExpired() {
        int i = 0;

        for (Map.Entry<MessageSectionID, MessageSection> entry : sectionMap.entrySet()) {
            MessageSection section = entry.getValue();

            if (!section.keepCached() && section.isCacheExpired()) {
                // remove(key, value) leaves the entry in place if another section was stored under
                // this ID after the iteration read it.
                sectionMap.remove(entry.getKey(), section);
                section.isCached(false);
                i++;
            }
        }

        return i;
    }

    @Override
    public int getCacheSize() {
        return sectionMap.size();
    }

    @Override
    public int getCacheSize(boolean keepCached) {
        int i = 0;

        for (MessageSection section : sectionMap.values()) {
            if (section.keepCached() == keepCached) {
                i++;
            }
        }

        return i;
    }

}
