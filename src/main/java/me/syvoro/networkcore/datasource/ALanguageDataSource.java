/*
 * Abstract store of languages. Subclasses implement lookups by ID or name, insertion, paged
 * listing, and lists filtered against a user's selection or a message's translations. Each
 * instance owns its own LanguageCacheContainer created with a tick delay of 600.
 */
package me.syvoro.networkcore.datasource;

import java.util.List;

import me.syvoro.networkcore.cachecontainer.LanguageCacheContainer;
import me.syvoro.networkcore.message.Language;
import me.syvoro.networkcore.message.LanguageID;
import me.syvoro.networkcore.message.MessageID;
import me.syvoro.networkcore.object.UserID;

public abstract class ALanguageDataSource {

    protected LanguageCacheContainer languageCacheContainer = new LanguageCacheContainer(600);

    public LanguageCacheContainer getLanguageCacheContainer() {
        return languageCacheContainer;
    }

    public abstract Language getLanguage(LanguageID languageID);

    public abstract Language getLanguage(String name);

    public abstract boolean addLanguage(Language language);

    public abstract List<Language> getLanguages(int offset, int limit);

    public abstract int getLanguageCount();

    /**
     * Each paged method has a count method over the same filter. With a count of 25 and a limit of
     * 10, offsets 0, 10 and 20 cover all rows.
     */
    public abstract List<Language> getLanguagesNotSelectedBy(UserID userID, int offset, int limit);

    public abstract int getLanguageCountNotSelectedBy(UserID userID);

    public abstract List<Language> getLanguagesNotAsTranslation(MessageID messageID, int offset, int limit);

    public abstract int getLanguageCountNotAsTranslation(MessageID messageID);

    public abstract List<Language> getLanguages();

}
