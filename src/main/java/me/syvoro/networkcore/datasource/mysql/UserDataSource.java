/*
 * Stores network users in a MySQL table named user, where each row has an auto-increment user_id
 * and is unique both on uuid and on the pair of type and name. The constructor creates the table
 * if it is absent and then brings its recorded schema version up to 2. Lookups by id, by type and
 * name, or by uuid check the inherited userCacheContainer first and query the database only on a
 * miss. The getUser variants and addUser put each row they load or insert into that cache. Each
 * database method opens its own connection from MySQLDataSource, hands it back in finally, and
 * prints an SQLException instead of letting it propagate, returning false or null.
 */
package me.syvoro.networkcore.datasource.mysql;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.UUID;

import me.syvoro.networkcore.datasource.ATableVersionDataSource;
import me.syvoro.networkcore.datasource.AUserDataSource;
import me.syvoro.networkcore.object.User;
import me.syvoro.networkcore.object.UserID;
import me.syvoro.networkcore.object.UserType;

import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;

public class UserDataSource extends AUserDataSource
{

    /**
     * Supplies the connection for every query and the table version store read by updateTable.
     */
    private MySQLDataSource dataSource;
    public UserDataSource(MySQLDataSource dataSource)
    {
        this.dataSource = dataSource;
        // initializeTable has to run first, because the ALTER in updateTable assumes the table
        // already exists.
        initializeTable();
        updateTable();
    }

