/*
 * Persists user sessions in the MySQL table user_connect, one row per join of a user to a server
 * runtime. Each row holds the name and IP seen at that time, the join time, and a quit time that
 * stays NULL while the session is open. The constructor creates the table and then brings its
 * recorded schema version to 2, adding the ip column to older tables. Every other method runs one
 * statement on a connection borrowed from the shared MySQLDataSource and returned in finally. SQL
 * errors are printed and mapped to false, -1 or null. Date in this file is java.sql.Date.
 */
package me.syvoro.networkcore.datasource.mysql;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

import me.syvoro.networkcore.datasource.ATableVersionDataSource;
import me.syvoro.networkcore.datasource.AUserConnectDataSource;
import me.syvoro.networkcore.object.ServerID;
import me.syvoro.networkcore.object.ServerRuntimeID;
import me.syvoro.networkcore.object.UserConnect;
import me.syvoro.networkcore.object.UserConnectID;
import me.syvoro.networkcore.object.UserID;
import me.syvoro.networkcore.util.SQLUtil;

public class UserConnectDataSource extends AUserConnectDataSource {
    
    private final MySQLDataSource dataSource;
    
    public UserConnectDataSource(MySQLDataSource dataSource) {
        this.dataSource = dataSource;
        
        // Creation must come before updateTable, which reads and may alter the table.
        initializeTable();
        updateTable();
    }
    
    public boolean initializeTable() {
        Connection connection = null;
        try {
            connection = dataSource.getConnection();
            
            // The user and server_runtime tables must exist first for these foreign keys. Both
            // keys cascade, so deleting a user or a server runtime removes their connect rows.
            // Through user_chat's own cascade, that also removes those sessions' chat lines.
            connection.createStatement().executeUpdate(
                "CREATE TABLE IF NOT EXISTS user_connect ("
                    + "connect_id INT NOT NULL AUTO_INCREMENT,"
                    + "user_id INT NOT NULL,"
                    + "runtime_id INT NOT NULL,"
                    + "name VARCHAR(255) NOT NULL,"
                    + "ip VARCHAR(255) NOT NULL,"
                    + "join_date DATETIME NOT NULL,"
                    + "quit_date DATETIME NULL,"
                    + "PRIMARY KEY (connect_id),"
                    
                    // Foreign Keys
                    + "CONSTRAINT fk_user_connect_user FOREIGN KEY (user_id) "
                    + "REFERENCES user(user_id) ON UPDATE CASCADE ON DELETE CASCADE,"
                    + "CONSTRAINT fk_user_connect_runtime FOREIGN KEY (runtime_id) "
                    + "REFERENCES server_runtime(runtime_id) ON UPDATE CASCADE ON DELETE CASCADE"
                + ") ENGINE=InnoDB DEFAULT CHARSET=UTF8"
            );
            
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
            // A table without a version entry was just created with the ip column already in
            // place. It is marked as version 2 directly, which skips the v1 migration below.
            if (!tableVersionDS.hasVersion("user_connect")) {
                tableVersionDS.setVersion("user_connect", 2);
            }

            int version = tableVersionDS.getVersion("user_connect");
            
            // Migrate table from v1 to v2.
            if (version == 1) {
                // Version 1 tables lack ip. The column is placed after name so the column order
                // matches a freshly created table.
                connection.createStatement().executeUpdate(
                    "ALTER TABLE user_connect ADD COLUMN ip VARCHAR(255) NOT NULL AFTER name"
                );

                version = 2;
                // The new version is stored only after the ALTER succeeds. If the ALTER throws,
                // the stored version stays 1 and the migration is attempted again on the next
                // construction.
                tableVersionDS.setVersion("user_connect", version);
            }
            
            // Any version other than 2 after migration is unknown and is reported as false.
            if (version != 2) return false;
            
            return true;
        } catch (SQLException e) {
            e.printStackTrace();
            return false;
        } finally {
            dataSource.closeConnection(connection);
        }
    }
    
