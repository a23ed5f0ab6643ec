package me.syvoro.networkcore;

import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.logging.Logger;

import me.syvoro.networkcore.datasource.mysql.MySQLDataSource;
import me.syvoro.networkcore.object.MySQL;
import me.syvoro.networkcore.object.MySQLSetting;

/**
 * The test database, read from the system properties networkcore.test.host, .database, .username
 * and .password, which default to the database and user that .ci/run creates.
 */
public final class TestDatabase {

    private TestDatabase() {
    }

    public static MySQLSetting setting() {
        // The host includes the port.
        return new MySQLSetting(System.getProperty("networkcore.test.host", "127.0.0.1:3306"),
                System.getProperty("networkcore.test.database", "networkcore_test"),
                System.getProperty("networkcore.test.username", "networkcore"),
                System.getProperty("networkcore.test.password", "networkcore"));
    }

    /**
     * Opens and initialises the test database, with caches of its own.
     */
    public static MySQLDataSource connect() {
        // Each call builds its own data source, so a test can read what was stored rather than
        // what another source's cache holds.
        MySQLDataSource dataSource = new MySQLDataSource(new MySQL(setting()));
        // Fails the calling test when init fails instead of handing back an unusable source.
        assertTrue(dataSource.init());
        return dataSource;
    }

    /**
     * Opens and initialises the test database and sets it, with a logger, on the API.
     */
    public static MySQLDataSource open() {
        MySQLDataSource dataSource = connect();
        NetworkCoreAPI.setLogger(Logger.getLogger("NetworkCoreTest"));
        NetworkCoreAPI.setDataSource(dataSource);
        return dataSource;
    }

    /**
     * A name no earlier run has used.
     */
    public static String unique(String prefix) {
        // Uniqueness rests on System.nanoTime differing between calls. For example, 1295 in base
        // 36 is "zz", giving "langzz". A negative value gives a minus after the prefix.
        return prefix + Long.toString(System.nanoTime(), 36);
    }

    /**
     * Writes a config.yml for NetworkCore into the data folder, naming the server and the
     * database.
     */
    public static void writeConfig(File dataFolder, String serverName, MySQLSetting setting) throws IOException {
        dataFolder.mkdirs();
        // Two spaces per level put host to password under settings.backends.mysql.
        String yaml = "settings:\n  server-name: " + serverName + "\n  backend: mysql\n  backends:\n    mysql:\n"
                + "      host: '" + setting.getHost() + "'\n      database: '" + setting.getDatabase() + "'\n"
                + "      username: '" + setting.getUsername() + "'\n      password: '" + setting.getPassword() + "'\n";
        Files.write(new File(dataFolder, "config.yml").toPath(), yaml.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Runs a query with the given parameters on a connection of its own and gives the first
     * column of the first row, or null.
     */
    public static String queryFirst(String sql, Object... params) throws SQLException {
        MySQL mysql = new MySQL(setting());
        // The connection is closed by the try before the finally closes the data source built for
        // this one query, so nothing outlives the call.
        try (Connection connection = mysql.getDataSource().getConnection()) {
            PreparedStatement ps = connection.prepareStatement(sql);
            for (int i = 0; i < params.length; i++) {
                ps.setObject(i + 1, params[i]);
            }
            ResultSet rs = ps.executeQuery();
            // Only the first row's first column is read; an empty result gives null.
            return rs.next() ? rs.getString(1) : null;
        } finally {
            mysql.getDataSource().close();
        }
    }
}
