package me.syvoro.networkcore.user;

import java.sql.Date;

import me.syvoro.networkcore.NetworkCoreAPI;
import me.syvoro.networkcore.object.UserConnectID;

public class UserChat {

    /**
     * Longer messages are cut to this many characters instead of rejected.
     */
    public static final int MAX_MESSAGE_LENGTH = 4096;

    /*
     * Static
     */

    public static UserChat getChat(UserChatID chatID) {
        // A null ID yields null without touching the data source.
        if (chatID == null) {
            return null;
        }

        return NetworkCoreAPI.getDataSource().getUserChatDataSource().getChat(chatID);
    }

    /*
     * Instance
     */

    private UserChatID chatID;
    private final UserConnectID connectID;
    private final Date date;
    private final String message;
    private final boolean cancelled;

    /**
     * Create a user's chat
     * 
     * @param chatID ChatID
     * @param connectID UserConnectID session
     * @param date Date of message
     * @param message Message
     * @param cancelled True if cancelled at time of sending
     */
    public UserChat(UserChatID chatID, UserConnectID connectID, Date date, String message, boolean cancelled) {
        // Null checks throw IllegalStateException, not NullPointerException or
        // IllegalArgumentException.
        if (connectID == null) {
            throw new IllegalStateException("connectID cannot be null");
        }

        if (date == null) {
            throw new IllegalStateException("date cannot be null");
        }

        if (message == null) {
            throw new IllegalStateException("message cannot be null");
        }

        if (message.length() > MAX_MESSAGE_LENGTH) {
            // Counts UTF-16 units, so a surrogate pair can be split at the 4096 boundary.
            message = message.substring(0, MAX_MESSAGE_LENGTH);
        }

        // chatID may be null for a chat not yet stored; it is assigned once later.
        this.chatID = chatID;
        this.connectID = connectID;
        this.date = date;
        this.message = message;
        this.cancelled = cancelled;
    }

    /**
     * Whether this chat has a ChatID
     * 
     * @return True if the ChatID is not null
     */
    public boolean hasChatID() {
        return chatID != null;
    }

    /**
     * Get the ChatID from the database
     * 
     * @return ChatID
     */
    public UserChatID getChatID() {
        return chatID;
    }

    /**
     * Set the ChatID
     * Throws exception if already exists.
     * 
     * @param chatID ChatID
     */
    public void setChatID(UserChatID chatID) {
        // The ID can be set once only; setting null while unset leaves it unset and allows another
        // try.
        if (hasChatID()) {
            throw new IllegalStateException("chatID already assigned");
        }
        this.chatID = chatID;
    }

    /**
     * Get the connectID
     * 
     * @return ConnectID
     */
    public UserConnectID getConnectID() {
        return connectID;
    }

    /**
     * Get the date of the chat
     * 
     * @return Date
     */
    public Date getDate() {
        return date;
    }

    /**
     * Get the message sent
     * 
     * @return Message
     */
    public String getMessage() {
        return message;
    }

    /**
     * Get if the message was a command
     * 
     * @return Whether the message starts with /
     */
    public boolean isCommand() {
        // Only a leading slash counts; surrounding whitespace is not trimmed.
        return message.startsWith("/");
    }

    /**
     * Get if the message was cancelled
     * 
     * @return Whether the message was cancelled
     */
    public boolean isCancelled() {
        return cancelled;
    }

}