    @Override
    public boolean addConnect(UserConnect connect) {
        // Rejects a connect that already carries an ID before any connection is opened. The insert
        // always creates a new row with a fresh key.
        if (connect.hasConnectID()) throw new IllegalStateException("UserConnect already has UserConnectID!");
        
        Connection connection = null;
        try {
            connection = dataSource.getConnection();
            
            PreparedStatement ps = connection.prepareStatement("INSERT INTO "
                + "user_connect (user_id, runtime_id, name, ip, join_date, quit_date) VALUES (?, ?, ?, ?, ?, ?)",
                    new String[] {"connect_id"});
            ps.setInt(1, connect.getUserID().getValue());
            ps.setInt(2, connect.getRuntimeID().getValue());
            ps.setString(3, connect.getName());
            ps.setString(4, connect.getIP());
            ps.setTimestamp(5, new Timestamp(connect.getJoinDate().getTime()));
            // An open session has no quit date, so SQL NULL is written into the nullable quit_date
            // column.
            if (connect.hasQuitDate()) ps.setTimestamp(6, new Timestamp(connect.getQuitDate().getTime()));
            else ps.setNull(6, Types.TIMESTAMP);
            ps.executeUpdate();
            
            ResultSet rs = ps.getGeneratedKeys();
            
            if (!rs.next()) return false;
            
            // The AUTO_INCREMENT key is copied into the caller's object, so updateConnect and
            // deleteConnect can later address this row.
            connect.setConnectID(new UserConnectID(rs.getInt(1)));
            
            return true;
        } catch (SQLException e) {
            e.printStackTrace();
            return false;
        } finally {
            dataSource.closeConnection(connection);
        }
    }
    
