/*
 * Builds a root command with three sub commands under different permissions, plus a sender that
 * holds only ncore.home. It then checks prefix matching and permission filtering. It also checks
 * that filtering leaves the command's own list unchanged.
 */
package me.syvoro.networkcore.spigot.object;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.List;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.junit.Test;

public class NCommandTest {

    /**
     * Builds an NCommand whose handlers do nothing, with the permission set straight on the field.
     * A null permission lets any sender through, as help shows below.
     */
    private static NCommand command(String name, String permission) {
        NCommand command = new NCommand(name) {
            @Override
            public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
                return true;
            }

            @Override
            public List<String> onTabComplete(CommandSender sender, Command command, String label, String[] args) {
                return null;
            }
        };
        command.permission = permission;
        return command;
    }

    /**
     * Sub commands are matched by prefix ignoring case, and those whose permission the sender
     * lacks are filtered out of that list while the command keeps all of its sub commands.
     */
    @Test
    public void subCommandsAreMatchedAndFilteredByPermission() {
        NCommand root = command("ncore", null);
        root.addSubCommand(command("help", null));
        root.addSubCommand(command("heal", "ncore.heal"));
        // The capital H shows that matching ignores case, since the empty prefix still finds this
        // command.
        root.addSubCommand(command("Home", "ncore.home"));
        CommandSender sender = new CommandSender() {
            public void sendMessage(String message) {
            }

            public boolean hasPermission(String name) {
                return name.equals("ncore.home");
            }

            public String getName() {
                return "sender";
            }
        };

        // "HE" matches help and heal but not Home, and heal is dropped because the sender lacks
        // ncore.heal, leaving only help.
        assertEquals(Arrays.asList("help"), root.getCommandNames(root.filterPermission(root.getSubCommandsBeginningWith("HE"), sender)));
        // The empty prefix matches all three, only heal is filtered out, and the names keep the
        // order they were added in.
        assertEquals(Arrays.asList("help", "Home"), root.getCommandNames(root.filterPermission(root.getSubCommandsBeginningWith(""), sender)));
        assertEquals(3, root.getSubCommands().size());
    }
}
