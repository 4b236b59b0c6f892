// Stand-in for the Paper server API, which no registry here serves.
package org.bukkit.plugin;

import java.util.logging.Logger;

import org.bukkit.Server;

public interface Plugin {
    String getName();
    PluginDescriptionFile getDescription();
    Server getServer();
    Logger getLogger();
    void onEnable();
    void onDisable();
}
