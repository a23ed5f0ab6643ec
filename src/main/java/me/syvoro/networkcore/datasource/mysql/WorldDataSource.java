/*
 * Maps Bukkit worlds to rows of a MySQL world table, where each row has an auto-increment
 * world_id, refers to a server_id in the server table, and is unique per server and name. The
 * constructor creates the table and then migrates its recorded version up to 3. A table with no
 * version entry is classified by whether it still carries an old index. Lookups by id or by server
 * and name check the inherited worldCacheContainer first and cache any row they load. The Bukkit
 * World and NWorld conversions come from the cache alone. Every database method opens and closes
 * its own connection and prints SQL errors, returning false or null.
 */
package me.syvoro.networkcore.datasource.mysql;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import me.syvoro.networkcore.datasource.ATableVersionDataSource;
import me.syvoro.networkcore.datasource.AWorldDataSource;
import me.syvoro.networkcore.object.NWorld;
import me.syvoro.networkcore.object.ServerID;
import me.syvoro.networkcore.object.WorldID;

import org.bukkit.World;

public class WorldDataSource extends AWorldDataSource
{

    private MySQLDataSource dataSource;
    public WorldDataSource(MySQLDataSource dataSource)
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
            // The server table must already exist for the foreign key, and RESTRICT refuses to
            // delete a server that still has worlds. IF NOT EXISTS leaves an existing table and
            // its indexes untouched, which is what updateTable inspects next.
            connection.createStatement().executeUpdate("CREATE TABLE IF NOT EXISTS world ("
                    + "world_id INT NOT NULL AUTO_INCREMENT,"
                    + "server_id INT NOT NULL,"
                    + "name VARCHAR(255) NOT NULL,"
                    + "CONSTRAINT pk_world PRIMARY KEY (world_id),"
                    + "CONSTRAINT fk_world_server_id FOREIGN KEY (server_id) REFERENCES server(server_id) ON UPDATE CASCADE ON DELETE RESTRICT,"
                    + "CONSTRAINT uq_world_server_id_name UNIQUE (server_id, name)"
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

            // no version entry?
            if (!tableVersionDS.hasVersion("world"))
            {
                // old unique index on name exists?
                ResultSet rs = connection.createStatement().executeQuery(""
                        + "SELECT 1 "
                        + "FROM information_schema.key_column_usage "
                        + "WHERE table_name='world' "
                        + "AND constraint_name='uq_world_name'");

                // yes >> version 1
                if (rs.next())
                {
                    // initializeTable never creates uq_world_name, so finding it marks a table
                    // that was not built by that statement and still needs both steps, and it is
                    // stamped 1. A table without that index was made by initializeTable and
                    // already has the final layout, so it is stamped 3.
                    if (!tableVersionDS.setVersion("world", 1))
                        return false;
                }
                // no >> version 3
                else
                {
                    if (!tableVersionDS.setVersion("world", 3))
                        return false;
                }
            }

            // Reading the version back sends both a fresh stamp and an existing entry through the
            // same chain. For example, stamp 1 runs v1 to v2 and then v2 to v3, stamp 2 runs only
            // the conversion, and stamp 3 runs neither.
            int tableVersion = tableVersionDS.getVersion("world");

            // v1 -> v2: server_id, name >> unique index
            if (tableVersion == 1)
            {
                // replace unique index
                connection.createStatement().executeUpdate("ALTER TABLE world "
                        + "DROP INDEX uq_world_name");
                // Worlds become unique per server rather than across all servers, so two servers
                // can each hold a world with the same name.
                connection.createStatement().executeUpdate("ALTER TABLE world "
                        + "ADD CONSTRAINT uq_world_server_id_name UNIQUE (server_id, name)");
                tableVersion = 2;
                if (!tableVersionDS.setVersion("world", tableVersion))
                    return false;
            }

            // v2 -> v3: convert to UTF8
            if (tableVersion == 2)
            {
                // Converts the stored text to utf8, matching the charset that initializeTable
                // declares.
                connection.createStatement().executeUpdate("ALTER TABLE world "
                        + "CONVERT TO CHARACTER SET utf8");
                tableVersion = 3;
                if (!tableVersionDS.setVersion("world", tableVersion))
                    return false;
            }

            // versions don't match >> error
            if (tableVersion != 3)
            {
                // Reached for any version other than 3, such as one higher than these steps know.
                return false;
            }
            else
            {
                return true;
            }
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
     * Queries the database directly without consulting the cache, so every call runs a SELECT.
     */
    @Override
    public boolean worldExists(WorldID worldID)
    {
        Connection connection = null;
        try
        {
            connection = dataSource.getConnection();
            PreparedStatement ps = connection.prepareStatement("SELECT 1 FROM world WHERE world_id=?");
            ps.setInt(1, worldID.getValue());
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
     * Checks the (server_id, name) pair that uq_world_server_id_name keeps unique, again without
     * the cache.
     */
    @Override
    public boolean worldExists(ServerID serverID, String name)
    {
        Connection connection = null;
        try
        {
            connection = dataSource.getConnection();
            PreparedStatement ps = connection.prepareStatement("SELECT 1 FROM world WHERE server_id=? AND name=?");
            ps.setInt(1, serverID.getValue());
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
     * Maps a Bukkit world through worldCacheContainer only, and the database is never queried.
     */
    @Override
    public NWorld getWorld(World world)
    {
        return worldCacheContainer.getWorld(world);
    }

    /**
     * Checks the cache first, then loads server_id and name for the id and caches the new NWorld.
     * It returns null when there is no row or on an SQL error.
     */
    @Override
    public NWorld getWorld(WorldID worldID)
    {
        // cache
        NWorld world = worldCacheContainer.getWorld(worldID);
        if (world != null)
            return world;

        // database
        Connection connection = null;
        try
        {
            connection = dataSource.getConnection();
            PreparedStatement ps = connection.prepareStatement("SELECT server_id, name FROM world WHERE world_id=?");
            ps.setInt(1, worldID.getValue());
            ResultSet rs = ps.executeQuery();
            if (!rs.next())
                return null;
            world = new NWorld(worldID, new ServerID(rs.getInt("server_id")), rs.getString("name"));
            worldCacheContainer.addWorld(world, null);
            return world;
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
    public NWorld getWorld(ServerID serverID, String name)
    {
        // cache
        NWorld world = worldCacheContainer.getWorld(serverID, name);
        if (world != null)
            return world;

        // database
        Connection connection = null;
        try
        {
            connection = dataSource.getConnection();
            // At most one row can match because of the unique (server_id, name) constraint. Only
            // world_id is read, because the other fields come from the arguments.
            PreparedStatement ps = connection.prepareStatement("SELECT world_id FROM world WHERE server_id=? AND name=?");
            ps.setInt(1, serverID.getValue());
            ps.setString(2, name);
            ResultSet rs = ps.executeQuery();
            if (!rs.next())
                return null;
            world = new NWorld(new WorldID(rs.getInt("world_id")), serverID, name);
            worldCacheContainer.addWorld(world, null);
            return world;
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
     * Only worlds without an id may be inserted, and the generated world_id read back from
     * getGeneratedKeys is set on the object. Unlike the lookups, this method does not add the new
     * world to the cache. A second world with the same server and name breaks the unique
     * constraint and returns false.
     */
    @Override
    public boolean addWorld(NWorld world)
    {
        if (world.hasWorldID())
            throw new IllegalStateException("worldID already initialized!");

        Connection connection = null;
        try
        {
            connection = dataSource.getConnection();
            PreparedStatement ps = connection.prepareStatement("INSERT INTO world (server_id, name) VALUES (?, ?)",
                    new String[]
                    {
                        "world_id"
                    });
            ps.setInt(1, world.getServerID().getValue());
            ps.setString(2, world.getName());
            ps.executeUpdate();
            ResultSet rs = ps.getGeneratedKeys();
            if (!rs.next())
                return false;
            world.setWorldID(new WorldID(rs.getInt(1)));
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
     * The reverse mapping, from NWorld to Bukkit World, is likewise answered from the cache alone.
     */
    @Override
    public World getWorld(NWorld world)
    {
        return worldCacheContainer.getWorld(world);
    }
}
