package me.syvoro.networkcore.spigot.listener;

import me.syvoro.networkcore.spigot.NetworkCore;
import me.syvoro.networkcore.spigot.object.ChatInput;

import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerQuitEvent;

/**
 * Looks after the open chat inputs: hands them their players' chat, and exits them on quit.
 */
public class AsyncPlayerChatListener implements Listener {
    private final NetworkCore plugin;

    public AsyncPlayerChatListener(final NetworkCore plugin) {
        this.plugin = plugin;
    }

    /**
     * Hands the chat of a player with an open chat input to that input.
     */
    @EventHandler(priority = EventPriority.LOWEST)
    public void onAsyncPlayerChat(final AsyncPlayerChatEvent e) {
        final ChatInput input = plugin.getChatInputContainer().getChatInput(e.getPlayer());

        if (input != null) {
            input.onAsyncPlayerChat(e);
        }
    }

    /**
     * Exits the chat input of a player who quits.
     */
    @EventHandler(priority = EventPriority.MONITOR)
    public void onPlayerQuit(final PlayerQuitEvent e) {
        plugin.getChatInputContainer().exitChatInput(e.getPlayer());
    }
}
