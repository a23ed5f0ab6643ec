/*
 * Checks the MySQL plugin data source in two stages. First, one data source adds two plugins and
 * must return the very same objects from its cache. Then a second data source, which did not add
 * them, must find them in the database. The database is shared with other tests, so counts are
 * checked against a value read first, and pages are checked against the full list rather than
 * fixed ids.
 */
package me.syvoro.networkcore.datasource.mysql;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.List;

import me.syvoro.networkcore.TestDatabase;
import me.syvoro.networkcore.datasource.APluginDataSource;
import me.syvoro.networkcore.object.NPlugin;
import me.syvoro.networkcore.object.PluginID;

import org.junit.Test;

public class PluginDataTest {

    /**
     * Plugins are counted, found by id and name in the cache and in the database, and listed whole
     * and in pages that follow offset and limit.
     */
    @Test
    public void pluginsAreStoredFoundAndPaged() throws Exception {
        MySQLDataSource dataSource = TestDatabase.open();
        APluginDataSource plugins = dataSource.getPluginDataSource();
        // Rows from other tests may already exist, so the count is read first and only the
        // increase of two is checked.
        int before = plugins.getPluginCount();
        // The id starts as null; the lookups below use getPluginID() after addPlugin, so addPlugin
        // must fill it in.
        NPlugin first = new NPlugin(null, TestDatabase.unique("plg"));
        NPlugin second = new NPlugin(null, TestDatabase.unique("plg"));
        assertTrue(plugins.addPlugin(first));
        assertTrue(plugins.addPlugin(second));
        assertEquals(before + 2, plugins.getPluginCount());
        // assertSame rather than assertEquals: the source must return the object it was given, not
        // a copy built from the row.
        assertSame(first, plugins.getPlugin(first.getPluginID()));
        assertSame(second, plugins.getPlugin(second.getName()));

        MySQLDataSource other = TestDatabase.connect();
        APluginDataSource fresh = other.getPluginDataSource();
        assertTrue(fresh.pluginExists(first.getPluginID()));
        assertTrue(fresh.pluginExists(second.getName()));
        // An id of -1 and a freshly made unique name are expected to match no row.
        assertFalse(fresh.pluginExists(new PluginID(-1)));
        assertFalse(fresh.pluginExists(TestDatabase.unique("none")));

        int count = fresh.getPluginCount();
        List<NPlugin> all = fresh.getPlugins();
        assertEquals(count, all.size());
        // A page with offset 1 and limit 2 must hold entries 1 and 2 of the full list in the same
        // order, so paged and unpaged reads must sort rows alike.
        List<NPlugin> page = fresh.getPlugins(1, 2);
        assertEquals(2, page.size());
        assertEquals(all.get(1).getPluginID(), page.get(0).getPluginID());
        assertEquals(all.get(1).getName(), page.get(0).getName());
        assertEquals(all.get(2).getPluginID(), page.get(1).getPluginID());
        // Offset count - 1 with limit 5 reaches past the end. For example, with count 10 the
        // offset is 9 and only one plugin is left, which must be the last one rather than an
        // error.
        assertEquals(all.get(count - 1).getPluginID(), fresh.getPlugins(count - 1, 5).get(0).getPluginID());
        // This finds where the first plugin sits in the database order, so the original source can
        // be asked for a one-item page at that position. The loop relies on the plugin being in
        // the list.
        int index = 0;
        while (!all.get(index).getPluginID().equals(first.getPluginID()))
            index++;
        assertEquals(first.getName(), all.get(index).getName());
        // Paging through the original source must hand back the cached object, not a new one.
        assertSame(first, plugins.getPlugins(index, 1).get(0));

        NPlugin byID = fresh.getPlugin(first.getPluginID());
        assertEquals(first.getName(), byID.getName());
        // Once the second source has loaded the plugin by id, it must serve the same object when
        // asked by name.
        assertSame(byID, fresh.getPlugin(first.getName()));
        NPlugin byName = fresh.getPlugin(second.getName());
        assertEquals(second.getPluginID(), byName.getPluginID());
        // The same holds the other way round: a plugin first loaded by name must be returned by id
        // as that same object.
        assertSame(byName, fresh.getPlugin(second.getPluginID()));
        other.close();
        dataSource.close();
    }
}
