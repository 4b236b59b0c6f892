package net.ch.dev.napi;

import net.ch.dev.napi.menu.manager.MenuManager;
import net.ch.dev.napi.menu.manager.MenuStackManager;

import org.bukkit.Bukkit;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * ApiLifecycle manages the setup and teardown of the API services.
 * It ensures that MenuManager and MenuStackManager are properly initialized
 * and shut down with the plugin lifecycle.
 */
public final class ApiLifecycle {

    private static boolean initialized = false;

    public static void enable(JavaPlugin plugin) {
        if (initialized) {
            // A second enable first tears down the previous state, including all scheduler tasks
            // for this plugin.
            disable(plugin); // fallback safety in case of double enable
        }

        MenuManager.init(plugin);
        initialized = true;
    }

    public static void disable(JavaPlugin plugin) {
        // Menus are shut down before tasks are cancelled.
        MenuManager.shutdown();
        MenuStackManager.shutdown();
        Bukkit.getScheduler().cancelTasks(plugin);
        initialized = false;
    }
}
