package me.syvoro.networkcore.spigot.file;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import me.syvoro.networkcore.util.FileUtil;

import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Wraps one YAML file for a plugin. The yaml field stays null until load() runs, so getYaml() can
 * return null.
 */
public class BasicYAML<T extends JavaPlugin> {
    protected final T plugin;
    protected final File file;
    protected YamlConfiguration yaml;

    /**
     * Instantiates a new basic yaml.
     *
     * @param plugin
     *            the plugin
     * @param directory
     *            the directory
     * @param fileName
     *            the file name
     */

    public BasicYAML(final T plugin, File directory, final String fileName) {
        if (plugin == null) {
            throw new IllegalStateException("plugin cannot be null!");
        }

        // A null path, a missing path or a path to a plain file falls back to the plugin's data
        // folder rather than failing.
        if (directory == null || !directory.isDirectory()) {
            directory = plugin.getDataFolder();
        }

        if (fileName == null) {
            throw new IllegalStateException("fileName cannot be null!");
        }

        this.plugin = plugin;
        file = new File(directory, fileName);
    }

    /**
     * Exists.
     *
     * @return true, if successful
     */
    public boolean exists() {
        return file.exists();
    }

    /**
     * Load.
     *
     * @return true, if successful
     */
    public boolean load() {
        try {
            // For a missing file this yields an empty configuration, so yaml is set either way.
            yaml = YamlConfiguration.loadConfiguration(file);

            if (file.exists()) {
                return true;
            }

            // On first load the empty configuration is written out, so the file exists afterwards.
            return save();
        } catch (final Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Checks if is loaded.
     *
     * @return true, if is loaded
     */
    public boolean isLoaded() {
        return yaml != null;
    }

    /**
     * Creates the if not exists.
     *
     * @param stream
     *            the stream
     * @return true, if successful
     */
    public boolean createIfNotExists(final InputStream stream) {
        // An existing file is never overwritten, and the stream is left unread.
        if (exists()) {
            return true;
        }

        if (!createDirectories()) {
            return false;
        }

        try {
            FileUtil.saveFile(stream, file);
            return true;
        } catch (final IOException e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Save.
     *
     * @return true, if successful
     */
    public boolean save() {
        // Saving before load() has set yaml always fails.
        if (yaml == null) {
            return false;
        }

        if (!createDirectories()) {
            return false;
        }

        try {
            yaml.save(file);
            return true;
        } catch (final IOException e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Creates the directories.
     *
     * @return true, if successful
     */
    public boolean createDirectories() {
        // The parent is the directory chosen in the constructor, so it is never null here.
        final File directory = file.getParentFile();

        if (!directory.exists()) {
            if (!directory.mkdirs()) {
                return false;
            }
        }

        return true;
    }

    /**
     * Gets the yaml.
     *
     * @return the yaml
     */
    public YamlConfiguration getYaml() {
        return yaml;
    }

    /**
     * Gets the plugin.
     *
     * @return the plugin
     */
    public T getPlugin() {
        return plugin;
    }
}
