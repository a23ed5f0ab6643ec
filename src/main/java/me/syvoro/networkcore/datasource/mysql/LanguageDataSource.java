/*
 * Stores languages in a MySQL language table and serves them through the inherited
 * languageCacheContainer. Construction creates the table if missing and then brings its recorded
 * version up to 2 through the shared table-version source. Single lookups try the cache first and
 * query only on a miss. List queries reuse any cached instance for each returned id and cache the
 * rest. Every method borrows a connection from the MySQLDataSource and hands it back in finally;
 * SQL errors are printed and turned into null, false or -1.
 */
package me.syvoro.networkcore.datasource.mysql;

import com.google.common.collect.Lists;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

import me.syvoro.networkcore.datasource.ALanguageDataSource;
import me.syvoro.networkcore.datasource.ATableVersionDataSource;
import me.syvoro.networkcore.message.Language;
import me.syvoro.networkcore.message.LanguageID;
import me.syvoro.networkcore.message.MessageID;
import me.syvoro.networkcore.object.UserID;

public class LanguageDataSource extends ALanguageDataSource {
    /**
     * Supplies connections and the table-version source; each method gets its connection from here
     * and closes it through the same object.
     */
    private final MySQLDataSource dataSource;

    public LanguageDataSource(MySQLDataSource dataSource) {
        this.dataSource = dataSource;
        // The table has to exist before updateTable can alter it, so creation runs first; both
        // results are ignored, so a failed setup only shows as a printed stack trace.
        initializeTable();
        updateTable();
    }

    /**
     * Creates the table with an auto-increment id and a unique name, so no two rows share a name;
     * IF NOT EXISTS makes repeated calls a no-op. Returns false only when the statement throws.
     */
    public boolean initializeTable() {
        Connection connection = null;
        try {
            connection = dataSource.getConnection();

            // Execute query
            connection.createStatement().executeUpdate(
                    "CREATE TABLE IF NOT EXISTS language (" +
                            "language_id INT NOT NULL AUTO_INCREMENT," +
                            "name VARCHAR(255) NOT NULL," +
                            "CONSTRAINT pk_language PRIMARY KEY (language_id)," +
                            "CONSTRAINT uq_language_name UNIQUE (name)" +
                            ") ENGINE=INNODB DEFAULT CHARSET=UTF8");

            // Return result
            return true;
        } catch (SQLException e) {
            e.printStackTrace();
            return false;
        } finally {
            // Runs on every exit path, including the early returns inside try, so the connection
            // is handed back however the method ends; the other methods rely on the same pattern.
            dataSource.closeConnection(connection);
        }
    }

    /**
     * Migrates the schema using the version stored under the key "language". Returns true only
     * when the recorded version ends at 2: a stored 1 is converted and becomes 2, giving true,
     * while a stored 3 skips the step and gives false.
     */
    public boolean updateTable() {
        Connection connection = null;
        try {
            connection = dataSource.getConnection();

            // Get TableVersionDataSource
            ATableVersionDataSource tableVersionDS = dataSource.getTableVersionDataSource();

            // Try to find version
            if (!tableVersionDS.hasVersion("language")) {
                // No record is taken to mean the table was just created with the current schema,
                // so it is stamped 2 without running the conversion.
                if (tableVersionDS.setVersion("language", 2)) {
                    return true;
                }

                return false;
            }

            // Get the current version
            int version = tableVersionDS.getVersion("language");

            // Initial version
            if (version == 1) {
                // Execute query
                connection.createStatement().executeUpdate(
                        "ALTER TABLE language CONVERT TO CHARACTER SET utf8");
                // The local value is advanced so the final check sees 2 after this step.
                version = 2;

                // If stamping fails, the conversion has already run but the record still says 1,
                // so the next start repeats the ALTER.
                if (!tableVersionDS.setVersion("language", version)) {
                    return false;
                }
            }

            // Update failed
            if (version != 2) {
                // Any other version reaching this point, such as one newer than this code handles,
                // counts as failure.
                return false;
            }

            // Update succeeded
            return true;
        } catch (SQLException e) {
            e.printStackTrace();
            return false;
        } finally {
            dataSource.closeConnection(connection);
        }
    }

    @Override
    public Language getLanguage(LanguageID languageID) {
        // A cache hit returns without touching the database.
        Language language = languageCacheContainer.getLanguage(languageID);
        if (language != null) {
            return language;
        }

        Connection connection = null;
        try {
            connection = dataSource.getConnection();

            // Initialize statement
            PreparedStatement ps = connection.prepareStatement("SELECT name FROM language WHERE language_id=?");
            ps.setInt(1, languageID.getValue());

            // Execute query
            ResultSet rs = ps.executeQuery();

            // Language found?
            if (!rs.next()) {
                // An unknown id returns null and caches nothing, so the next call queries again.
                return null;
            }

            // Initialize language
            language = new Language(languageID, rs.getString("name"));
            // Cached so later lookups can be served without a query.
            languageCacheContainer.addLanguage(language);
        } catch (SQLException e) {
            e.printStackTrace();
            return null;
        } finally {
            dataSource.closeConnection(connection);
        }

        return language;
    }

