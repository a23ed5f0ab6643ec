package me.syvoro.networkcore.spigot.object;

import me.syvoro.networkcore.spigot.NetworkCore;

import org.bukkit.command.CommandSender;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * ChatInput that builds a text of at most maxLength characters from chunks: add &lt;text&gt;,
 * reset, done and cancel. Done and cancel close the input and hand on to onDone and onCancel.
 */
public abstract class TextEditorChatInput extends ChatInput {
    protected final CommandSender sender;
    private final int maxLength;
    private final StringBuilder text = new StringBuilder();

    protected String actionAdd = "Add <text> - Add a chunk of text";
    protected String actionAddMaxLengthReached = "Max text length reached!";
    protected String actionCancel = "Cancel - Cancel";
    protected String actionDone = "Done - Save";
    protected String actionReset = "Reset - Reset text editor";

    public TextEditorChatInput(CommandSender sender, int maxLength) {
        this.sender = sender;
        this.maxLength = maxLength;
    }

    @Override
    public void onMessage(String message) {
        // A limit of 2 keeps the rest of the line, spaces included, as one chunk: "add hello
        // world" adds "hello world". A bare "add" has no chunk and gets the help.
        String[] args = message.split(" ", 2);
        if (args[0].equalsIgnoreCase("add") && args.length == 2) {
            // Chunks are joined with a space, since a chat line cannot end in one.
            String chunk = text.length() == 0 ? args[1] : " " + args[1];
            // The joining space counts. With maxLength 10 and "hello" held, adding "world" needs
            // 11 and is refused, leaving the text unchanged.
            if (text.length() + chunk.length() > maxLength) {
                sender.sendMessage(actionAddMaxLengthReached);
                return;
            }
            text.append(chunk);
            sender.sendMessage(text.toString());
        } else if (args[0].equalsIgnoreCase("reset")) {
            text.setLength(0);
            onReset();
        } else if (args[0].equalsIgnoreCase("done")) {
            // Exits before onDone, so an input opened from onDone is not removed afterwards, and
            // onExit runs before onDone.
            JavaPlugin.getPlugin(NetworkCore.class).getChatInputContainer().exitChatInput(sender);
            onDone(text.toString());
        } else if (args[0].equalsIgnoreCase("cancel")) {
            // Exits before onCancel for the same reason as done.
            JavaPlugin.getPlugin(NetworkCore.class).getChatInputContainer().exitChatInput(sender);
            onCancel();
        } else {
            sendHelp();
        }
    }

    /**
     * Called after the text was reset.
     */
    public void onReset() {}

    /**
     * Called when the editor is done, with the text written.
     */
    public abstract void onDone(String text);

    /**
     * Called when the editor was cancelled.
     */
    public abstract void onCancel();

    /**
     * Subclasses may override this to send more than the list of actions.
     */
    public void sendHelp() {
        sendActions();
    }

    public void sendActions() {
        sender.sendMessage(actionAdd);
        sender.sendMessage(actionReset);
        sender.sendMessage(actionDone);
        sender.sendMessage(actionCancel);
    }
}
