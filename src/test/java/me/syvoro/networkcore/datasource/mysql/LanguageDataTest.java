/*
 * Tests the MySQL language and user-language data sources against the database that TestDatabase
 * describes. A class-level setup opens one data source before either test and sets it on
 * NetworkCoreAPI. Each test adds its own uniquely named languages and users through the helpers
 * below, so it never relies on rows left by earlier runs. Counts are always taken relative to what
 * the table already holds. Paged and filtered lists are checked against those counts and against
 * the set of IDs from the full list.
 */
package me.syvoro.networkcore.datasource.mysql;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import me.syvoro.networkcore.TestDatabase;
import me.syvoro.networkcore.datasource.ALanguageDataSource;
import me.syvoro.networkcore.datasource.AUserLanguageDataSource;
import me.syvoro.networkcore.message.Language;
import me.syvoro.networkcore.message.LanguageID;
import me.syvoro.networkcore.message.Message;
import me.syvoro.networkcore.message.MessageSection;
import me.syvoro.networkcore.message.MessageTranslation;
import me.syvoro.networkcore.message.UserLanguage;
import me.syvoro.networkcore.object.NPlugin;
import me.syvoro.networkcore.object.User;
import me.syvoro.networkcore.object.UserType;

import org.junit.BeforeClass;
import org.junit.Test;

public class LanguageDataTest {

    /**
     * Shared by both tests. TestDatabase.open also sets it on NetworkCoreAPI, which the static
     * Language lookups and user.getUserLanguage below are read through.
     */
    private static MySQLDataSource dataSource;

    @BeforeClass
    public static void openDatabase() {
        dataSource = TestDatabase.open();
    }

    /**
     * Adds a language with a null ID and a fresh name. Callers read getLanguageID from the
     * returned object afterwards, so they depend on addLanguage giving that same object its ID.
     */
    private static Language addLanguage() {
        Language language = new Language(null, TestDatabase.unique("lang"));
        assertTrue(dataSource.getLanguageDataSource().addLanguage(language));
        return language;
    }

    /**
     * Adds a user with a random UUID and a fresh name. Callers then use user.getUserID, so the ID
     * must be set on this same object.
     */
    private static User addUser() {
        User user = new User(null, UserType.MINECRAFT_PLAYER, UUID.randomUUID(), TestDatabase.unique("u"));
        assertTrue(dataSource.getUserDataSource().addUser(user));
        return user;
    }

    /**
     * Collects the IDs and fails on any repeat, which a set alone would merge silently. For
     * example, a list of three where two entries share an ID gives a set of two, and the assertion
     * fails.
     */
    private static Set<LanguageID> ids(List<Language> languages) {
        Set<LanguageID> ids = new HashSet<LanguageID>();
        for (Language language : languages) {
            ids.add(language.getLanguageID());
        }
        assertEquals("no language twice", languages.size(), ids.size());
        return ids;
    }