    @Override
    public Language getLanguage(String name) {
        // Same cache-then-query flow as the id lookup, keyed by name.
        Language language = languageCacheContainer.getLanguage(name);
        if (language != null) {
            return language;
        }

        Connection connection = null;
        try {
            connection = dataSource.getConnection();

            // Initialize statement
            PreparedStatement ps = connection.prepareStatement("SELECT language_id FROM language WHERE name=?");
            ps.setString(1, name);

            // Execute query
            ResultSet rs = ps.executeQuery();

            // Language found?
            if (!rs.next()) {
                return null;
            }

            // Initialize language
            language = new Language(new LanguageID(rs.getInt("language_id")), name);
            languageCacheContainer.addLanguage(language);
        } catch (SQLException e) {
            e.printStackTrace();
            return null;
        } finally {
            dataSource.closeConnection(connection);
        }

        return language;
    }

    @Override
    public boolean addLanguage(Language language) {
        // Only new languages may be inserted: an object that already carries an id throws
        // IllegalStateException instead of returning false.
        if (language.hasLanguageID()) {
            throw new IllegalStateException("language already has LanguageID!");
        }

        Connection connection = null;
        try {
            connection = dataSource.getConnection();

            // Initialize statement
            PreparedStatement ps = connection.prepareStatement(
                    "INSERT INTO language (name) VALUES (?)", new String[]{"language_id"});
            // A name already in the table breaks uq_language_name, which surfaces as an
            // SQLException and a false result.
            ps.setString(1, language.getName());

            // Execute query
            ps.executeUpdate();

            // Set generated keys into result set
            ResultSet rs = ps.getGeneratedKeys();
            // Without a generated key the id cannot be set, so failure is reported and the object
            // stays without an id.
            if (!rs.next()) {
                return false;
            }

            // Requesting the language_id column at prepare time makes getGeneratedKeys return it,
            // and getInt(1) reads that single key. The object gets its id and is cached only after
            // the insert went through.
            language.setLanguageID(new LanguageID(rs.getInt(1)));
            languageCacheContainer.addLanguage(language);
        } catch (SQLException e) {
            e.printStackTrace();
            return false;
        } finally {
            dataSource.closeConnection(connection);
        }

        return true;
    }

    @Override
    public List<Language> getLanguages(int index, int limit) {
        Connection connection = null;
        try {
            connection = dataSource.getConnection();

            // Initialize statement
            PreparedStatement ps = connection.prepareStatement("SELECT language_id, name FROM language LIMIT ?, ?");
            ps.setInt(1, index);
            ps.setInt(2, limit);

            // Execute query
            ResultSet rs = ps.executeQuery();

            List<Language> list = Lists.newArrayList();
            while (rs.next()) {
                LanguageID languageID = new LanguageID(rs.getInt("language_id"));
                // Reusing the cached instance keeps callers on the same object the single lookups
                // return; only missing rows are built and cached.
                Language language = languageCacheContainer.getLanguage(languageID);

                if (language == null) {
                    language = new Language(languageID, rs.getString("name"));
                    languageCacheContainer.addLanguage(language);
                }

                list.add(language);
            }

            return list;
        } catch (SQLException e) {
            e.printStackTrace();
            // Null, not an empty list, signals failure, so callers must tell the two apart.
            return null;
        } finally {
            dataSource.closeConnection(connection);
        }
    }

    @Override
    public int getLanguageCount() {
        Connection connection = null;
        try {
            connection = dataSource.getConnection();

            // Initialize statement
            PreparedStatement ps = connection.prepareStatement("SELECT COUNT(*) FROM language");

            // Execute query
            ResultSet rs = ps.executeQuery();
            // An aggregate without GROUP BY yields exactly one row, so -1 here and in the catch
            // both mean the query failed.
            if (!rs.next()) {
                return -1;
            }

            // MySQL labels the unaliased aggregate column COUNT(*), which is the label read here.
            return rs.getInt("COUNT(*)");
        } catch (SQLException e) {
            e.printStackTrace();
            return -1;
        } finally {
            dataSource.closeConnection(connection);
        }
    }

