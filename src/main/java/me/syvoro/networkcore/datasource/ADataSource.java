/*
 * Groups one abstract data source per kind of stored record behind a single object, from table
 * versions and languages through messages, servers, users and worlds to options and option values.
 * The parts live in protected fields with no setters here, so a subclass or code in this package
 * assigns them, and the lifecycle is left to the subclass's init and close. The static getters
 * keep no instance of their own and read the one registered in NetworkCoreAPI.
 */
package me.syvoro.networkcore.datasource;

import me.syvoro.networkcore.NetworkCoreAPI;

public abstract class ADataSource {

    /*
     * Table Versions
     */
    protected ATableVersionDataSource tableVersionDataSource;

    /*
     * Languages
     */
    protected ALanguageDataSource languageDataSource;

    /*
     * Plugins
     */
    protected APluginDataSource pluginDataSource;

    /*
     * Message Section
     */
    protected AMessageSectionDataSource messageSectionDataSource;

    /*
     * Message
     */
    protected AMessageDataSource messageDataSource;

    /*
     * Message Translation
     */
    protected AMessageTranslationDataSource messageTranslationDataSource;

    /*
     * Message Variable
     */
    protected AMessageVariableDataSource messageVariableDataSource;

    /*
     * Locations
     */
    protected ALocationDataSource locationDataSource;

    /*
     * Servers
     */
    protected AServerDataSource serverDataSource;

    /*
     * Server Runtime
     */
    protected AServerRuntimeDataSource serverRuntimeDataSource;

    /*
     * Server Meta
     */
    protected AServerMetaDataSource serverMetaDataSource;

    /*
     * User
     */
    protected AUserDataSource userDataSource;

    /*
     * User Connect
     */
    protected AUserConnectDataSource userConnectDataSource;

    /*
     * User Cooldown
     */
    protected AUserCooldownDataSource userCooldownDataSource;

    /*
     * World
     */
    protected AWorldDataSource worldDataSource;

    /*
     * User Chat
     */
    protected AUserChatDataSource userChatDataSource;

    /*
     * Simple Locations
     */
    protected ASimpleLocationDataSource simpleLocationDataSource;

    /*
     * User Language
     */
    protected AUserLanguageDataSource userLanguageDataSource;

    /*
     * Options
     */
    protected AOptionDataSource optionDataSource;

    /*
     * Option Values
     */
    protected AOptionValueDataSource optionValueDataSource;

    /**
     * Returns the instance stored by NetworkCoreAPI.setDataSource, or null before that call. Both
     * static getters here read that same single slot.
     */
    @Deprecated
    public static ADataSource getInstance() {
        return NetworkCoreAPI.getDataSource();
    }

    /**
     * @deprecated Use NetworkCoreAPI.getDataSource()
     */
    @Deprecated
    public static ADataSource getDataSource() {
        // Same lookup as getInstance, under another name.
        return NetworkCoreAPI.getDataSource();
    }

    /**
     * Sets up the concrete source; success or failure comes back as a boolean that callers need to
     * check.
     */
    public abstract boolean init();

    /**
     * Shuts the source down and reports the outcome as a boolean as well.
     */
    public abstract boolean close();

    /**
     * Each getter returns its field as is and creates nothing, so a null result means the subclass
     * never assigned that part. Caching lives inside the parts, such as the language, plugin,
     * message, section, location and server sources, not in this class.
     */
    public ATableVersionDataSource getTableVersionDataSource() {
        return tableVersionDataSource;
    }

    public ALanguageDataSource getLanguageDataSource() {
        return languageDataSource;
    }

    public APluginDataSource getPluginDataSource() {
        return pluginDataSource;
    }

    public ALocationDataSource getLocationDataSource() {
        return locationDataSource;
    }

    public AMessageSectionDataSource getMessageSectionDataSource() {
        return messageSectionDataSource;
    }

    public AMessageDataSource getMessageDataSource() {
        return messageDataSource;
    }

    public AMessageTranslationDataSource getMessageTranslationDataSource() {
        return messageTranslationDataSource;
    }

    public AMessageVariableDataSource getMessageVariableDataSource() {
        return messageVariableDataSource;
    }

    public AServerDataSource getServerDataSource() {
        return serverDataSource;
    }

    public AServerRuntimeDataSource getServerRuntimeDataSource() {
        return serverRuntimeDataSource;
    }

    public AServerMetaDataSource getServerMetaDataSource() {
        return serverMetaDataSource;
    }

    public AUserDataSource getUserDataSource() {
        return userDataSource;
    }

    public AUserConnectDataSource getUserConnectDataSource() {
        return userConnectDataSource;
    }

    public AUserCooldownDataSource getUserCooldownDataSource() {
        return userCooldownDataSource;
    }

    public AWorldDataSource getWorldDataSource() {
        return worldDataSource;
    }

    public AUserChatDataSource getUserChatDataSource() {
        return userChatDataSource;
    }

    public ASimpleLocationDataSource getSimpleLocationDataSource() {
        return simpleLocationDataSource;
    }

    public AUserLanguageDataSource getUserLanguageDataSource() {
        return userLanguageDataSource;
    }

    public AOptionDataSource getOptionDataSource() {
        return optionDataSource;
    }

    public AOptionValueDataSource getOptionValueDataSource() {
        return optionValueDataSource;
    }

}
