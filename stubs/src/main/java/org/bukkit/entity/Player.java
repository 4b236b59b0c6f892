// Stand-in for the Paper server API, which no registry here serves: an online player. What reaches
// its client (chat, action bar, titles, plugin messages) is kept to be read.
package org.bukkit.entity;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import net.kyori.adventure.text.Component;
import net.md_5.bungee.api.ChatMessageType;
import net.md_5.bungee.api.chat.BaseComponent;

import org.bukkit.Location;
import org.bukkit.Server;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.plugin.Plugin;

public class Player implements HumanEntity {
    public record Title(String title, String subtitle, int fadeIn, int stay, int fadeOut) {}
    public record PluginMessage(String channel, byte[] data) {}

    public final List<String> chat = new CopyOnWriteArrayList<>();
    public final List<Component> components = new CopyOnWriteArrayList<>();
    public final List<String> actionBars = new CopyOnWriteArrayList<>();
    public final List<Title> titles = new CopyOnWriteArrayList<>();
    public final List<PluginMessage> pluginMessages = new CopyOnWriteArrayList<>();

    private final Server server;
    /**
     * Each Player object gets a new random id, so the same name joining twice gets two ids, while
     * a server takes the id from the account.
     */
    private final UUID id = UUID.randomUUID();
    private final String name;
    private final Location location;
    private final Inventory inventory = new Inventory(36, "Inventory");
    private final Spigot spigot = new Spigot();
    private Inventory openInventory;

    public Player(Server server, String name, Location location) {
        this.server = server;
        this.name = name;
        this.location = location;
    }

    public UUID getUniqueId() { return id; }
    @Override public String getName() { return name; }
    public Location getLocation() { return location; }
    public Inventory getInventory() { return inventory; }
    /**
     * Null when nothing is open, while Bukkit then returns a view of the player's own inventory.
     */
    public Inventory getOpenInventory() { return openInventory; }

    @Override
    public void sendMessage(String message) { chat.add(message); }
    public void sendMessage(Component message) { components.add(message); }

    public void sendTitle(String title, String subtitle, int fadeIn, int stay, int fadeOut) {
        titles.add(new Title(title, subtitle, fadeIn, stay, fadeOut));
    }

    public Spigot spigot() { return spigot; }

    /** Refuses a channel the plugin has not registered as outgoing, as a server does. */
    public void sendPluginMessage(Plugin source, String channel, byte[] message) {
        if (!server.getMessenger().isOutgoingChannelRegistered(source, channel)) {
            throw new IllegalArgumentException("Attempted to send a plugin message through an unregistered channel: " + channel);
        }
        pluginMessages.add(new PluginMessage(channel, message));
    }

    /** An inventory already open is closed first with reason OPEN_NEW, as Paper does. */
    public void openInventory(Inventory inventory) {
        if (openInventory != null) close(InventoryCloseEvent.Reason.OPEN_NEW);
        // No InventoryOpenEvent fires here, so nothing can cancel the opening as listeners can in
        // Bukkit.
        openInventory = inventory;
    }

    public void closeInventory() {
        if (openInventory != null) close(InventoryCloseEvent.Reason.PLAYER);
        openInventory = null;
    }

    private void close(InventoryCloseEvent.Reason reason) {
        server.getPluginManager().callEvent(new InventoryCloseEvent(this, openInventory, reason));
    }

    public class Spigot {
        public void sendMessage(ChatMessageType position, BaseComponent... components) {
            String text = BaseComponent.toPlainText(components);
            if (position == ChatMessageType.ACTION_BAR) actionBars.add(text); else chat.add(text);
        }
    }
}
