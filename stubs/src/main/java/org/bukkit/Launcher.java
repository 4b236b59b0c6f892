// Stand-in for the Paper server API, which no registry here serves: the host's part and the start. Like a server it reads every
// plugin.yml on the classpath, enables each plugin, ticks 20 times a second until standard input
// ends or reads "stop", then disables the plugins in reverse order.
package org.bukkit;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.java.JavaPlugin;

public final class Launcher {

    private Launcher() {}

    public static Server start() throws Exception {
        Server server = new Server();
        Bukkit.setServer(server);
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        for (URL url : Collections.list(loader.getResources("plugin.yml"))) {
            PluginDescriptionFile description;
            try (InputStream in = url.openStream()) {
                description = new PluginDescriptionFile(in);
            }
            JavaPlugin plugin = (JavaPlugin) Class.forName(description.getMain(), true, loader)
                    .getDeclaredConstructor().newInstance();
            plugin.init(server, description);
            server.getPluginManager().enablePlugin(plugin);
        }
        return server;
    }

    public static void stop(Server server) {
        List<Plugin> plugins = new ArrayList<>(List.of(server.getPluginManager().getPlugins()));
        Collections.reverse(plugins);
        plugins.forEach(server.getPluginManager()::disablePlugin);
    }

    public static void main(String[] args) throws Exception {
        Server server = start();
        Thread console = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in))) {
                String line;
                while ((line = in.readLine()) != null && !line.trim().equals("stop")) {
                    // only "stop" is understood
                }
            } catch (Exception ignored) {
                // input gone: stop as at its end
            }
        });
        console.setDaemon(true);
        console.start();
        while (console.isAlive()) {
            server.tick();
            Thread.sleep(50);
        }
        stop(server);
    }
}
