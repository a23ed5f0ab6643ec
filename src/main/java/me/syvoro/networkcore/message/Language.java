/*
 * Models a language known by a display name and an optional numeric ID, with static lookups that
 * go through the network data source. The ID can start null and be assigned once later. The cache
 * fields hold the flags and timestamp exposed through ICache to whatever caches these objects.
 */
package me.syvoro.networkcore.message;

import me.syvoro.networkcore.NetworkCoreAPI;
import me.syvoro.networkcore.object.ICache;

import org.apache.commons.lang.Validate;

public class Language implements ICache {

    /**
     * These constants are display names usable with getLanguage(String); MessageSection looks up
     * ENGLISH to build its placeholder message.
     */
    public static final String ENGLISH = "English";
    public static final String DUTCH = "Nederlands";
    public static final String FRENCH = "Français";
    public static final String GERMAN = "Deutsch";
    public static final String SPANISH = "Español";

    public static Language getLanguage(LanguageID languageID) {
        return NetworkCoreAPI.getDataSource().getLanguageDataSource().getLanguage(languageID);
    }

    public static Language getLanguage(String name) {
        return NetworkCoreAPI.getDataSource().getLanguageDataSource().getLanguage(name);
    }
    /**
     * Stays null until an ID is assigned, which hasLanguageID reports.
     */
    private LanguageID languageID;
    private final String name;

    public Language(LanguageID languageID, String name) {
        Validate.notNull(name, "Name cannot be null");
        this.languageID = languageID;
        this.name = name;
    }

    public boolean hasLanguageID() {
        return languageID != null;
    }

    /**
     * Only one transition from null to a value is allowed, and a second assignment throws. Passing
     * null while still unassigned is accepted.
     */
    public void setLanguageID(LanguageID languageID) {
        if (hasLanguageID()) {
            throw new IllegalStateException("Language already has LanguageID!");
        }
        this.languageID = languageID;
    }

    public LanguageID getLanguageID() {
        return languageID;
    }

    public String getName() {
        return name;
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
        // Expires strictly after five minutes since construction or the last resetCacheExpiration,
        // so at exactly 300000 ms elapsed it is still fresh.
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
