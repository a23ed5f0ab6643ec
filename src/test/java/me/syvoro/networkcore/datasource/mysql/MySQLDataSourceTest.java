/*
 * Checks a freshly opened MySQL data source end to end. It confirms that init created the schema's
 * tables, then writes a server with its meta through one data source and reads it back through a
 * second one with empty caches.
 */
package me.syvoro.networkcore.datasource.mysql;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import me.syvoro.networkcore.TestDatabase;
import me.syvoro.networkcore.object.Server;
import me.syvoro.networkcore.object.ServerMeta;
import me.syvoro.networkcore.object.ServerType;

import org.junit.Test;

public class MySQLDataSourceTest {

    /**
     * init creates the tables; a server added with its meta is read back by a data source with an
     * empty cache.
     */
    @Test
    public void serverIsAddedAndReadBack() throws Exception {
        // open asserts that init succeeded, so the tables exist before they are counted.
        MySQLDataSource dataSource = TestDatabase.open();
        // Counts how many of the twenty named tables exist in the current schema. "20" means every
        // one does.
        assertEquals("20", TestDatabase.queryFirst("SELECT COUNT(*) FROM information_schema.tables WHERE table_schema=DATABASE()"
                + " AND table_name IN ('table_version', 'language', 'plugin', 'message_section', 'message', 'message_translation',"
                + " 'message_variable', 'server', 'server_runtime', 'server_meta', 'user', 'user_connect', 'user_chat', 'user_cooldown',"
                + " 'world', 'location', 'simple_location', 'user_language', 'option_entry', 'option_value')"));

        Server server = new Server(null, TestDatabase.unique("srv"), ServerType.SPIGOT);
        server.setMeta(ServerMeta.HOST, "127.0.0.1");
        assertTrue(dataSource.getServerDataSource().addServer(server));

        // This data source has caches of its own, so the server and its meta come from the tables.
        MySQLDataSource other = TestDatabase.connect();
        Server read = other.getServerDataSource().getServer(server.getName());
        assertEquals(server.getServerID(), read.getServerID());
        assertEquals(ServerType.SPIGOT, read.getType());
        assertEquals("127.0.0.1", read.getMetaValue(ServerMeta.HOST));
        other.close();
    }
}
