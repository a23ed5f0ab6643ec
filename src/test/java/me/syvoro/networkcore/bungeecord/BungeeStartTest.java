package me.syvoro.networkcore.bungeecord;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.function.Predicate;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.stream.Stream;

import net.md_5.bungee.api.plugin.Plugin;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import standin.bungee.StandInProxy;

/**
 * Starts the stand-in proxy on a plugins folder holding a jar of the built plugin and checks that
 * NetworkCore is loaded from that jar and enabled. The proxy runs in a JVM of its own whose class
 * path, like a real proxy's, lacks target/classes, since a plugin's class loader asks the class
 * path first and BungeeCord refuses plugin classes found there.
 */
public class BungeeStartTest {

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    @Test
    public void loadsAndEnablesTheJar() throws Exception {
        File plugins = temp.newFolder("plugins");
        jar(new File(plugins, "NetworkCore.jar"), name -> name.equals("bungee.yml") || name.startsWith("me/syvoro/"));
        File proxyJar = temp.newFile("proxy.jar");
        jar(proxyJar, name -> name.startsWith("standin/"));

        String classes = new File("target/classes").getAbsolutePath();
        StringBuilder classPath = new StringBuilder(proxyJar.getPath());
        // Entries are compared by absolute path because class path entries may be relative. Test
        // classes stay, so the child can run this class's main.
        for (String entry : System.getProperty("java.class.path").split(File.pathSeparator)) {
            if (!new File(entry).getAbsolutePath().equals(classes)) {
                classPath.append(File.pathSeparator).append(entry);
            }
        }
        File log = temp.newFile("proxy.log");
        // The child runs main on the plugins folder; its output and errors both go to the log.
        Process process = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp", classPath.toString(),
                getClass().getName(), plugins.getPath()).redirectErrorStream(true).redirectOutput(log).start();
        int exit = process.waitFor();
        // The log is the failure message, so a nonzero exit, such as from an assertion failing in
        // main, shows what the proxy printed.
        assertEquals(new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8), 0, exit);
    }

    /**
     * Runs in the proxy's JVM: starts the proxy on the plugins folder args[0], checks NetworkCore and
     * stops the proxy.
     */
    public static void main(String[] args) throws Exception {
        File plugins = new File(args[0]);
        StandInProxy proxy = new StandInProxy(plugins);
        proxy.start();
        Plugin plugin = proxy.getPluginManager().getPlugin("NetworkCore");
        assertNotNull(plugin);
        // Loaded from the jar written to the plugins folder, not from elsewhere on the class path.
        assertEquals(new File(plugins, "NetworkCore.jar"), plugin.getFile());
        // The plugin's own NetworkCoreAPI, which only its jar holds here.
        Class<?> api = plugin.getClass().getClassLoader().loadClass("me.syvoro.networkcore.NetworkCoreAPI");
        // The API holds the plugin's own logger only once the plugin has set it, which is the
        // check that NetworkCore was enabled.
        assertSame(plugin.getLogger(), api.getMethod("getLogger").invoke(null));
        proxy.stop();
    }

    /**
     * Writes a jar of the files in target/classes whose names are taken.
     */
    private static void jar(File jar, Predicate<String> take) throws IOException {
        Path classes = Paths.get("target", "classes");
        // Both the jar stream and the walk are closed when the try ends.
        try (JarOutputStream out = new JarOutputStream(new FileOutputStream(jar));
                Stream<Path> files = Files.walk(classes)) {
            // Iterating through an Iterable rather than forEach lets the IOException from
            // Files.copy pass out of the loop.
            for (Path file : (Iterable<Path>) files.filter(Files::isRegularFile)::iterator) {
                // Jar entry names use '/' whatever the platform's separator.
                String name = classes.relativize(file).toString().replace(File.separatorChar, '/');
                if (take.test(name)) {
                    out.putNextEntry(new JarEntry(name));
                    Files.copy(file, out);
                }
            }
        }
    }
}
