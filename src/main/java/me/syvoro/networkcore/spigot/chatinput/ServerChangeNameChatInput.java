package me.syvoro.networkcore.spigot.chatinput;

import me.syvoro.networkcore.NetworkCoreAPI;
import me.syvoro.networkcore.object.Server;
import me.syvoro.networkcore.object.ServerID;
import me.syvoro.networkcore.spigot.NetworkCore;
import me.syvoro.networkcore.spigot.object.ChatInput;

import org.bukkit.command.CommandSender;

/**
 * {@link ChatInput} that handles updating a {@link Server server's} name. The
 * sender can send a single word or multiple words in a single word and
 * underscored.
 */
public abstract class ServerChangeNameChatInput extends ChatInput {
    /**
     * The plugin instance
     */
    private final NetworkCore plugin;
    /**
     * ServerID of the server of which the name needs to be changed.
     */
    private final ServerID serverID;
    /**
     * Command sender
     */
    private final CommandSender sender;

    /**
     * Creates a new ServerChangeNameChatInput.
     *
     * @param plugin The {@link NetworkCore} plugin instance
     * @param serverID ServerID of the server of which the name needs to be
     *            changed
     * @param sender Command sender that will send the messages to
     */
    public ServerChangeNameChatInput(NetworkCore plugin, ServerID serverID, CommandSender sender) {
        this.plugin = plugin;
        this.serverID = serverID;
        this.sender = sender;
    }

    @Override
    public void onOpen() {
        sender.sendMessage("Please specify a single-word to update the server name to for server #" + serverID.getValue());
        sender.sendMessage("Type cancel to cancel this operation");
    }

    @Override
    public void onMessage(String message) {
        // The sender leaves the chat input before onCancel runs. The success path keeps the same
        // order before onComplete.
        if (message.equalsIgnoreCase("cancel")) {
            plugin.getChatInputContainer().exitChatInput(sender);
            onCancel();
            return;
        }
        // The message is split on single spaces, so "my server" gives two parts and is rejected. A
        // name like "my_server" passes as one word.
        String[] args = message.split(" ");
        // Check arguments
        if (args.length != 1) {
            sender.sendMessage("Server name must be a single word. Optionally use underscores");
            return;
        }
        // Retrieve the server and check for duplicates
        Server server = Server.getServer(serverID);
        if (server == null) {
            sender.sendMessage("Failed to retrieve the server #" + serverID.getValue());
            return;
        }
        Server duplicate = Server.getServer(message);
        // This compares instances. The lookup by the new name may return this same server, e.g.
        // when its current name is entered again, and that is allowed.
        if (duplicate != null && server != duplicate) {
            sender.sendMessage("There is already a server with name " + message);
            return;
        }
        String oldName = server.getName();
        server.setName(message);
        // Save the server name in the DataSource; on failure the cached server keeps its old name
        if (!NetworkCoreAPI.getDataSource().getServerDataSource().updateServer(server)) {
            server.setName(oldName);
            sender.sendMessage("Failed to update server #" + serverID.getValue());
            return;
        }
        sender.sendMessage("Updated server name to " + server.getName() + " for server #" + serverID.getValue());
        // Only a successful save ends the input. Failed attempts keep the input open so the sender
        // can try another name.
        plugin.getChatInputContainer().exitChatInput(sender);
        onComplete();
    }

    /**
     * Event thrown when the user has cancelled the operation.
     */
    public abstract void onCancel();

    /**
     * Event thrown when the updating of the server name is completed.
     */
    public abstract void onComplete();
}
