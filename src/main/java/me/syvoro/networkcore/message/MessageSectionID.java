/*
 * Typed integer identifier for a MessageSection, stored through the ID base class.
 */
package me.syvoro.networkcore.message;

import me.syvoro.networkcore.object.ID;

public class MessageSectionID extends ID {

    public MessageSectionID(int id) {
        super(id);
    }
}
