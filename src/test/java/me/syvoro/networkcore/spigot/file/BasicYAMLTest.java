/*
 * Exercises BasicYAML on files in a temporary folder. It creates a file from a stream, then loads
 * it and saves it. A second instance reloads the file to prove the data reached disk. An empty
 * anonymous JavaPlugin serves as the owner.
 */
package me.syvoro.networkcore.spigot.file;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;

import org.bukkit.plugin.java.JavaPlugin;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class BasicYAMLTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * A fresh instance each call means a later load reads the file, not values left in memory.
     */
    private BasicYAML<JavaPlugin> yaml(File directory) {
        return new BasicYAML<JavaPlugin>(new JavaPlugin() {
        }, directory, "settings.yml");
    }

    /**
     * A file is created from a resource only when missing, loads, and keeps what is saved; a
     * missing file loads empty and is written out.
     */
    @Test
    public void fileIsCreatedLoadedAndSaved() throws Exception {
        BasicYAML<JavaPlugin> file = yaml(folder.getRoot());
        assertTrue(file.createIfNotExists(new ByteArrayInputStream("a: one\n".getBytes(StandardCharsets.UTF_8))));
        assertTrue(file.createIfNotExists(new ByteArrayInputStream("a: other\n".getBytes(StandardCharsets.UTF_8))));
        assertTrue(file.load());
        assertEquals("one", file.getYaml().getString("a"));
        file.getYaml().set("b", "two");
        assertTrue(file.save());

        BasicYAML<JavaPlugin> again = yaml(folder.getRoot());
        assertTrue(again.load());
        assertEquals("one", again.getYaml().getString("a"));
        assertEquals("two", again.getYaml().getString("b"));

        File directory = folder.newFolder("empty");
        // Loading from a folder with no file still succeeds and leaves settings.yml behind.
        assertTrue(yaml(directory).load());
        assertTrue(new File(directory, "settings.yml").exists());
    }
}
