/*
 * Defines the storage operations a backend must supply for user chats: adding one, deleting one by
 * its chat id, listing those of a user, and fetching a single chat.
 */
package me.syvoro.networkcore.datasource;

import java.util.List;

import me.syvoro.networkcore.object.UserID;
import me.syvoro.networkcore.user.UserChat;
import me.syvoro.networkcore.user.UserChatID;

public abstract class AUserChatDataSource {

    public abstract boolean addChat(UserChat chat);

    public abstract boolean deleteChat(UserChatID chatID);

    public abstract List<UserChat> getChats(UserID userID);

    public abstract UserChat getChat(UserChatID userChatID);
}
