package me.syvoro.networkcore.spigot.object;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/**
 * Holds the chat input each player has open. A player has one at most; opening another exits the
 * first.
 */
public class ChatInputContainer {

    /**
     * Keyed by sender so exitChatInput can take any CommandSender; the Player passed to
     * openChatInput and getChatInput is the same key.
     */
    private final Map<CommandSender, ChatInput> inputs = new ConcurrentHashMap<CommandSender, ChatInput>();

    public void openChatInput(Player player, ChatInput input) {
        // Any input already open is exited first, so its onExit runs before the new one's onOpen
        // and only one input is held.
        exitChatInput(player);
        inputs.put(player, input);
        input.onOpen();
    }

    public void exitChatInput(CommandSender sender) {
        // Removed before onExit runs, so an exitChatInput call made from onExit finds nothing and
        // does not repeat it.
        ChatInput input = inputs.remove(sender);
        if (input != null) {
            input.onExit();
        }
    }

    /**
     * Gets the chat input the player has open, or null.
     */
    public ChatInput getChatInput(Player player) {
        return inputs.get(player);
    }
}
