/*
 * Typed integer identifier for a Language, stored through the ID base class.
 */
package me.syvoro.networkcore.message;

import me.syvoro.networkcore.object.ID;

public class LanguageID extends ID {

    public LanguageID(int id) {
        super(id);
    }
}
