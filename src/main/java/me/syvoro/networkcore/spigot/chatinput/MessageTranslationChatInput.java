/*
 * Extends the text editor chat input with two read-only commands that show the stored translations
 * and the declared variables of one message while its text is being edited. These keywords are
 * matched before the parent editor sees the input, and all other input is passed on to
 * TextEditorChatInput. The action labels set in the constructor use '&' color codes translated
 * into chat colors.
 */
package me.syvoro.networkcore.spigot.chatinput;

import me.syvoro.networkcore.message.Language;
import me.syvoro.networkcore.message.Message;
import me.syvoro.networkcore.message.MessageID;
import me.syvoro.networkcore.message.MessageTranslation;
import me.syvoro.networkcore.message.MessageVariable;
import me.syvoro.networkcore.spigot.NetworkCore;
import me.syvoro.networkcore.spigot.object.TextEditorChatInput;

import org.bukkit.ChatColor;
import org.bukkit.command.CommandSender;

/**
 * ChatInput that allows an editor to edit the content of a message translation.
 */
public abstract class MessageTranslationChatInput extends TextEditorChatInput {
    /**
     * The MessageID of the message translation
     */
    private final MessageID messageID;

    public MessageTranslationChatInput(NetworkCore plugin, MessageID messageID, CommandSender sender) {
        super(sender, 1024);
        this.messageID = messageID;
        // Each label is stored already translated, so the & codes become chat colors once here
        // instead of on every send.
        this.actionAdd = ChatColor.translateAlternateColorCodes('&', "&eAdd <text> - Add a chunk of text");
        this.actionAddMaxLengthReached = ChatColor.translateAlternateColorCodes('&', "&cMax text length reached!");
        this.actionCancel = ChatColor.translateAlternateColorCodes('&', "&eCancel - Cancel");
        this.actionDone = ChatColor.translateAlternateColorCodes('&', "&eDone - Save");
        this.actionReset = ChatColor.translateAlternateColorCodes('&', "&eReset - Reset text editor");
    }

    @Override
    public void onOpen() {
        sendHelp();
    }

    @Override
    public void onMessage(String message) {
        // Matching ignores case, so Translations or VARIABLES also work. The message data is
        // looked up on each request rather than kept in a field.
        if (message.equalsIgnoreCase("translations")) {
            Message messageData = Message.getMessage(messageID);
            for (MessageTranslation translation : messageData.getTranslations()) {
                // Each translation prints as a bold gold language name, followed by its text with
                // color codes applied.
                sender.sendMessage(ChatColor.translateAlternateColorCodes('&',
                        "&6&l" + Language.getLanguage(translation.getLanguageID()).getName()));
                sender.sendMessage(ChatColor.translateAlternateColorCodes('&', translation.getMessage()));
            }
            return;
        } else if (message.equalsIgnoreCase("variables")) {
            Message messageData = Message.getMessage(messageID);
            sender.sendMessage(ChatColor.translateAlternateColorCodes('&', "&6Variables &8:"));
            for (MessageVariable variable : messageData.getVariableList()) {
                // A variable without a description still prints its name and separator, followed
                // by an empty description.
                sender.sendMessage(ChatColor.translateAlternateColorCodes('&',
                        "&e" + variable.getName() + " &8: &f"
                                + (variable.hasDescription() ? variable.getDescription() : "")));
            }
            return;
        }
        // The early returns above keep the two keywords away from the parent editor.
        super.onMessage(message);
    }

    @Override
    public void onReset() {
        sender.sendMessage(ChatColor.translateAlternateColorCodes('&', "&eReset Message Editor"));
    }

    @Override
    public void sendHelp() {
        // The help lists this class's two keywords first, then sendActions adds the parent's
        // action lines.
        sender.sendMessage(ChatColor.translateAlternateColorCodes('&', "&eType a command to continue"));
        sender.sendMessage(ChatColor.translateAlternateColorCodes('&', "&eTranslations - List translations"));
        sender.sendMessage(ChatColor.translateAlternateColorCodes('&', "&eVariables - List variables"));
        sendActions();
    }
}
