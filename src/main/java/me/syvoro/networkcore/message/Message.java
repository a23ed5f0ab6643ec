/*
 * Holds one named message of a section with its per-language translations and declared variables,
 * and picks the text to show a user. Translations and variables are loaded lazily from the data
 * source by message ID on first use and then kept in memory. getMessage(User) tries the user's
 * preferred languages, then the message's default language, and finally builds a coloured error
 * line naming the message, language, plugin and section. Static lookups resolve a message by
 * plugin, section and name through MessageSection, or by ID through the data source.
 */
package me.syvoro.networkcore.message;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import me.syvoro.networkcore.NetworkCoreAPI;
import me.syvoro.networkcore.object.ICache;
import me.syvoro.networkcore.object.NPlugin;
import me.syvoro.networkcore.object.User;

import org.apache.commons.lang.Validate;
import org.bukkit.ChatColor;

public class Message implements ICache {

    /**
     * Throws instead of returning null when the plugin or section is unknown, since
     * getSection(String, String) yields null in both cases. An unknown message name inside an
     * existing section still returns the section's placeholder.
     */
    public static Message getMessage(String pluginName, String sectionName, String messageName) {
        MessageSection section = MessageSection.getSection(pluginName, sectionName);
        if (section == null) {
            throw new IllegalStateException("The section " + sectionName + " does not exist for plugin " + pluginName);
        }
        return section.getMessage(messageName);
    }

    public static Message getMessage(MessageID messageID) {
        return NetworkCoreAPI.getDataSource().getMessageDataSource().getMessage(messageID);
    }
    /**
     * Null until the message is stored, and can then be assigned once through setMessageID.
     */
    private MessageID messageID;
    private final MessageSectionID sectionID;
    private final String name;
    private String description;
    /**
     * Default language, used when none of the user's preferred languages has a translation. It is
     * never null after construction.
     */
    private LanguageID languageID;
    /**
     * Null until first access, when initializeTranslations fills it. It holds at most one
     * translation per language.
     */
    private Map<LanguageID, MessageTranslation> translationMap;
    private List<MessageVariable> variableList;

    /**
     * The message ID may be null for a message not yet stored, but section, name and default
     * language are required.
     */
    public Message(MessageID messageID, MessageSectionID sectionID, String name, String description, LanguageID languageID) {
        Validate.notNull(sectionID, "SectionID cannot be null");
        Validate.notNull(name, "Name cannot be null");
        Validate.notNull(languageID, "LanguageID cannot be null");
        this.messageID = messageID;
        this.sectionID = sectionID;
        this.name = name;
        this.description = description;
        this.languageID = languageID;
    }

    public boolean hasMessageID() {
        return messageID != null;
    }

    public void setMessageID(MessageID messageID) {
        if (hasMessageID()) {
            throw new IllegalStateException("Message already has MessageID!");
        }
        this.messageID = messageID;
    }

    public MessageID getMessageID() {
        return messageID;
    }

