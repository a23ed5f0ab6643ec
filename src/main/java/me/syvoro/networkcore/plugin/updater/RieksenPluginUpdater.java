/*
 * Asks an HTTP update server for the newest release of the plugin and records the result in the
 * inherited updateInfo and hasUpdate fields. The request URL is the server base plus the
 * URL-encoded plugin name. The reply is read as one JSON object whose version field is required
 * and whose description, info_url and download_url fields are optional.
 */
package me.syvoro.networkcore.plugin.updater;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;

import me.syvoro.networkcore.object.PluginID;
import me.syvoro.networkcore.plugin.JavaPluginUpdater;
import me.syvoro.networkcore.plugin.UpdateInfo;
import me.syvoro.networkcore.util.PluginUtil;

import org.bukkit.plugin.java.JavaPlugin;
import org.json.simple.JSONObject;
import org.json.simple.JSONValue;

public class RieksenPluginUpdater<T extends JavaPlugin> extends JavaPluginUpdater<T> {
    /**
     * The update server, to which the plugin's name is appended; the system property
     * networkcore.updater.url points it elsewhere.
     */
    private static final String SERVER_URL = System.getProperty("networkcore.updater.url", "http://plugins.example/plugin.php?name=");

    public RieksenPluginUpdater(PluginID pluginID, T plugin) {
        super(pluginID, plugin);
    }

    @Override
    public boolean checkForUpdates() {
        try {
            // Encoding the name as UTF-8 keeps a plugin name with spaces or symbols valid as a
            // query value.
            URL url = new URL(SERVER_URL + URLEncoder.encode(plugin.getName(), "UTF-8"));
            URLConnection connection = url.openConnection();
            InputStream in = connection.getInputStream();
            BufferedReader reader = new BufferedReader(new InputStreamReader(in));
            // The mark lets a reply that is no JSON be read again for the log.
            reader.mark(65536);
            JSONObject root = (JSONObject) JSONValue.parse(reader);
            // A null parse result means the reply was not valid JSON, so the raw reply is logged
            // line by line and the check counts as not completed.
            if (root == null) {
                plugin.getLogger().severe("Failed to read update info :");
                reader.reset();
                String line;
                while ((line = reader.readLine()) != null) {
                    plugin.getLogger().severe(line);
                }
                reader.close();
                return false;
            }
            reader.close();
            // A missing version key throws here and is caught below, so the check returns false
            // and updateInfo is not replaced.
            String version = root.get("version").toString();
            String description = root.get("description") == null ? null : root.get("description").toString();
            String infoURL = root.get("info_url") == null ? null : root.get("info_url").toString();
            String downloadURL = root.get("download_url") == null ? null : root.get("download_url").toString();
            updateInfo = new UpdateInfo(version, description, infoURL, downloadURL);
            // An update is flagged only when the installed version gives a strictly smaller
            // PluginUtil.getVersion value than the remote one; equal values give false.
            hasUpdate = PluginUtil.getVersion(plugin.getDescription().getVersion()) < PluginUtil.getVersion(version);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
