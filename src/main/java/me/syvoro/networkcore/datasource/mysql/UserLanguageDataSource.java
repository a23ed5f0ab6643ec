/*
 * Stores each user's ordered language preferences in a MySQL table user_language, with one row per
 * user and language carrying a priority number. The constructor creates the table and then brings
 * its version record to 2. getUserLanguage reads the rows back sorted by priority. setUserLanguage
 * replaces a user's whole list inside one transaction, numbering the entries by their position.
 * Each method takes its own connection from MySQLDataSource, closes it in finally, and prints SQL
 * errors, returning false or null.
 */
package me.syvoro.networkcore.datasource.mysql;

import com.google.common.collect.Lists;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

import me.syvoro.networkcore.datasource.ATableVersionDataSource;
import me.syvoro.networkcore.datasource.AUserLanguageDataSource;
import me.syvoro.networkcore.message.LanguageID;
import me.syvoro.networkcore.message.UserLanguage;
import me.syvoro.networkcore.object.UserID;

public class UserLanguageDataSource extends AUserLanguageDataSource
{
    
    private final MySQLDataSource dataSource;
    public UserLanguageDataSource(MySQLDataSource dataSource)
    {
        this.dataSource = dataSource;
        initializeTable();
        updateTable();
    }

    public boolean initializeTable()
    {
        Connection connection = null;
        try
        {
            connection = dataSource.getConnection();
            // The foreign key needs the language table to exist already, so that table has to be
            // created before this one. RESTRICT refuses to delete a language still referenced
            // here, and CASCADE carries changed language ids through. user_id has no foreign key
            // to the user table.
            connection.createStatement().executeUpdate("CREATE TABLE IF NOT EXISTS user_language ("
                    + "user_id INT NOT NULL,"
                    + "language_id INT NOT NULL,"
                    + "priority TINYINT NOT NULL,"
                    + "CONSTRAINT pk_user_language PRIMARY KEY (user_id, language_id),"
                    + "CONSTRAINT fk_user_language_language_id FOREIGN KEY (language_id) REFERENCES language(language_id) ON UPDATE CASCADE ON DELETE RESTRICT"
                    + ") ENGINE=INNODB DEFAULT CHARSET=UTF8");
            return true;
        }
        catch (SQLException e)
        {
            e.printStackTrace();
            return false;
        }
        finally
        {
            dataSource.closeConnection(connection);
        }
    }

    public boolean updateTable()
    {
        Connection connection = null;
        try
        {
            connection = dataSource.getConnection();
            ATableVersionDataSource tableVersionDS = dataSource.getTableVersionDataSource();

            // no version entry?: create with latest version
            if (!tableVersionDS.hasVersion("user_language"))
            {
                // A missing version entry means the table was just created above and already uses
                // UTF8, so it is stamped at the latest version, 2.
                if (!tableVersionDS.setVersion("user_language", 2))
                    return false;
                else
                    return true;
            }

            int version = tableVersionDS.getVersion("user_language");

            // v1 -> v2: convert to UTF8
            if (version == 1)
            {
                // Converts a version 1 table's text to utf8 and records version 2. If writing the
                // version fails, the method returns false, even though the conversion has already
                // run.
                connection.createStatement().executeUpdate("ALTER TABLE user_language "
                        + "CONVERT TO CHARACTER SET utf8");
                version = 2;
                if (!tableVersionDS.setVersion("user_language", version))
                    return false;
            }
            
            
            // Any version other than 2, such as one higher than this step knows, reports failure.
            if (version != 2)
                return false;
            else
                return true;
        }
        catch (SQLException e)
        {
            e.printStackTrace();
            return false;
        }
        finally
        {
            dataSource.closeConnection(connection);
        }
    }

    /**
     * Returns the language ids in ascending priority, so index 0 is the first choice. A user with
     * no rows gets a UserLanguage with an empty list rather than null, and null signals only an
     * SQL error.
     */
    @Override
    public UserLanguage getUserLanguage(UserID userID)
    {
        Connection connection = null;
        try
        {
            connection = dataSource.getConnection();
            PreparedStatement ps = connection.prepareStatement("SELECT language_id FROM user_language WHERE user_id=? ORDER BY (priority)");
            ps.setInt(1, userID.getValue());
            ResultSet rs = ps.executeQuery();
            List<LanguageID> list = Lists.newArrayList();
            while (rs.next())
            {
                list.add(new LanguageID(rs.getInt("language_id")));
            }
            return new UserLanguage(userID, list);
        }
        catch (SQLException e)
        {
            e.printStackTrace();
            return null;
        }
        finally
        {
            dataSource.closeConnection(connection);
        }
    }

    @Override
    public boolean setUserLanguage(UserLanguage userLanguage)
    {
        Connection connection = null;
        try
        {
            connection = dataSource.getConnection();
            // One transaction: closing the connection without the commit below rolls it back.
            connection.setAutoCommit(false);
            PreparedStatement ps;

            // delete existing list
            ps = connection.prepareStatement("DELETE FROM user_language WHERE user_id=?");
            // The delete clears every old row first, so priorities from the previous list cannot
            // mix with the new one.
            ps.setInt(1, userLanguage.getUserID().getValue());
            ps.executeUpdate();

            // add new list
            int i = 0;
            // A language listed twice breaks the (user_id, language_id) primary key; the second
            // insert fails and the old list stays.
            for (LanguageID languageID : userLanguage.getLanguageList())
            {
                // Priority is the list position counting from 0. For example, the list [5, 2] for
                // user 7 stores (7, 5, 0) and (7, 2, 1), which getUserLanguage reads back as [5,
                // 2]. An empty list leaves the user with no rows.
                ps = connection.prepareStatement("INSERT INTO user_language VALUES (?, ?, ?)");
                ps.setInt(1, userLanguage.getUserID().getValue());
                ps.setInt(2, languageID.getValue());
                ps.setInt(3, i);
                ps.executeUpdate();
                i++;
            }
            // The delete and the inserts become visible together only here. Any SQLException
            // thrown earlier skips the commit.
            connection.commit();
            return true;
        }
        catch (SQLException e)
        {
            e.printStackTrace();
            return false;
        }
        finally
        {
            dataSource.closeConnection(connection);
        }
    }

   
}