    /**
     * Added languages are found by ID and name, from the cache and by a data source with an empty
     * cache; a duplicate name is refused; the paged lists page with offset then limit, cover the
     * whole table and match their counts, leaving out languages the user selected or the message
     * has a translation in.
     */
    @Test
    public void languagesAreAddedFoundAndPaged() throws Exception {
        ALanguageDataSource languages = dataSource.getLanguageDataSource();
        int before = languages.getLanguageCount();
        Language a = addLanguage();
        Language b = addLanguage();
        Language c = addLanguage();
        // Reuses a's name with a null ID. This must be refused, so names stay unique.
        assertFalse(languages.addLanguage(new Language(null, a.getName())));
        // The data source that added the languages must serve these very objects from its cache,
        // not new copies.
        assertSame(a, Language.getLanguage(a.getLanguageID()));
        assertSame(b, Language.getLanguage(b.getName()));

        // Comes from connect, not open, so it has caches of its own and is not set on the API. Its
        // first lookups must therefore read the table.
        MySQLDataSource other = TestDatabase.connect();
        ALanguageDataSource fresh = other.getLanguageDataSource();
        assertEquals(a.getName(), fresh.getLanguage(a.getLanguageID()).getName());
        // Loading a language by ID and then by name must give one object, so a load by one key
        // also serves the other.
        assertSame(fresh.getLanguage(a.getLanguageID()), fresh.getLanguage(a.getName()));
        assertEquals(b.getLanguageID(), fresh.getLanguage(b.getName()).getLanguageID());
        assertSame(fresh.getLanguage(b.getName()), fresh.getLanguage(b.getLanguageID()));
        other.close();

        int count = languages.getLanguageCount();
        assertTrue(count - before >= 3);
        // all.size equal to count shows that the full list holds every row exactly once.
        Set<LanguageID> all = ids(languages.getLanguages());
        assertEquals(count, all.size());
        Set<LanguageID> paged = new HashSet<LanguageID>();
        // Pages of two. With count 5, the offsets 0, 2 and 4 fetch two, two and one languages, and
        // their union must equal the full set.
        for (int offset = 0; offset < count; offset += 2) {
            paged.addAll(ids(languages.getLanguages(offset, 2)));
        }
        assertEquals(all, paged);
        // Offset 1 with limit count: with count 10 this expects 9. With the two arguments swapped,
        // the call would ask for one row and could not return nine.
        assertEquals(count - 1, languages.getLanguages(1, count).size());

        User user = addUser();
        // The user selects a and b, so count minus two languages remain unselected.
        assertTrue(dataSource.getUserLanguageDataSource().setUserLanguage(
                new UserLanguage(user.getUserID(), Arrays.asList(a.getLanguageID(), b.getLanguageID()))));
        assertEquals(count - 2, languages.getLanguageCountNotSelectedBy(user.getUserID()));
        Set<LanguageID> notSelected = ids(languages.getLanguagesNotSelectedBy(user.getUserID(), 0, count));
        assertEquals(count - 2, notSelected.size());
        assertTrue(notSelected.contains(c.getLanguageID()) && !notSelected.contains(a.getLanguageID()));
        // Skipping one more row from the unselected list leaves count minus three.
        assertEquals(count - 3, languages.getLanguagesNotSelectedBy(user.getUserID(), 1, count).size());

        // Builds a plugin, then a section, then a message, since each needs the ID the one before
        // it received. The translation is then added in c only.
        NPlugin plugin = new NPlugin(null, TestDatabase.unique("plugin"));
        assertTrue(dataSource.getPluginDataSource().addPlugin(plugin));
        MessageSection section = new MessageSection(null, plugin.getPluginID(), "section", null);
        assertTrue(dataSource.getMessageSectionDataSource().addSection(section));
        Message message = new Message(null, section.getSectionID(), "message", null, c.getLanguageID());
        assertTrue(dataSource.getMessageDataSource().addMessage(message));
        assertTrue(dataSource.getMessageTranslationDataSource().addMessage(
                new MessageTranslation(message.getMessageID(), c.getLanguageID(), "text")));
        // c is the only language with a translation, so count minus one are left. The check that
        // follows proves a is among them and c is not.
        assertEquals(count - 1, languages.getLanguageCountNotAsTranslation(message.getMessageID()));
        Set<LanguageID> untranslated = ids(languages.getLanguagesNotAsTranslation(message.getMessageID(), 0, count));
        assertEquals(count - 1, untranslated.size());
        assertTrue(untranslated.contains(a.getLanguageID()) && !untranslated.contains(c.getLanguageID()));
        assertEquals(count - 2, languages.getLanguagesNotAsTranslation(message.getMessageID(), 1, count).size());
    }

    /**
     * A user starts with no languages; a list that is set is read back in its order through the
     * user, and setting another list replaces it.
     */
    @Test
    public void userLanguageIsSetAndReplaced() {
        AUserLanguageDataSource userLanguages = dataSource.getUserLanguageDataSource();
        // Three new languages, listed further down as c, a, b. That differs from the order they
        // were added in, so a read that kept insertion order would fail.
        LanguageID a = addLanguage().getLanguageID(), b = addLanguage().getLanguageID(), c = addLanguage().getLanguageID();
        User user = addUser();
        // A user that was just added has no language rows yet.
        assertFalse(userLanguages.getUserLanguage(user.getUserID()).hasLanguages());

        assertTrue(userLanguages.setUserLanguage(new UserLanguage(user.getUserID(), Arrays.asList(c, a, b))));
        // Read through the user object rather than the data source, so this also checks that
        // lookup path.
        assertEquals(Arrays.asList(c, a, b), user.getUserLanguage().getLanguageList());

        // A shorter list must replace the first one whole. Merging would leave c and a behind.
        assertTrue(userLanguages.setUserLanguage(new UserLanguage(user.getUserID(), Arrays.asList(b))));
        assertEquals(Arrays.asList(b), userLanguages.getUserLanguage(user.getUserID()).getLanguageList());
    }
}