    public MessageSectionID getSectionID() {
        return sectionID;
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

    public boolean hasTranslation(LanguageID languageID) {
        // Checked before touching the map because a concurrent map throws on null keys.
        if (languageID == null) {
            return false;
        }
        initializeTranslations();
        return translationMap.containsKey(languageID);
    }

    public void addTranslation(MessageTranslation translation) {
        Validate.notNull(translation, "Message cannot be null");
        initializeTranslations();
        // Keyed by the translation's own language, so a second translation for the same language
        // replaces the first.
        translationMap.put(translation.getLanguageID(), translation);
    }

    public void removeTranslation(LanguageID languageID) {
        if (languageID == null) {
            return;
        }
        initializeTranslations();
        translationMap.remove(languageID);
    }

    public MessageTranslation getTranslation(LanguageID languageID) {
        if (languageID == null) {
            return null;
        }
        initializeTranslations();
        return translationMap.get(languageID);
    }

    public List<MessageTranslation> getTranslations() {
        initializeTranslations();
        // Returns a copy, so callers cannot change the stored translations. Its order follows the
        // map and is unspecified.
        return new ArrayList<>(translationMap.values());
    }

    public boolean hasVariables() {
        initializeVariables();
        return !variableList.isEmpty();
    }

    /**
     * The default language can change but never becomes null, which the fallback in getMessage
     * relies on.
     */
    public void setLanguageID(LanguageID languageID) {
        Validate.notNull(languageID, "LanguageID cannot be null");
        this.languageID = languageID;
    }

    public LanguageID getLanguageID() {
        return languageID;
    }

    public List<MessageVariable> getVariableList() {
        initializeVariables();
        return Lists.newArrayList(variableList);
    }

    public void addVariable(MessageVariable variable) {
        Validate.notNull(variable, "Variable cannot be null");
        initializeVariables();
        variableList.add(variable);
    }

    /**
     * Example: with preferences [B, A], translations for A and C, and default C, B has none, so
     * the loop moves on and returns A's text. With no preferences, or none translated, the default
     * language's text is used, and a null user goes straight to the default.
     */
    public String getMessage(User user) {
        // If user is null, get from default language
        if (user == null) {
            MessageTranslation translation = getTranslation(languageID);
            if (translation == null) {
                return getMissingDefaultTranslationMessage();
            }
            return translation.getMessage();
        } else {
            // Determine preferred language order for user
            UserLanguage userLanguage = user.getUserLanguage();

            // try the user's languages in order of preference
            for (LanguageID preferredLanguageID : userLanguage.getLanguageList()) {
                // get the preferred message
                MessageTranslation messageTranslation = getTranslation(preferredLanguageID);

                // if null, check next preferred language
                if (messageTranslation == null) {
                    continue;
                }

                // translation found
                return messageTranslation.getMessage();
            }
            // none of the user's preferred languages has a translation
            // return default translation message
            MessageTranslation translation = getTranslation(languageID);
            // if null, the default language isn't translated either
            if (translation == null) {
                return getMissingDefaultTranslationMessage();
            }
            return translation.getMessage();
        }
    }

    /**
     * The list is assigned before the loop because addVariable calls initializeVariables again,
     * and that call must return early instead of reloading. Loading happens once per instance, so
     * later data-source changes are not seen.
     */
    private void initializeVariables() {
        if (variableList != null) {
            return;
        }
        variableList = Lists.newArrayList();
        for (MessageVariable variable : NetworkCoreAPI.getDataSource().getMessageVariableDataSource().getVariables(messageID)) {
            addVariable(variable);
        }
    }

    /**
     * Uses the same order as initializeVariables: the map exists before addTranslation re-enters
     * this method, so the early return stops the recursion.
     */
    private void initializeTranslations() {
        if (translationMap != null) {
            return;
        }
        translationMap = Maps.newConcurrentMap();
        for (MessageTranslation translation : NetworkCoreAPI.getDataSource().getMessageTranslationDataSource().getMessages(messageID)) {
            addTranslation(translation);
        }
    }

    /**
     * Builds a red error line in which each of the language, plugin and section names falls back
     * to UNKNOWN when its lookup returns null. Bukkit turns the '&' codes into chat colour codes.
     */
    private String getMissingDefaultTranslationMessage() {
        String languageName = "UNKNOWN";
        if (languageID != null) {
            Language language = Language.getLanguage(languageID);
            if (language != null) {
                languageName = language.getName();
            }
        }
        String sectionName = "UNKNOWN";
        String pluginName = "UNKNOWN";
        MessageSection section = MessageSection.getSection(sectionID);
        if (section != null) {
            sectionName = section.getName();
            NPlugin plugin = NPlugin.getPlugin(section.getPluginID());
            if (plugin != null) {
                pluginName = plugin.getName();
            }
        }
        return ChatColor.translateAlternateColorCodes('&', "&4ERROR: &cMissing default translation for message &6"
                + name + " &clanguage &6" + languageName + " &cplugin &6" + pluginName + " &csection &6"
                + sectionName);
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
        // Strictly five minutes. MessageSection.getMessage reloads this message from the data
        // source once it reports expired.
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
