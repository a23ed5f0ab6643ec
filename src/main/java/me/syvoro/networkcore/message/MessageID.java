/*
 * Typed integer identifier for a Message, stored through the ID base class.
 */
package me.syvoro.networkcore.message;

import me.syvoro.networkcore.object.ID;

public class MessageID extends ID {

    public MessageID(int id) {
        super(id);
    }
}
