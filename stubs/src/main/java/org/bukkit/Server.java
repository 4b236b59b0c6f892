// Stand-in for the Paper server API, which no registry here serves: the server keeps players, worlds, plugins, the scheduler,
// the messenger and the console, and advances only when ticked.
package org.bukkit;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.messaging.Messenger;
import org.bukkit.scheduler.BukkitScheduler;

public class Server {
    private final Map<UUID, Player> players = new LinkedHashMap<>();
    private final Map<String, World> worlds = new LinkedHashMap<>();
    private final PluginManager pluginManager = new PluginManager();
    private final BukkitScheduler scheduler = new BukkitScheduler();
    private final Messenger messenger = new Messenger();
    private final ConsoleCommandSender console = new ConsoleCommandSender();

    public Server() {
        worlds.put("world", new World("world", -64, 320));
    }

    public PluginManager getPluginManager() { return pluginManager; }
    public BukkitScheduler getScheduler() { return scheduler; }
    public Messenger getMessenger() { return messenger; }
    public ConsoleCommandSender getConsoleSender() { return console; }
    public World getWorld(String name) { return worlds.get(name); }

    public synchronized Collection<? extends Player> getOnlinePlayers() {
        // A snapshot: later joins and quits don't show in it, unlike Bukkit's live view.
        return List.copyOf(players.values());
    }

    /** A player joins by name; PlayerJoinEvent fires once the player is online. */
    public Player join(String name) {
        Player player = new Player(this, name, new Location(getWorld("world"), 0, 64, 0));
        synchronized (this) { players.put(player.getUniqueId(), player); }
        pluginManager.callEvent(new PlayerJoinEvent(player));
        return player;
    }

    public synchronized void quit(Player player) {
        players.remove(player.getUniqueId());
    }

    /** Runs the sync and region tasks due on the next tick. */
    public void tick() {
        scheduler.tick();
    }
}
