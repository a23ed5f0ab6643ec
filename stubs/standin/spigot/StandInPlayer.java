// Stand-in for a player on a Spigot server, which no registry serves: it prints what it is sent.
package standin.spigot;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.UUID;

import org.bukkit.ChatColor;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;

/**
 * A player typed in on the stand-in server's console, with the permissions it was given.
 */
public class StandInPlayer implements Player {
    private final StandInServer server;
    private final String name;
    private final UUID uuid;
    private final Collection<String> permissions;
    private final InetSocketAddress address;
    private final List<String> received = new ArrayList<String>();
    private volatile boolean online = true;
    private volatile Inventory openInventory;

    StandInPlayer(StandInServer server, String name, UUID uuid, Collection<String> permissions, int port) {
        this.server = server;
        this.name = name;
        this.uuid = uuid;
        this.permissions = permissions;
        // Loopback and a made-up port, where Bukkit gives the client's address.
        this.address = new InetSocketAddress("127.0.0.1", port);
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public UUID getUniqueId() {
        return uuid;
    }

    @Override
    public boolean isOnline() {
        return online;
    }

    void setOnline(boolean online) {
        this.online = online;
    }

    @Override
    public boolean hasPermission(String permission) {
        // Only the listed permissions count; Bukkit also grants ops and permission defaults.
        return permissions.contains(permission);
    }

    @Override
    public InetSocketAddress getAddress() {
        return address;
    }

    @Override
    public void sendMessage(String message) {
        synchronized (received) {
            received.add(message);
        }
        server.print("[" + name + "] " + ChatColor.stripColor(message));
    }

    /**
     * Gets a copy of every message the player was sent, colour codes and all.
     */
    public List<String> getReceived() {
        synchronized (received) {
            return new ArrayList<String>(received);
        }
    }

    @Override
    public void openInventory(Inventory inventory) {
        openInventory = inventory;
        printInventory();
    }

    public Inventory getOpenInventory() {
        return openInventory;
    }

    void printInventory() {
        server.print("[" + name + "] sees " + openInventory);
    }
}
