/*
 * Keeps loaded Language objects in a concurrent map keyed by LanguageID and passes the tick delay
 * to the CacheContainer base. Lookups by ID or by name read only this map and return null on a
 * miss or a null argument. cleanExpired evicts entries that are not pinned by keepCached and
 * report themselves expired, and clears their cached flag.
 */
package me.syvoro.networkcore.cachecontainer;

import com.google.common.collect.Maps;

import java.util.Map;

import me.syvoro.networkcore.message.Language;
import me.syvoro.networkcore.message.LanguageID;
import me.syvoro.networkcore.object.CacheContainer;

import org.apache.commons.lang.Validate;

public class LanguageCacheContainer extends CacheContainer {

    private Map<LanguageID, Language> languageMap = Maps.newConcurrentMap();

    public LanguageCacheContainer(long tickDelay) {
        super(tickDelay);
    }

    public Language getLanguage(LanguageID languageID) {
        if (languageID == null) {
            return null;
        }

        return languageMap.get(languageID);
    }

    public void addLanguage(Language language) {
        Validate.notNull(language, "Language cannot be null");
        Validate.notNull(language.getLanguageID(), "LanguageID cannot be null");
        // A second language with an equal ID replaces the first.
        languageMap.put(language.getLanguageID(), language);
    }

    public void removeLanguage(LanguageID languageID) {
        if (languageID == null) {
            return;
        }

        languageMap.remove(languageID);
    }

    public Language getLanguage(String name) {
        if (name == null) {
            return null;
        }

        // Linear scan over every cached language. If two cached names differ only in case, which
        // one is found depends on map iteration order.
        for (Language language : languageMap.values()) {
            if (language.getName().equalsIgnoreCase(name)) {
                return language;
            }
        }

        return null;
    }

    @Override
    public int cleanExpired() {
        int i = 0;

        for (Map.Entry<LanguageID, Language> entry : languageMap.entrySet()) {
            Language language = entry.getValue();

            if (!language.keepCached() && language.isCacheExpired()) {
                // The concurrent map allows removal while iterating. The two-argument remove
                // deletes the entry only if it still maps to this object.
                languageMap.remove(entry.getKey(), language);
                language.isCached(false);
                i++;
            }
        }

        return i;
    }

    @Override
    public int getCacheSize() {
        return languageMap.size();
    }

    @Override
    public int getCacheSize(boolean keepCached) {
        int i = 0;

        for (Language language : languageMap.values()) {
            if (language.keepCached() == keepCached) {
                i++;
            }
        }

        return i;
    }

}
