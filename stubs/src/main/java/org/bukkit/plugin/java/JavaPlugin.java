// Stand-in for the Paper server API, which no registry here serves: the base of a plugin's main
// class, handed its description and server by the host when loaded.
package org.bukkit.plugin.java;

import java.security.CodeSource;
import java.util.Objects;
import java.util.logging.Logger;

import org.bukkit.Bukkit;
import org.bukkit.Server;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;

public abstract class JavaPlugin implements Plugin {
    private Server server;
    private PluginDescriptionFile description;
    private Logger logger;

    public final void init(Server server, PluginDescriptionFile description) {
        this.server = server;
        this.description = description;
        this.logger = Logger.getLogger(description.getName());
    }

    @Override public String getName() { return description.getName(); }
    @Override public PluginDescriptionFile getDescription() { return description; }
    @Override public Server getServer() { return server; }
    @Override public Logger getLogger() { return logger; }
    @Override public void onEnable() {}
    @Override public void onDisable() {}

    /** The loaded plugin whose classes come from the same jar or classes folder as the class. */
    public static JavaPlugin getProvidingPlugin(Class<?> clazz) {
        CodeSource source = clazz.getProtectionDomain().getCodeSource();
        for (Plugin plugin : Bukkit.getPluginManager().getPlugins()) {
            // The plugin is matched by code location here, not by class loader as in Paper.
            if (plugin instanceof JavaPlugin javaPlugin && source != null && Objects.equals(source.getLocation(),
                    plugin.getClass().getProtectionDomain().getCodeSource().getLocation())) {
                return javaPlugin;
            }
        }
        throw new IllegalArgumentException(clazz + " is not provided by a loaded plugin");
    }
}