    @Override
    public boolean deleteConnect(UserConnectID connectID) {
        Connection connection = null;
        try {
            connection = dataSource.getConnection();
            
            PreparedStatement ps = connection.prepareStatement("DELETE FROM user_connect WHERE connect_id = ?");
            ps.setInt(1, connectID.getValue());
            // Returns true whenever the statement runs, even if no row had this ID. The database
            // cascade also deletes the session's chat rows.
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
    public int getConnectCount(UserID userID) {
        Connection connection = null;
        try {
            connection = dataSource.getConnection();
            
            PreparedStatement ps = connection.prepareStatement("SELECT COUNT(*) AS total FROM user_connect WHERE user_id = ?");
            ps.setInt(1, userID.getValue());
            
            ResultSet rs = ps.executeQuery();
            
            // COUNT(*) yields one row even for a user with no sessions, giving 0. A result of -1
            // signals failure.
            if (!rs.next()) return -1;
            
            return rs.getInt("total");
        } catch (SQLException e) {
            e.printStackTrace();
            return -1;
        } finally {
            dataSource.closeConnection(connection);
        }
    }

    @Override
    public UserConnect getLatestConnect(UserID userID) {
        Connection connection = null;
        try {
            connection = dataSource.getConnection();
            
            // The highest connect_id is taken as the latest session because AUTO_INCREMENT hands
            // out increasing keys, and LIMIT 0, 1 keeps just that row. getFirstConnect runs the
            // same query sorted ascending.
            PreparedStatement ps = connection.prepareStatement("SELECT "
                    + "connect_id, runtime_id, name, ip, join_date, quit_date "
                    + "FROM user_connect WHERE user_id = ? ORDER BY (connect_id) DESC LIMIT 0, 1");
            ps.setInt(1, userID.getValue());
            
            ResultSet rs = ps.executeQuery();
            
            if (!rs.next()) return null;
            
            // quit_date is NULL for an open session, so it goes through SQLUtil.timestampToDate.
            // The NOT NULL join_date is converted directly from its millisecond value.
            Date quitDate = SQLUtil.timestampToDate(rs.getTimestamp("quit_date"));
            return new UserConnect(
                    new UserConnectID(rs.getInt("connect_id")), 
                    userID, 
                    new ServerRuntimeID(rs.getInt("runtime_id")), 
                    rs.getString("name"), 
                    rs.getString("ip"), 
                    new Date(rs.getTimestamp("join_date").getTime()), 
                    quitDate);
        } catch (SQLException e) {
            e.printStackTrace();
            return null;
        } finally {
            dataSource.closeConnection(connection);
        }
    }

    @Override
    public List<UserConnect> getConnects(UserID userID) {
        Connection connection = null;
        try {
            connection = dataSource.getConnection();
            
            PreparedStatement ps = connection.prepareStatement("SELECT "
                    + "connect_id, runtime_id, name, ip, join_date, quit_date FROM user_connect WHERE user_id = ?");
            ps.setInt(1, userID.getValue());
            
            ResultSet rs = ps.executeQuery();
            List<UserConnect> list = new ArrayList<>();
            while (rs.next()) {
                Date quitDate = SQLUtil.timestampToDate(rs.getTimestamp("quit_date"));
                list.add(new UserConnect(
                        new UserConnectID(rs.getInt("connect_id")), 
                        userID, 
                        new ServerRuntimeID(rs.getInt("runtime_id")), 
                        rs.getString("name"), 
                        rs.getString("ip"), 
                        new Date(rs.getTimestamp("join_date").getTime()), 
                        quitDate));
            }
            // An empty list means the user has no sessions; null is returned only after an SQL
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
    public List<UserConnect> getConnects(UserID userID, int index, int limit) {
        Connection connection = null;
        try {
            connection = dataSource.getConnection();
            
            // LIMIT takes an offset and then a count. For example, index 20 with limit 10 skips 20
            // of this user's rows and returns at most the next 10.
            PreparedStatement ps = connection.prepareStatement("SELECT "
                    + "connect_id, runtime_id, name, ip, join_date, quit_date FROM user_connect WHERE user_id = ? LIMIT ?, ?");
            ps.setInt(1, userID.getValue());
            ps.setInt(2, index);
            ps.setInt(3, limit);
            
            ResultSet rs = ps.executeQuery();
            List<UserConnect> list = new ArrayList<>();
            while (rs.next()) {
                Date quitDate = SQLUtil.timestampToDate(rs.getTimestamp("quit_date"));
                list.add(new UserConnect(
                        new UserConnectID(rs.getInt("connect_id")), 
                        userID, 
                        new ServerRuntimeID(rs.getInt("runtime_id")), 
                        rs.getString("name"), 
                        rs.getString("ip"), 
                        new Date(rs.getTimestamp("join_date").getTime()), 
                        quitDate));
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
    public boolean updateConnect(UserConnect connect) {
        Connection connection = null;
        try {
            connection = dataSource.getConnection();
            
            // Overwrites every column of the row keyed by the connect's existing ID, so the
            // connect must already have one, as assigned by addConnect.
            PreparedStatement ps = connection.prepareStatement("UPDATE user_connect SET "
                    + "user_id = ?, runtime_id = ?, name = ?, ip = ?, join_date = ?, quit_date = ? "
                    + "WHERE connect_id = ?");
            ps.setInt(1, connect.getUserID().getValue());
            ps.setInt(2, connect.getRuntimeID().getValue());
            ps.setString(3, connect.getName());
            ps.setString(4, connect.getIP());
            ps.setTimestamp(5, new Timestamp(connect.getJoinDate().getTime()));
            // A null timestamp clears any stored quit date. The row then counts as open in
            // getOpenConnects and getOnlineTime.
            ps.setTimestamp(6, connect.hasQuitDate() ? new Timestamp(connect.getQuitDate().getTime()) : null);
            ps.setInt(7, connect.getConnectID().getValue());
            ps.executeUpdate();
            
            // Returns true even when no row matched the ID.
            return true;
        } catch (SQLException e) {
            e.printStackTrace();
            return false;
        } finally {
            dataSource.closeConnection(connection);
        }
    }

    @Override
    public long getOnlineTime(UserID userID) {
        Connection connection = null;
        try {
            connection = dataSource.getConnection();
            
            // Sums each session's length in seconds, measuring open sessions up to the database's
            // current time. Example: a session from 10:00:00 to 10:30:00 gives 1800, and an open
            // one joined five minutes ago adds 300, for 2100 in total.
            PreparedStatement ps = connection.prepareStatement("SELECT "
                    + "SUM(TIMESTAMPDIFF(SECOND, join_date, "
                    + "CASE WHEN quit_date IS NULL THEN NOW() ELSE quit_date END)) AS total "
                    + "FROM user_connect WHERE user_id=?");
            ps.setInt(1, userID.getValue());
            
            ResultSet rs = ps.executeQuery();
            
            if (!rs.next()) return -1L;
            
            // For a user with no sessions, SUM returns SQL NULL, which getLong reads as 0. The
            // value -1 is kept for errors.
            return rs.getLong("total");
        } catch (SQLException e) {
            e.printStackTrace();
            return -1L;
        } finally {
            dataSource.closeConnection(connection);
        }
    }
    
    @Override
    public UserConnect getFirstConnect(UserID userID) {
        Connection connection = null;
        try {
            connection = dataSource.getConnection();
            
            PreparedStatement ps = connection.prepareStatement("SELECT "
                    + "connect_id, runtime_id, name, ip, join_date, quit_date "
                    + "FROM user_connect WHERE user_id = ? ORDER BY (connect_id) ASC LIMIT 0, 1");
            ps.setInt(1, userID.getValue());
            
            ResultSet rs = ps.executeQuery();
            
            if (!rs.next()) return null;
            
            Date quitDate = SQLUtil.timestampToDate(rs.getTimestamp("quit_date"));
            return new UserConnect(
                    new UserConnectID(rs.getInt("connect_id")), 
                    userID, 
                    new ServerRuntimeID(rs.getInt("runtime_id")), 
                    rs.getString("name"), 
                    rs.getString("ip"), 
                    new Date(rs.getTimestamp("join_date").getTime()), 
                    quitDate);
        } catch (SQLException e) {
            e.printStackTrace();
            return null;
        } finally {
            dataSource.closeConnection(connection);
        }
    }
    
    @Override
    public List<UserConnect> getOpenConnects(ServerID serverID) {
        Connection connection = null;
        try {
            connection = dataSource.getConnection();
            
            // Open sessions are those with no quit date. The join through server_runtime maps each
            // runtime to its server, so sessions on every runtime of this server are included.
            PreparedStatement ps = connection.prepareStatement("SELECT "
                    + "a.connect_id, a.user_id, a.runtime_id, a.name, a.ip, a.join_date "
                    + "FROM user_connect a "
                    + "INNER JOIN server_runtime b ON a.runtime_id = b.runtime_id "
                    + "WHERE b.server_id = ? AND a.quit_date IS NULL");
            ps.setInt(1, serverID.getValue());
            
            ResultSet rs = ps.executeQuery();
            List<UserConnect> list = new ArrayList<>();
            while(rs.next()) {
                // quit_date is not selected because the WHERE clause limits rows to those where it
                // is NULL, so each result carries null for it.
                list.add(
                        new UserConnect(
                                new UserConnectID(rs.getInt("connect_id")), 
                                new UserID(rs.getInt("user_id")), 
                                new ServerRuntimeID(rs.getInt("runtime_id")), 
                                rs.getString("name"), 
                                rs.getString("ip"), 
                                new Date(rs.getTimestamp("join_date").getTime()), 
                                null));
            }
            // A server with no open sessions gives an empty list; null is returned only after an
            // SQL error.
            return list;
        } catch (SQLException e) {
            e.printStackTrace();
            return null;
        } finally {
            dataSource.closeConnection(connection);
        }
    }
}
