/*
 * Keeps per-user cooldown expirations in the MySQL table user_cooldown, one row per user, plugin
 * and key. The constructor creates the table and records or checks its schema version. load copies
 * a user's stored rows into a CooldownAttachment as remaining durations. setCooldown upserts an
 * absolute expiration, and deleteExpired purges rows whose time has passed. Each call borrows a
 * connection from the shared MySQLDataSource and returns it in finally.
 */
package me.syvoro.networkcore.datasource.mysql;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;

import me.syvoro.networkcore.datasource.ATableVersionDataSource;
import me.syvoro.networkcore.datasource.AUserCooldownDataSource;
import me.syvoro.networkcore.object.PluginID;
import me.syvoro.networkcore.object.UserID;
import me.syvoro.networkcore.user.CooldownAttachment;

import org.apache.commons.lang.Validate;

public class UserCooldownDataSource extends AUserCooldownDataSource {
    
    private MySQLDataSource dataSource;
    
    public UserCooldownDataSource(MySQLDataSource dataSource) {
        this.dataSource = dataSource;
        
        initializeTable();
        updateTable();
    }

    public void initializeTable() {
        Connection connection = null;
        try {
            connection = dataSource.getConnection();
            
            // The composite primary key allows one expiration per user, plugin and key, which the
            // ON DUPLICATE KEY clause in setCooldown relies on. Rows disappear with their user or
            // plugin through the cascades.
            connection.createStatement().executeUpdate("CREATE TABLE IF NOT EXISTS user_cooldown ("
                    + "user_id INT NOT NULL,"
                    + "plugin_id INT NOT NULL,"
                    + "unique_key VARCHAR(255) NOT NULL,"
                    + "expiration DATETIME NOT NULL,"
                    + "PRIMARY KEY (user_id, plugin_id, unique_key),"
                    + "FOREIGN KEY (user_id) REFERENCES user(user_id) "
                    + "ON UPDATE CASCADE ON DELETE CASCADE,"
                    + "FOREIGN KEY (plugin_id) REFERENCES plugin(plugin_id) "
                    + "ON UPDATE CASCADE ON DELETE CASCADE"
                + ") ENGINE=InnoDB DEFAULT CHARSET=UTF8");
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            dataSource.closeConnection(connection);
        }
    }
    
    public boolean updateTable() {
        Connection connection = null;
        try {
            connection = dataSource.getConnection();
            
            ATableVersionDataSource tableVersionDS = dataSource.getTableVersionDataSource();
            // No version entry means a fresh table, so version 1 is recorded. Any stored version
            // other than 1 gives false.
            if (!tableVersionDS.hasVersion("user_cooldown")) {
                if (!tableVersionDS.setVersion("user_cooldown", 1)) return false;
                return true;
            }
            
            int version = tableVersionDS.getVersion("user_cooldown");
            
            if (version != 1) return false;
            
            return true;
        } catch (SQLException e) {
            e.printStackTrace();
            return false;
        } finally {
            dataSource.closeConnection(connection);
        }
    }

    @Override
    public boolean load(CooldownAttachment cooldown) {
        // Validate throws IllegalArgumentException for a null attachment before any connection is
        // taken.
        Validate.notNull(cooldown, "Cooldown cannot be null");
        Connection connection = null;
        try {
            connection = dataSource.getConnection();
            PreparedStatement ps = connection.prepareStatement("SELECT "
                    + "plugin_id, unique_key, expiration FROM user_cooldown WHERE user_id=?");
            ps.setInt(1, cooldown.getUserID().getValue());
            
            ResultSet rs = ps.executeQuery();
            while (rs.next()) {
                // The stored absolute time becomes a remaining duration. An expiration 30 seconds
                // from now yields 30000 ms. A row already past its time yields a negative value,
                // which is passed on unchanged, since expired rows are removed only by
                // deleteExpired.
                cooldown.setCooldown(new PluginID(rs.getInt("plugin_id")), rs.getString("unique_key"), 
                        rs.getTimestamp("expiration").getTime() - System.currentTimeMillis(), false);
            }
            return true;
        } catch (SQLException e) {
            e.printStackTrace();
            return false;
        } finally {
            dataSource.closeConnection(connection);
        }
    }

    @Override
    public boolean setCooldown(UserID userID, PluginID pluginID, String key, long expiration) {
        Connection connection = null;
        try {
            connection = dataSource.getConnection();
            // expiration is an absolute epoch-millisecond time, not a duration. It is bound twice
            // because the insert values and the duplicate-key update each need their own
            // placeholder.
            PreparedStatement ps = connection.prepareStatement("INSERT INTO user_cooldown "
                    + "(user_id, plugin_id, unique_key, expiration) VALUES (?, ?, ?, ?) "
                    + "ON DUPLICATE KEY UPDATE expiration=?");
            ps.setInt(1, userID.getValue());
            ps.setInt(2, pluginID.getValue());
            ps.setString(3, key);
            ps.setTimestamp(4, new Timestamp(expiration));
            ps.setTimestamp(5, new Timestamp(expiration));
            ps.executeUpdate();
            return true;
        } catch (SQLException e) {
            e.printStackTrace();
            return false;
        } finally {
            dataSource.closeConnection(connection);
        }
    }

    @Override
    public boolean deleteExpired() {
        Connection connection = null;
        try {
            connection = dataSource.getConnection();
            // The cut-off is the database server's NOW(), compared with the times setCooldown
            // wrote from Java millisecond values.
            connection.createStatement().executeUpdate("DELETE FROM user_cooldown "
                    + "WHERE expiration < NOW()");
            return true;
        } catch (SQLException e) {
            e.printStackTrace();
            return false;
        } finally {
            dataSource.closeConnection(connection);
        }
    }

}
