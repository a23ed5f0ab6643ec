/*
 * Adds a user and a plugin to the test database and sets four cooldowns through one attachment. It
 * then reads them back through a second attachment made for the same user. Only cooldowns set with
 * true in the last argument reach the second attachment. The test also counts the user's
 * user_cooldown rows before and after the cleanup runnable.
 */
package me.syvoro.networkcore.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.UUID;

import me.syvoro.networkcore.TestDatabase;
import me.syvoro.networkcore.datasource.mysql.MySQLDataSource;
import me.syvoro.networkcore.object.NPlugin;
import me.syvoro.networkcore.object.PluginID;
import me.syvoro.networkcore.object.User;
import me.syvoro.networkcore.object.UserType;
import me.syvoro.networkcore.spigot.runnable.CooldownCleanupRunnable;

import org.junit.Test;

public class CooldownTest {

    /**
     * A persistent cooldown is loaded into a new attachment, one kept in memory is not; a removed
     * or expired cooldown is off, and cleanup deletes the expired row.
     */
    @Test
    public void persistentCooldownSurvivesAndExpiredIsCleanedUp() throws Exception {
        MySQLDataSource dataSource = TestDatabase.open();
        String name = TestDatabase.unique("u");
        // The user and the plugin start with null IDs, and the IDs used below are read only after
        // the add calls.
        User user = new User(null, UserType.MINECRAFT_PLAYER, UUID.randomUUID(), name);
        assertTrue(dataSource.getUserDataSource().addUser(user));
        NPlugin plugin = new NPlugin(null, TestDatabase.unique("cooldown"));
        assertTrue(dataSource.getPluginDataSource().addPlugin(plugin));
        PluginID pluginID = plugin.getPluginID();

        CooldownAttachment attachment = new CooldownAttachmentCreate().createAttachment(user);
        attachment.setCooldown(pluginID, "kit", 60000, true);
        attachment.setCooldown(pluginID, "chat", 60000, false);
        // A negative duration stores a cooldown that has already expired, and it still gets a row,
        // which gives cleanup something to delete.
        attachment.setCooldown(pluginID, "old", -60000, true);
        attachment.setCooldown(pluginID, "home", 60000, false);
        attachment.removeCooldown(pluginID, "home");
        assertFalse(attachment.onCooldown(pluginID, "home"));
        assertFalse(attachment.onCooldown(pluginID, "old"));
        // An expired cooldown reports 0 remaining, not a negative number.
        assertEquals(0, attachment.getRemaining(pluginID, "old"));

        CooldownAttachment loaded = new CooldownAttachmentCreate().createAttachment(user);
        assertTrue(loaded.onCooldown(pluginID, "kit"));
        long remaining = loaded.getRemaining(pluginID, "kit");
        // The 55000 floor leaves five seconds for the database round trips between setting and
        // reading.
        assertTrue("remaining " + remaining, remaining > 55000 && remaining <= 60000);
        assertFalse(loaded.onCooldown(pluginID, "chat"));

        String rows = "SELECT COUNT(*) FROM user_cooldown WHERE user_id=?";
        // Two rows are kit and old, because chat was never persisted and home was both unpersisted
        // and removed.
        assertEquals("2", TestDatabase.queryFirst(rows, user.getUserID().getValue()));
        new CooldownCleanupRunnable().run();
        // Cleanup deletes only the expired old row, so kit remains.
        assertEquals("1", TestDatabase.queryFirst(rows, user.getUserID().getValue()));
    }
}
