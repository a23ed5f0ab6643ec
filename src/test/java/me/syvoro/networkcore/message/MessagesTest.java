/*
 * Feeds a messages file through SQLReader into the database and checks which translation Message
 * picks from a user's ordered language list. The file is read once with the shared data source and
 * once more with a second connection. The row counts show that the second read adds no duplicate
 * message or translation. A second test checks that malformed lines make read() return false.
 */
package me.syvoro.networkcore.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.UUID;

import me.syvoro.networkcore.TestDatabase;
import me.syvoro.networkcore.datasource.ADataSource;
import me.syvoro.networkcore.datasource.mysql.MySQLDataSource;
import me.syvoro.networkcore.object.SQLReader;
import me.syvoro.networkcore.object.User;
import me.syvoro.networkcore.object.UserType;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Messages loaded from a messages file with SQLReader and shown to each user in their language.
 */
public class MessagesTest {

    /**
     * A single data source is shared by the class. It is opened once before the tests, and addUser
     * stores users through it.
     */
    private static MySQLDataSource dataSource;

    @BeforeClass
    public static void openDatabase() {
        dataSource = TestDatabase.open();
    }

    /**
     * The file text is turned into a UTF-8 byte stream. The result of read() is passed on: true
     * when the whole file was stored, false on a line it rejects.
     */
    private static boolean read(ADataSource source, String file) {
        return new SQLReader(source, new ByteArrayInputStream(file.getBytes(StandardCharsets.UTF_8)), false).read();
    }

    /**
     * This stores a new user, then that user's language list in the order given. The assertions
     * treat that order as preference, and with no arguments the list is empty.
     */
    private static User addUser(LanguageID... languages) {
        User user = new User(null, UserType.MINECRAFT_PLAYER, UUID.randomUUID(), TestDatabase.unique("u"));
        assertTrue(dataSource.getUserDataSource().addUser(user));
        assertTrue(dataSource.getUserLanguageDataSource().setUserLanguage(
                new UserLanguage(user.getUserID(), Arrays.asList(languages))));
        return user;
    }

    @Test
    public void messagesFileIsShownInEachUsersLanguage() throws Exception {
        // The language codes and plugin name are unique per run, so a rerun or another test never
        // finds these rows already present.
        String english = TestDatabase.unique("en");
        String dutch = TestDatabase.unique("nl");
        String plugin = TestDatabase.unique("plugin");
        // Each language line starts a block: the message, translation and variable lines after it
        // belong to that language. The second variable line has no quoted description.
        String file = "# greetings\n"
                + "plugin " + plugin + "\n"
                + "message_section greetings \"Greeting messages\"\n"
                + "language " + english + "\n"
                + "message welcome \"Shown on join\"\n"
                + "message_translation \"Welcome, %player%!\"\n"
                + "message_variable player \"The player's name\"\n"
                + "message_variable server\n"
                + "language " + dutch + "\n"
                + "message welcome \"Shown on join\"\n"
                + "message_translation \"Welkom, %player%!\"\n";
        assertTrue(read(dataSource, file));
        // A rerun, as on the next start: a fresh data source finds everything in the database.
        MySQLDataSource rerun = TestDatabase.connect();
        // Reading the same file again through a second connection must still succeed. The COUNT
        // queries below then show one message and two translations, not two and four.
        assertTrue(read(rerun, file));
        rerun.close();

        LanguageID en = Language.getLanguage(english).getLanguageID();
        LanguageID nl = Language.getLanguage(dutch).getLanguageID();
        Message message = Message.getMessage(plugin, "greetings", "welcome");
        // A user who lists the Dutch code first gets the Dutch text and one who lists English
        // first gets English. A user with no languages gets the English text here.
        assertEquals("Welkom, %player%!", message.getMessage(addUser(nl, en)));
        assertEquals("Welcome, %player%!", message.getMessage(addUser(en, nl)));
        assertEquals("Welcome, %player%!", message.getMessage(addUser()));
        // Both variables were declared under the English block, and the message holds both of
        // them.
        assertEquals(2, message.getVariableList().size());
        // queryFirst returns text, so the counts are compared as strings.
        assertEquals("1", TestDatabase.queryFirst("SELECT COUNT(*) FROM message JOIN message_section"
                + " USING (message_section_id) JOIN plugin USING (plugin_id) WHERE plugin.name=?", plugin));
        assertEquals("2", TestDatabase.queryFirst("SELECT COUNT(*) FROM message_translation WHERE message_id=?",
                message.getMessageID().getValue()));
    }

    @Test
    public void badLineFailsTheRead() {
        // A message line right after the plugin line, with no language line and no quoted
        // description, must fail the read. So must a language line that has a second word.
        assertFalse(read(dataSource, "plugin " + TestDatabase.unique("plugin") + "\nmessage welcome\n"));
        assertFalse(read(dataSource, "language two words\n"));
    }
}
