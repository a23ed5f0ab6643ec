package me.syvoro.networkcore.spigot.object;

import com.google.common.collect.Lists;

import java.util.Iterator;
import java.util.List;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;

public abstract class NCommand {

    protected String commandName, permission;
    protected List<NCommand> subCommands = Lists.newArrayList();

    public NCommand(String commandName) {
        // Name is required because prefix matching calls toLowerCase on it.
        if (commandName == null) throw new NullPointerException("CommandName cannot be null!");
        this.commandName = commandName;
    }

    public abstract boolean onCommand(CommandSender sender, Command command, String label, String[] args);

    public abstract List<String> onTabComplete(CommandSender sender, Command command, String label, String[] args);

    /**
     * Get the sub commands of this command
     *
     * @return Sub commands
     */
    public final List<NCommand> getSubCommands() {
        // Returns the live list, so changes by callers alter this command's sub commands.
        return subCommands;
    }

    /**
     * Removes entries in place from the given list and returns that same list, so callers must
     * pass a list they own, never getSubCommands() unless they mean to drop sub commands for good.
     */
    public final List<NCommand> filterPermission(List<NCommand> list, CommandSender sender) {

        Iterator<NCommand> it = list.iterator();
        while (it.hasNext()) {

            NCommand command = it.next();
            // Commands without a permission always pass; only a set permission the sender lacks
            // removes the command.
            if (command.hasPermission() && !sender.hasPermission(command.getPermission())) {
                it.remove();
            }

        }

        return list;
    }

    /**
     * Add a sub command to this command.
     *
     * Used for onTabComplete
     *
     * @param subCommand The new sub command
     */
    public final void addSubCommand(NCommand subCommand) {
        subCommands.add(subCommand);
    }

    /**
     * Get the name of this command
     *
     * @return Command name
     */
    public final String getCommandName() {
        return commandName;
    }

    /**
     * Whether this command has a permission
     *
     * @return True if permission is not null
     */
    public boolean hasPermission() {
        return permission != null;
    }

    public String getPermission() {
        return permission;
    }

    /**
     * Get sub command names starting with arg
     *
     * @param arg Argument
     * @return String list of SubCommands
     */
    @Deprecated
    public final List<String> getSubCommandsStartingWith(String arg) {
        List<String> list = Lists.newArrayList();

        for (NCommand subCommand : subCommands) {
            // Matching ignores case, but the name is returned as registered, so "hE" matches
            // "help" and yields "help".
            if (subCommand.commandName.toLowerCase().startsWith(arg.toLowerCase())) {
                list.add(subCommand.commandName);
            }
        }

        return list;
    }

    /**
     * Get sub commands starting with startsWith
     *
     * @param startsWith Argument to check with
     * @return List of commands
     */
    public final List<NCommand> getSubCommandsBeginningWith(String startsWith) {
        List<NCommand> list = Lists.newArrayList();

        for (NCommand command : subCommands) {
            // Same case-insensitive prefix test; an empty string matches every sub command.
            if (command.commandName.toLowerCase().startsWith(startsWith.toLowerCase())) {
                list.add(command);
            }
        }

        return list;
    }

    /**
     * Keeps the order and duplicates of the input list.
     */
    public final List<String> getCommandNames(List<NCommand> commands) {
        List<String> list = Lists.newArrayList();
        
        for (NCommand command : commands) {
            list.add(command.commandName);
        }
        
        return list;
    }

}
