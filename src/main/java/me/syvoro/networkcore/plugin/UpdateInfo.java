package me.syvoro.networkcore.plugin;

/**
 * What the update server tells of a plugin's newest version. Only the version is always given.
 */
public class UpdateInfo {
    private final String version;
    private final String description;
    private final String infoURL;
    private final String downloadURL;

    /**
     * Values are kept as given; the version is not parsed and the URLs are not checked.
     */
    public UpdateInfo(String version, String description, String infoURL, String downloadURL) {
        this.version = version;
        this.description = description;
        this.infoURL = infoURL;
        this.downloadURL = downloadURL;
    }

    public String getVersion() {
        return version;
    }

    public String getDescription() {
        return description;
    }

    public String getInfoURL() {
        return infoURL;
    }

    public String getDownloadURL() {
        return downloadURL;
    }
}
