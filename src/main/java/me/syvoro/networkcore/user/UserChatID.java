/*
 * Typed BigID for a chat record, passing the long ID straight through.
 */
package me.syvoro.networkcore.user;

import me.syvoro.networkcore.object.BigID;

public class UserChatID extends BigID {

    public UserChatID(long id) {
        super(id);
    }

}
