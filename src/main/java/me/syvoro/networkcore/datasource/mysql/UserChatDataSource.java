/*
 * Stores chat messages in the MySQL table user_chat. Each message is tied to a user_connect row by
 * connect_id rather than to a user directly. Construction creates the table and records or checks
 * its schema version, so user_connect must already exist for the foreign key. Every method borrows
 * a connection from the shared MySQLDataSource and hands it back in a finally block. SQL errors
 * are printed and turned into false or null instead of being thrown.
 */
package me.syvoro.networkcore.datasource.mysql;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import me.syvoro.networkcore.datasource.ATableVersionDataSource;
import me.syvoro.networkcore.datasource.AUserChatDataSource;
import me.syvoro.networkcore.object.UserConnectID;
import me.syvoro.networkcore.object.UserID;
import me.syvoro.networkcore.user.UserChat;
import me.syvoro.networkcore.user.UserChatID;
import me.syvoro.networkcore.util.SQLUtil;

public class UserChatDataSource extends AUserChatDataSource {
    
    private MySQLDataSource dataSource;
    
    public UserChatDataSource(MySQLDataSource dataSource) {
        this.dataSource = dataSource;
        
        // Table creation runs before the version bookkeeping so that updateTable finds a table to
        // describe. Neither boolean result is checked here, so a failure only shows as a printed
        // stack trace.
        initializeTable();
        updateTable();
    }
    
    public boolean initializeTable() {
        Connection connection = null;
        try {
            connection = dataSource.getConnection();
            
            // Deleting or renumbering a user_connect row cascades here, so removing a session also
            // removes its chat lines. IF NOT EXISTS lets construction run again against an
            // existing table without error.
            connection.createStatement().executeUpdate("CREATE TABLE IF NOT EXISTS user_chat ("
                    + "chat_id BIGINT NOT NULL AUTO_INCREMENT,"
                    + "connect_id INT NOT NULL,"
                    + "date DATETIME NOT NULL,"
                    + "message VARCHAR(4096) NOT NULL,"
                    + "cancelled BOOLEAN NOT NULL,"
                    + "PRIMARY KEY (chat_id),"
                    + "FOREIGN KEY (connect_id) REFERENCES user_connect(connect_id)"
                    + "ON UPDATE CASCADE ON DELETE CASCADE"
                    + ") ENGINE = InnoDB DEFAULT CHARSET=utf8");
            
            return true;
        } catch (SQLException e) {
            e.printStackTrace();
            return false;
        } finally {
            dataSource.closeConnection(connection);
        }
    }
    
    public boolean updateTable() {
        Connection connection = null;
        try {
            connection = dataSource.getConnection();
            
            ATableVersionDataSource tableVersionDS = dataSource.getTableVersionDataSource();
            // A missing version entry means the table was just created with the current layout.
            // Version 1 is recorded and nothing is migrated.
            if (!tableVersionDS.hasVersion("user_chat")) {
                if (!tableVersionDS.setVersion("user_chat", 1)) return false;
                return true;
            }
            
            int version = tableVersionDS.getVersion("user_chat");
            
            // Only schema version 1 is known; any other stored number yields false without
            // altering the table.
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
    public boolean addChat(UserChat chat) {
        Connection connection = null;
        try {
            connection = dataSource.getConnection();
            
            // Naming chat_id as the generated column lets the AUTO_INCREMENT key be read back
            // after the insert.
            PreparedStatement ps = connection.prepareStatement("INSERT INTO "
                    + "user_chat (connect_id, date, message, cancelled) VALUES (?, ?, ?, ?)",
                    new String[] {"chat_id"});
            ps.setInt(1, chat.getConnectID().getValue());
            ps.setTimestamp(2, SQLUtil.dateToTimestamp(chat.getDate()));
            ps.setString(3, chat.getMessage());
            ps.setBoolean(4, chat.isCancelled());
            ps.executeUpdate();
            
            ResultSet rs = ps.getGeneratedKeys();
            
            if (!rs.next()) return false;
            
            // The new key is written into the caller's UserChat: an insert that receives chat_id
            // 42 leaves chat holding UserChatID 42. If no key row comes back, false is returned
            // and chat is left without an ID.
            chat.setChatID(new UserChatID(rs.getLong(1)));
            
            return true;
        } catch (SQLException e) {
            e.printStackTrace();
            return false;
        } finally {
            dataSource.closeConnection(connection);
        }
    }
    
    @Override
    public boolean deleteChat(UserChatID chatID) {
        Connection connection = null;
        try {
            connection = dataSource.getConnection();
            
            PreparedStatement ps = connection.prepareStatement("DELETE FROM user_chat WHERE chat_id = ?");
            ps.setLong(1, chatID.getValue());
            // Returns true even when no row matched the ID; only an SQLException gives false.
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
    public List<UserChat> getChats(UserID userID) {
        Connection connection = null;
        try {
            connection = dataSource.getConnection();
            
            // user_chat holds only connect_id, so the join through user_connect is what gathers
            // the messages from all of the user's sessions.
            PreparedStatement ps = connection.prepareStatement("SELECT "
                    + "a.chat_id, a.connect_id, a.date, a.message, a.cancelled "
                    + "FROM user_chat a INNER JOIN user_connect b ON a.connect_id = b.connect_id "
                    + "WHERE b.user_id = ?");
            ps.setInt(1, userID.getValue());
            
            ResultSet rs = ps.executeQuery();
            List<UserChat> list = new ArrayList<>();
            while (rs.next()) {
                list.add(new UserChat(new UserChatID(rs.getLong("a.chat_id")),
                        new UserConnectID(rs.getInt("a.connect_id")),
                        SQLUtil.timestampToDate(rs.getTimestamp("a.date")),
                        rs.getString("a.message"),
                        rs.getBoolean("a.cancelled")));
            }
            // An empty list means the user has no messages; null is returned only after an SQL
            // error.
            return list;
        } catch (SQLException e) {
            e.printStackTrace();
            return null;
        } finally {
            dataSource.closeConnection(connection);
        }
    }

    @Override
    public UserChat getChat(UserChatID chatID) {
        Connection connection = null;
        try {
            connection = dataSource.getConnection();
            
            PreparedStatement ps = connection.prepareStatement("SELECT "
                    + "connect_id, date, message, cancelled "
                    + "FROM user_chat WHERE chat_id = ?");
            ps.setLong(1, chatID.getValue());
            
            ResultSet rs = ps.executeQuery();
            
            // Returns null when no row has this chat_id. The passed chatID is reused in the result
            // instead of being read back from the row.
            if (!rs.next()) return null;
            
            return new UserChat(chatID, 
                    new UserConnectID(rs.getInt("connect_id")), 
                    SQLUtil.timestampToDate(rs.getTimestamp("date")), 
                    rs.getString("message"), 
                    rs.getBoolean("cancelled"));
        } catch (SQLException e) {
            e.printStackTrace();
            return null;
        } finally {
            dataSource.closeConnection(connection);
        }
    }

}
