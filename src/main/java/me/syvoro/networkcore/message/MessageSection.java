/*
 * Groups one plugin's messages and serves them by name, keeping loaded messages in an in-memory
 * map keyed by message ID. getMessage checks that map first, asks the data source when the name is
 * absent or the cached message is older than five minutes, and returns a placeholder named
 * missing-message when nothing is found. Static lookups resolve a section by plugin name, by
 * plugin ID plus name, or by section ID.
 */
package me.syvoro.networkcore.message;

import com.google.common.collect.Maps;

import java.util.Map;

import me.syvoro.networkcore.NetworkCoreAPI;
import me.syvoro.networkcore.object.ICache;
import me.syvoro.networkcore.object.NPlugin;
import me.syvoro.networkcore.object.PluginID;

import org.apache.commons.lang.Validate;

/**
 * Message sections group messages per plugin; a section is looked up by its
 * plugin and name.
 */
public class MessageSection implements ICache {

    /**
     * Returns null when the plugin name is unknown, without asking the section data source.
     */
    public static MessageSection getSection(String pluginName, String name) {
        NPlugin plugin = NPlugin.getPlugin(pluginName);
        if (plugin == null) return null;
        return getSection(plugin.getPluginID(), name);
    }

    public static MessageSection getSection(PluginID pluginID, String name) {
        return NetworkCoreAPI.getDataSource().getMessageSectionDataSource().getSection(pluginID, name);
    }

    public static MessageSection getSection(MessageSectionID sectionID) {
        return NetworkCoreAPI.getDataSource().getMessageSectionDataSource().getSection(sectionID);
    }
    private MessageSectionID sectionID;
    private final PluginID pluginID;
    private final String name;
    private String description;
    /**
     * Concurrent map keyed by message ID, so a reloaded message with the same ID replaces the
     * stale entry.
     */
    private Map<MessageID, Message> messageMap = Maps.newConcurrentMap();

    public MessageSection(MessageSectionID sectionID, PluginID pluginID, String name, String description) {
        Validate.notNull(pluginID, "PluginID cannot be null");
        Validate.notNull(name, "Name cannot be null");
        this.sectionID = sectionID;
        this.pluginID = pluginID;
        this.name = name;
        this.description = description;
    }

    public boolean hasSectionID() {
        return sectionID != null;
    }

    public void setSectionID(MessageSectionID sectionID) {
        // Unlike Message and Language, a second assignment fails through Validate, that is with
        // IllegalArgumentException rather than IllegalStateException.
        Validate.isTrue(!hasSectionID(), "Section already has sectionID");
        this.sectionID = sectionID;
    }

    public MessageSectionID getSectionID() {
        return sectionID;
    }

    public PluginID getPluginID() {
        return pluginID;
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

    public void addMessage(Message message) {
        Validate.notNull(message, "Message cannot be null");
        // Messages without an ID are rejected because the ID is the map key, so the placeholder
        // built by getMessage is never stored.
        Validate.notNull(message.getMessageID(), "MessageID cannot be null");
        messageMap.put(message.getMessageID(), message);
    }

    public Message getMessage(String name) {
        Message message = null;

        // Get message from map using name
        for (Message m : messageMap.values()) {
            if (m.getName().equalsIgnoreCase(name)) {
                message = m;
                break;
            }
        }

        // Reload from the database if expired or not cached
        if (message != null) {
            // When a reload finds nothing, control falls through to the placeholder and the
            // expired entry stays in the map.
            if (message.isCacheExpired()) {
                message = NetworkCoreAPI.getDataSource().getMessageDataSource().getMessage(sectionID, name);
                if (message != null) {
                    addMessage(message);
                }
            }
        } else {
            message = NetworkCoreAPI.getDataSource().getMessageDataSource().getMessage(sectionID, name);
            if (message != null) {
                addMessage(message);
            }
        }

        // Fall back to a placeholder message if it doesn't exist
        if (message == null) {
            // The placeholder's default language is English, or LanguageID(0) if English or its ID
            // is missing. It has no ID and is rebuilt on every miss.
            Language language = Language.getLanguage(Language.ENGLISH);
            LanguageID languageID = language == null || language.getLanguageID() == null ? new LanguageID(0) : language.getLanguageID();
            message = new Message(null, sectionID, "missing-message", null, languageID);
        }

        return message;
    }
    /* ------------------
     * Cache
     * ------------------
     */
    private boolean isCached;
    private boolean keepCached;
    private long lastUpdate = System.currentTimeMillis();

    @Override
    public boolean isCached() {
        return isCached;
    }

    @Override
    public void isCached(boolean isCached) {
        this.isCached = isCached;
    }

    @Override
    public boolean isCacheExpired() {
        return System.currentTimeMillis() - lastUpdate > 300000L;
    }

    @Override
    public boolean keepCached() {
        return keepCached;
    }

    @Override
    public void keepCached(boolean keepCached) {
        this.keepCached = keepCached;
    }

    @Override
    public void resetCacheExpiration() {
        lastUpdate = System.currentTimeMillis();
    }
}
