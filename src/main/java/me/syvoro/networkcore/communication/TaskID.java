/*
 * Wraps an int task number in the shared ID base type.
 */
package me.syvoro.networkcore.communication;

import me.syvoro.networkcore.object.ID;

public class TaskID extends ID {

    public TaskID(int id) {
        super(id);
    }

}