    public void initializeTable()
    {
        Connection connection = null;
        try
        {
            connection = dataSource.getConnection();
            // IF NOT EXISTS leaves an existing table as it is, so an older table keeps its old
            // charset until updateTable converts it. The unique (type, name) and uuid constraints
            // are what make each by-name and by-uuid lookup return at most one row.
            connection.createStatement().executeUpdate("CREATE TABLE IF NOT EXISTS user ("
                    + "user_id int NOT NULL AUTO_INCREMENT,"
                    + "type tinyint NOT NULL,"
                    + "uuid varchar(255) NOT NULL,"
                    + "name varchar(255) NOT NULL,"
                    + "CONSTRAINT pk_user PRIMARY KEY (user_id),"
                    + "CONSTRAINT uq_user_type_name UNIQUE (type, name),"
                    + "CONSTRAINT uq_user_uuid UNIQUE (uuid)"
                    + ") ENGINE=InnoDB DEFAULT CHARSET=UTF8");
        }
        catch (SQLException e)
        {
            e.printStackTrace();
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
            if (!tableVersionDS.hasVersion("user"))
            {
                // A table without a version entry is taken to be one just created by
                // initializeTable, which already declares UTF8. It is therefore recorded as
                // version 2 without running the conversion.
                if (!tableVersionDS.setVersion("user", 2))
                    return false;
                else
                    return true;
            }

            int version = tableVersionDS.getVersion("user");

            // v1 -> v2: convert to UTF8
            if (version == 1)
            {
                // Converts the text already stored in a version 1 table to utf8, matching the
                // charset that initializeTable declares.
                connection.createStatement().executeUpdate("ALTER TABLE user "
                        + "CONVERT TO CHARACTER SET utf8");
                version = 2;
                tableVersionDS.setVersion("user", version);
            }
            
            
            // Any version other than 2 after the step reports failure. For example, a recorded 1
            // becomes 2 and returns true, while a recorded 3 returns false.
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
     * A cache hit answers without a query. Otherwise, a row returned by SELECT 1 for the id means
     * the user exists, and an SQL error reads as not existing.
     */
    @Override
    public boolean userExists(UserID userID)
    {
        // null
        if (userID == null)
            return false;

        // cache
        if (userCacheContainer.getUser(userID) != null)
            return true;

        // database
        Connection connection = null;
        try
        {
            connection = dataSource.getConnection();
            PreparedStatement ps = connection.prepareStatement("SELECT 1 FROM user WHERE user_id=?");
            ps.setInt(1, userID.getValue());
            ResultSet rs = ps.executeQuery();
            return rs.next();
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
     * Does the same cache-then-database check, keyed on the (type, name) pair that
     * uq_user_type_name keeps unique.
     */
    @Override
    public boolean userExists(UserType type, String name)
    {
        // cache
        if (userCacheContainer.getUser(type, name) != null)
            return true;

        // database
        Connection connection = null;
        try
        {
            connection = dataSource.getConnection();
            PreparedStatement ps = connection.prepareStatement("SELECT 1 FROM user WHERE type=? AND name=?");
            ps.setInt(1, type.getValue());
            ps.setString(2, name);
            ResultSet rs = ps.executeQuery();
            return rs.next();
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
     * Only users without an id can be inserted, because the database assigns user_id. A duplicate
     * uuid or (type, name) breaks a unique constraint, so the insert throws SQLException and the
     * method returns false with the user still lacking an id.
     */
    @Override
    public boolean addUser(User user)
    {
        // already has UserID
        if (user.hasUserID())
            throw new IllegalStateException("User already has UserID!");

        Connection connection = null;
        try
        {
            connection = dataSource.getConnection();
            // Asking for the user_id column back lets getGeneratedKeys return the auto-increment
            // value. That value is read with getInt(1) and set on the user before it is cached.
            PreparedStatement ps = connection.prepareStatement("INSERT INTO user (type, uuid, name) VALUES (?, ?, ?)",
                    new String[]
                    {
                        "user_id"
                    });
            ps.setInt(1, user.getType().getValue());
            ps.setString(2, user.getUUID().toString());
            ps.setString(3, user.getName());
            ps.executeUpdate();
            ResultSet rs = ps.getGeneratedKeys();
            if (!rs.next())
                return false;
            user.setUserID(new UserID(rs.getInt(1)));
            userCacheContainer.addUser(null, user);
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
     * Writes only uuid and name, so type is never changed here, and the user must already carry an
     * id. It returns true whenever the statement runs, including when no row has that user_id,
     * because the update count is not checked. The cache is not touched.
     */
    @Override
    public boolean updateUser(User user)
    {
        Connection connection = null;
        try
        {
            connection = dataSource.getConnection();
            PreparedStatement ps = connection.prepareStatement("UPDATE user SET uuid=?, name=? WHERE user_id=?");
            ps.setString(1, user.getUUID().toString());
            ps.setString(2, user.getName());
            ps.setInt(3, user.getUserID().getValue());
            ps.executeUpdate();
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
     * Reloads uuid and name from the row into the given object in place and leaves type as it is.
     * It returns false when no row has that id.
     */
    @Override
    public boolean refreshUser(User user)
    {
        Connection connection = null;
        try
        {
            connection = dataSource.getConnection();
            PreparedStatement ps = connection.prepareStatement("SELECT uuid, name FROM user WHERE user_id=?");
            ps.setInt(1, user.getUserID().getValue());
            ResultSet rs = ps.executeQuery();
            if (!rs.next())
                return false;
            // A stored uuid that is not in UUID form makes fromString throw
            // IllegalArgumentException, which the SQLException catch does not handle.
            user.setUUID(UUID.fromString(rs.getString("uuid")));
            user.setName(rs.getString("name"));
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
     * Loads type, uuid and name for the id, builds the User around the caller's UserID object and
     * caches it. It returns null when there is no row or on an SQL error.
     */
    @Override
    public User getUser(UserID userID)
    {
        // cache
        User user = userCacheContainer.getUser(userID);
        if (user != null)
            return user;

        // database
        Connection connection = null;
        try
        {
            connection = dataSource.getConnection();
            PreparedStatement ps = connection.prepareStatement("SELECT type, uuid, name FROM user WHERE user_id=?");
            ps.setInt(1, userID.getValue());
            ResultSet rs = ps.executeQuery();
            if (!rs.next())
                return null;
            user = new User(userID, UserType.fromValue(rs.getInt("type")), UUID.fromString(rs.getString("uuid")), rs.getString("name"));
            userCacheContainer.addUser(null, user);
            return user;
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
    public User getUser(UserType type, String name)
    {
        // cache
        User user = userCacheContainer.getUser(type, name);
        if (user != null)
            return user;

        // database
        Connection connection = null;
        try
        {
            connection = dataSource.getConnection();
            // Only user_id and uuid are read, because type and name already come from the
            // arguments.
            PreparedStatement ps = connection.prepareStatement("SELECT user_id, uuid FROM user WHERE type=? AND name=?");
            ps.setInt(1, type.getValue());
            ps.setString(2, name);
            ResultSet rs = ps.executeQuery();
            if (!rs.next())
                return null;
            user = new User(new UserID(rs.getInt("user_id")), type, UUID.fromString(rs.getString("uuid")), name);
            userCacheContainer.addUser(null, user);
            return user;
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
    public User getUser(UUID uuid)
    {
        // cache
        User user = userCacheContainer.getUser(uuid);
        if (user != null)
            return user;

        // database
        Connection connection = null;
        try
        {
            connection = dataSource.getConnection();
            // Only user_id, type and name are read, because the uuid comes from the argument.
            PreparedStatement ps = connection.prepareStatement("SELECT user_id, type, name FROM user WHERE uuid=?");
            ps.setString(1, uuid.toString());
            ResultSet rs = ps.executeQuery();
            if (!rs.next())
                return null;
            user = new User(new UserID(rs.getInt("user_id")), UserType.fromValue(rs.getInt("type")), uuid, rs.getString("name"));
            userCacheContainer.addUser(null, user);
            return user;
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

    /**
     * Runs the cache check and then the database check against the unique uuid column. An SQL
     * error reads as absent.
     */
    @Override
    public boolean userExists(UUID uuid)
    {
        // cache
        if (userCacheContainer.getUser(uuid) != null)
            return true;

        // database
        Connection connection = null;
        try
        {
            connection = dataSource.getConnection();
            PreparedStatement ps = connection.prepareStatement("SELECT 1 FROM user WHERE uuid=?");
            ps.setString(1, uuid.toString());
            ResultSet rs = ps.executeQuery();
            return rs.next();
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
     * Resolution order is by uuid, then a new user is inserted. A stored row under the player's
     * name but another uuid belongs to another account: it gives the name up first, keeping its
     * uuid in its place until that account joins again.
     */
    @Override
    public User getUser(OfflinePlayer player)
    {
        // cache, then database (by uuid)
        User user = getUser(player.getUniqueId());
        // A user found by uuid is returned as stored, even if the player's name has since changed,
        // because the name column is not updated on this path.
        if (user != null)
            return user;

        // database (by name)
        user = getUser(UserType.MINECRAFT_PLAYER, player.getName());
        if (user != null)
        {
            // Renaming the old row to its own uuid string frees the (type, name) pair, so the
            // insert below does not break uq_user_type_name. For example, uuid U2 joins as Steve
            // while row U1 holds Steve: U1's name becomes U1's uuid string, and a new row (U2,
            // Steve) is inserted.
            user.setName(user.getUUID().toString());
            updateUser(user);
        }

        // database (add new)
        user = new User(null, UserType.MINECRAFT_PLAYER, player.getUniqueId(), player.getName());
        // addUser also caches the user.
        addUser(user);

        return user;
    }

    /**
     * Answers from the cache alone and never queries the database.
     */
    @Override
    public User getUser(Player player)
    {
        return userCacheContainer.getUser(player);
    }
}
