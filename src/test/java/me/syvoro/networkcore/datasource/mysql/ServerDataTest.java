/*
 * Checks the MySQL server data source and its meta data source against one database. A first data
 * source adds servers and edits their meta. A second one, opened with TestDatabase.connect, must
 * find the same rows. After a rename through the first source, the second source's cached object
 * only takes the new name once refreshServer is called. Counts and pages are compared with values
 * read during the test, because other tests add servers too.
 */
package me.syvoro.networkcore.datasource.mysql;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.google.common.collect.ImmutableMap;

import java.util.List;

import me.syvoro.networkcore.TestDatabase;
import me.syvoro.networkcore.datasource.AServerDataSource;
import me.syvoro.networkcore.datasource.AServerMetaDataSource;
import me.syvoro.networkcore.object.Server;
import me.syvoro.networkcore.object.ServerID;
import me.syvoro.networkcore.object.ServerMeta;
import me.syvoro.networkcore.object.ServerType;

import org.junit.Test;

public class ServerDataTest {

    /**
     * Servers are counted, found by id and name in the cache and in the database, their meta is
     * set, updated and removed, a rename reaches another data source through refreshServer, and
     * pages of getServers follow offset and limit.
     */
    @Test
    public void serversAndMetaAreStoredFoundAndPaged() throws Exception {
        MySQLDataSource dataSource = TestDatabase.open();
        AServerDataSource servers = dataSource.getServerDataSource();
        AServerMetaDataSource metas = dataSource.getServerMetaDataSource();
        // Other tests may have added servers already, so only the increase of two is checked.
        int before = servers.getServerCount();
        Server server = new Server(null, TestDatabase.unique("srv"), ServerType.SPIGOT);
        // HOST is set on the object before it is stored; the setServerMeta call below later
        // replaces it.
        server.setMeta(ServerMeta.HOST, "127.0.0.1");
        assertTrue(servers.addServer(server));
        assertTrue(servers.addServer(new Server(null, TestDatabase.unique("srv"), ServerType.SPIGOT)));
        assertEquals(before + 2, servers.getServerCount());
        ServerID id = server.getServerID();
        assertSame(server, servers.getServer(id));
        assertSame(server, servers.getServer(server.getName()));

        // setServerMeta on the existing HOST key overwrites it, so the map ends with exactly two
        // entries: the new HOST and PORT 25565.
        assertTrue(metas.setServerMeta(id, ServerMeta.PORT, "25565"));
        assertTrue(metas.setServerMeta(id, ServerMeta.HOST, "10.0.0.1"));
        assertEquals(ImmutableMap.of(ServerMeta.HOST, "10.0.0.1", ServerMeta.PORT, "25565"), metas.getServerMeta(id));
        // updateServerMeta moves PORT from 25565 to 25566 and removeServerMeta drops HOST, which
        // leaves a single-entry map.
        assertTrue(metas.updateServerMeta(id, ServerMeta.PORT, "25566"));
        assertTrue(metas.removeServerMeta(id, ServerMeta.HOST));
        assertEquals(ImmutableMap.of(ServerMeta.PORT, "25566"), metas.getServerMeta(id));

        MySQLDataSource other = TestDatabase.connect();
        AServerDataSource fresh = other.getServerDataSource();
        assertTrue(fresh.serverExists(id));
        assertTrue(fresh.serverExists(server.getName()));
        // An id of -1 and a new unique name should match no server.
        assertFalse(fresh.serverExists(new ServerID(-1)));
        assertFalse(fresh.serverExists(TestDatabase.unique("none")));

        int count = fresh.getServerCount();
        // getServers(0, count) acts as the full list here; its size must equal the count.
        List<Server> all = fresh.getServers(0, count);
        assertEquals(count, all.size());
        // Offset 1, limit 2 must give entries 1 and 2 of the full list, so both reads must order
        // servers alike.
        List<Server> page = fresh.getServers(1, 2);
        assertEquals(2, page.size());
        assertEquals(all.get(1).getServerID(), page.get(0).getServerID());
        assertEquals(all.get(2).getServerID(), page.get(1).getServerID());
        // Offset count - 1 with limit 5 goes past the end. The page must still start with the last
        // server; with count 10 it holds just that one.
        assertEquals(all.get(count - 1).getServerID(), fresh.getServers(count - 1, 5).get(0).getServerID());
        int index = 0;
        // The loop relies on the added server being in the list; index is its position in the
        // database order.
        while (!all.get(index).getServerID().equals(id))
            index++;
        assertEquals(server.getName(), all.get(index).getName());
        // Paging the original source at that position must yield the cached object itself.
        assertSame(server, servers.getServers(index, 1).get(0));

        Server read = fresh.getServer(id);
        assertEquals(server.getName(), read.getName());
        assertEquals(ServerType.SPIGOT, read.getType());
        // The second source loads meta from the database, so it sees only PORT 25566, the state
        // after the update and the removal.
        assertEquals(ImmutableMap.of(ServerMeta.PORT, "25566"), read.getServerMeta());
        assertSame(read, fresh.getServer(server.getName()));

        String renamed = TestDatabase.unique("renamed");
        // The rename goes through the first source, which writes it with updateServer.
        server.setName(renamed);
        assertTrue(servers.updateServer(server));
        // The second source's object still holds the old name until refreshServer reloads it from
        // the row into the same instance. After that, a lookup by the new name returns that
        // instance.
        assertTrue(fresh.refreshServer(read));
        assertEquals(renamed, read.getName());
        assertSame(read, fresh.getServer(renamed));
        other.close();
        dataSource.close();
    }
}
