// Stand-in for the plugin update server, which does not exist on this machine: answers RieksenPluginUpdater from files in a folder. Not packed into the plugin jar.
package standin.update;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Properties;

import org.json.simple.JSONObject;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * Answers GET any-path?name=plugin with the JSON object of &lt;folder&gt;/&lt;plugin&gt;.properties
 * (keys version, and optionally description, info_url, download_url); 404 for unknown names.
 */
public class UpdateServer {
    private static final String[] KEYS = {"version", "description", "info_url", "download_url"};

    private final HttpServer server;
    private final File folder;

    public UpdateServer(int port, File folder) throws IOException {
        this.folder = folder;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    @SuppressWarnings("unchecked")
    private void handle(HttpExchange exchange) throws IOException {
        String name = null;
        String query = exchange.getRequestURI().getRawQuery();
        if (query != null) {
            for (String pair : query.split("&")) {
                if (pair.startsWith("name=")) name = URLDecoder.decode(pair.substring(5), "UTF-8");
            }
        }
        File file = name == null || name.isEmpty() || name.contains("/") || name.contains("\\") || name.contains("..")
                ? null : new File(folder, name + ".properties");
        if (file == null || !file.isFile()) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        Properties properties = new Properties();
        try (Reader reader = new InputStreamReader(Files.newInputStream(file.toPath()), StandardCharsets.UTF_8)) {
            properties.load(reader);
        }
        JSONObject json = new JSONObject();
        for (String key : KEYS) {
            if (properties.getProperty(key) != null) json.put(key, properties.getProperty(key));
        }
        byte[] body = json.toJSONString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8765;
        File folder = new File(args.length > 1 ? args[1] : "updates");
        UpdateServer server = new UpdateServer(port, folder);
        System.out.println("Update server for " + folder.getAbsolutePath() + "; start the plugin's server with"
                + " -Dnetworkcore.updater.url=http://127.0.0.1:" + server.getPort() + "/plugin.php?name=");
    }
}
