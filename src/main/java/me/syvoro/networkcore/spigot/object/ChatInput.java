package me.syvoro.networkcore.spigot.object;

import org.bukkit.event.player.AsyncPlayerChatEvent;

public abstract class ChatInput {

    /**
     * Called when ChatInput is opened.
     */
    public void onOpen() {}

    /**
     * Called when ChatInput is exited for any reason.
     * Best for resetting states.
     */
    public void onExit() {}

    /**
     * Called when a chat event occurs
     *
     * @param e The AsyncPlayerChatEvent
     */
    public void onAsyncPlayerChat(AsyncPlayerChatEvent e) {
        // Cancelling first keeps the typed text from being broadcast as normal chat; subclasses
        // overriding this method lose that unless they cancel too.
        e.setCancelled(true);
        onMessage(e.getMessage());
    }

    /**
     * Called when a user sends a message
     *
     * @param message The message sent
     */
    public void onMessage(String message) {}

}
