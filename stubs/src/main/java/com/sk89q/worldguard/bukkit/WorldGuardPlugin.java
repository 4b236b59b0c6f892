// Stand-in for WorldGuard, which no registry here serves: the plugin the host loads from stubs' plugin.yml.
package com.sk89q.worldguard.bukkit;

import org.bukkit.plugin.java.JavaPlugin;

public class WorldGuardPlugin extends JavaPlugin {
}