    @Override
    public List<Language> getLanguagesNotSelectedBy(UserID userID, int index, int limit) {
        Connection connection = null;
        try {
            connection = dataSource.getConnection();

            // Initialize statement
            PreparedStatement ps = connection.prepareStatement("SELECT language_id, name " +
                    "FROM language " +
                    "WHERE language_id NOT IN (" +
                    "SELECT language_id FROM user_language WHERE user_id=?" +
                    ") LIMIT ?, ?");
            // Parameter order follows the placeholders: the user id inside the subquery first,
            // then offset and row count.
            ps.setInt(1, userID.getValue());
            ps.setInt(2, index);
            ps.setInt(3, limit);

            // Execute query
            ResultSet rs = ps.executeQuery();

            List<Language> list = Lists.newArrayList();
            while (rs.next()) {
                LanguageID languageID = new LanguageID(rs.getInt("language_id"));
                Language language = languageCacheContainer.getLanguage(languageID);

                if (language == null) {
                    language = new Language(languageID, rs.getString("name"));
                    languageCacheContainer.addLanguage(language);
                }

                list.add(language);
            }

            return list;
        } catch (SQLException e) {
            e.printStackTrace();
            return null;
        } finally {
            dataSource.closeConnection(connection);
        }
    }

    @Override
    public int getLanguageCountNotSelectedBy(UserID userID) {
        Connection connection = null;
        try {
            connection = dataSource.getConnection();

            // Initialize statement
            PreparedStatement ps = connection.prepareStatement("SELECT COUNT(*) " +
                    "FROM language " +
                    "WHERE language_id NOT IN (" +
                    "SELECT language_id FROM user_language WHERE user_id=?" +
                    ")");
            ps.setInt(1, userID.getValue());

            // Execute query
            ResultSet rs = ps.executeQuery();

            if (!rs.next()) {
                return -1;
            }

            return rs.getInt("COUNT(*)");
        } catch (SQLException e) {
            e.printStackTrace();
            return -1;
        } finally {
            dataSource.closeConnection(connection);
        }
    }

    @Override
    public List<Language> getLanguagesNotAsTranslation(MessageID messageID, int index, int limit) {
        Connection connection = null;
        try {
            connection = dataSource.getConnection();

            // Initialize statement
            PreparedStatement ps = connection.prepareStatement("SELECT language_id, name " +
                    "FROM language " +
                    "WHERE language_id NOT IN (" +
                    "SELECT language_id FROM message_translation WHERE message_id=?" +
                    ") LIMIT ?, ?");
            // The message id fills the subquery placeholder, ahead of offset and row count.
            ps.setInt(1, messageID.getValue());
            ps.setInt(2, index);
            ps.setInt(3, limit);

            // Execute query
            ResultSet rs = ps.executeQuery();

            List<Language> list = Lists.newArrayList();
            while (rs.next()) {
                LanguageID languageID = new LanguageID(rs.getInt("language_id"));
                Language language = languageCacheContainer.getLanguage(languageID);

                if (language == null) {
                    language = new Language(languageID, rs.getString("name"));
                    languageCacheContainer.addLanguage(language);
                }

                list.add(language);
            }

            return list;
        } catch (SQLException e) {
            e.printStackTrace();
            return null;
        } finally {
            dataSource.closeConnection(connection);
        }
    }

    @Override
    public int getLanguageCountNotAsTranslation(MessageID messageID) {
        Connection connection = null;
        try {
            connection = dataSource.getConnection();

            // Initialize statement
            PreparedStatement ps = connection.prepareStatement("SELECT COUNT(*) " +
                    "FROM language " +
                    "WHERE language_id NOT IN (" +
                    "SELECT language_id FROM message_translation WHERE message_id=?" +
                    ")");
            ps.setInt(1, messageID.getValue());

            // Execute query
            ResultSet rs = ps.executeQuery();

            if (!rs.next()) {
                return -1;
            }

            return rs.getInt("COUNT(*)");
        } catch (SQLException e) {
            e.printStackTrace();
            return -1;
        } finally {
            dataSource.closeConnection(connection);
        }
    }

    @Override
    public List<Language> getLanguages() {
        Connection connection = null;
        try {
            connection = dataSource.getConnection();

            // Initialize statement
            PreparedStatement ps = connection.prepareStatement("SELECT language_id, name FROM language");

            // Execute query
            ResultSet rs = ps.executeQuery();

            List<Language> list = Lists.newArrayList();
            while (rs.next()) {
                LanguageID languageID = new LanguageID(rs.getInt("language_id"));
                Language language = languageCacheContainer.getLanguage(languageID);

                if (language == null) {
                    language = new Language(languageID, rs.getString("name"));
                    languageCacheContainer.addLanguage(language);
                }

                list.add(language);
            }

            return list;
        } catch (SQLException e) {
            e.printStackTrace();
            return null;
        } finally {
            dataSource.closeConnection(connection);
        }
    }
}
