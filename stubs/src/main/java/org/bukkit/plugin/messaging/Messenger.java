// Stand-in for the Paper server API, which no registry here serves: incoming listeners and
// outgoing registrations per plugin and channel.
package org.bukkit.plugin.messaging;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;

/**
 * Keeps channel registrations without checking channel names, which Bukkit rejects with
 * IllegalArgumentException when malformed or reserved.
 */
public class Messenger {
    private record Registration(Plugin plugin, PluginMessageListener listener) {}

    private final Map<String, List<Registration>> incoming = new ConcurrentHashMap<>();
    private final Map<Plugin, Set<String>> outgoing = new ConcurrentHashMap<>();

    public void registerIncomingPluginChannel(Plugin plugin, String channel, PluginMessageListener listener) {
        incoming.computeIfAbsent(channel, c -> new CopyOnWriteArrayList<>()).add(new Registration(plugin, listener));
    }

    public void unregisterIncomingPluginChannel(Plugin plugin, String channel) {
        List<Registration> list = incoming.get(channel);
        if (list != null) list.removeIf(r -> r.plugin() == plugin);
    }

    public boolean isIncomingChannelRegistered(Plugin plugin, String channel) {
        return incoming.getOrDefault(channel, List.of()).stream().anyMatch(r -> r.plugin() == plugin);
    }

    public void registerOutgoingPluginChannel(Plugin plugin, String channel) {
        outgoing.computeIfAbsent(plugin, p -> ConcurrentHashMap.newKeySet()).add(channel);
    }

    public void unregisterOutgoingPluginChannel(Plugin plugin, String channel) {
        outgoing.getOrDefault(plugin, Set.of()).remove(channel);
    }

    public boolean isOutgoingChannelRegistered(Plugin plugin, String channel) {
        return outgoing.getOrDefault(plugin, Set.of()).contains(channel);
    }

    /** A message from a player's client reaches every listener of its channel. */
    public void dispatchIncomingMessage(Player source, String channel, byte[] message) {
        // A throwing listener stops dispatch here and its exception reaches the caller, whereas
        // Bukkit logs it and goes on.
        for (Registration registration : incoming.getOrDefault(channel, List.of())) {
            registration.listener().onPluginMessageReceived(channel, source, message);
        }
    }
}
