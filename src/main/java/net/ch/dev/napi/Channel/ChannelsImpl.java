/*
 * Implements the Channels plugin-messaging facade on top of Bukkit's Messenger. Every entry point
 * passes the channel name through normalize, so the registration sets, the handler map keys and
 * the messenger registrations all use the same lowercased namespaced form. On the incoming side,
 * one messenger listener per channel is registered on first subscription; on each message it looks
 * up that channel's current handler list and runs every matching handler, and typed subscriptions
 * wrap a Codec decode around a raw handler. On the outgoing side, writer-based and typed sends
 * first become a byte array, then go through sendBytes, which picks strict or auto-registering
 * mode, checks the size and calls Player.sendPluginMessage. shutdown unregisters what this
 * instance registered and empties its state.
 */
package net.ch.dev.napi.Channel;

import com.google.common.io.ByteArrayDataOutput;
import com.google.common.io.ByteStreams;

import java.io.DataOutput;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BiConsumer;
import java.util.function.Consumer;
import java.util.function.Predicate;
import java.util.regex.Pattern;

import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.messaging.Messenger;

public final class ChannelsImpl implements Channels {
    /**
     * Normalized names must be namespace:path in lowercase, and the path may also contain '/'. For
     * example " MyPlugin:Main " is trimmed and lowercased to "myplugin:main" and passes, while
     * "main" has no colon and is rejected.
     */
    private static final Pattern CHANNEL_PATTERN = Pattern.compile("^[a-z0-9._-]+:[a-z0-9/._-]+$");

    private final Plugin plugin;
    private final Messenger messenger;

    /**
     * These are the names this instance has registered with the messenger. Set.add returning false
     * is what stops a channel from being registered twice, and shutdown iterates these sets to
     * unregister.
     */
    private final Set<String> incoming = ConcurrentHashMap.newKeySet();
    private final Set<String> outgoing = ConcurrentHashMap.newKeySet();

    /**
     * Per-channel handler lists are copy-on-write, so the dispatch loop iterates a snapshot and a
     * handler may subscribe or unsubscribe during delivery without breaking the loop. A channel
     * key is removed when its last handler unsubscribes.
     */
    private final Map<String, CopyOnWriteArrayList<Handler>> handlers = new ConcurrentHashMap<>();

    /**
     * These settings are volatile, so a change made on one thread is seen by listener and sending
     * threads without locking.
     */
    private volatile boolean debug = false;
    private volatile boolean strictOutgoing = true;
    /**
     * This is the default upper bound on outgoing payload length, checked in validateSend;
     * incoming messages are not checked against it.
     */
    private volatile int maxPayloadBytes = 32766;

    public ChannelsImpl(Plugin plugin) {
        if (plugin == null) throw new IllegalArgumentException("plugin is null");
        this.plugin = plugin;
        // The messenger is captured once, and all registration and unregistration goes through it
        // with this plugin as owner.
        this.messenger = plugin.getServer().getMessenger();
    }

    // =========================
    // Settings
    // =========================

    @Override
    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    @Override
    public void setStrictOutgoing(boolean strictOutgoing) {
        this.strictOutgoing = strictOutgoing;
    }

    @Override
    public void setMaxPayloadBytes(int maxPayloadBytes) {
        // Values below 256 are rejected; there is no upper bound.
        if (maxPayloadBytes < 256) throw new IllegalArgumentException("maxPayloadBytes too small");
        this.maxPayloadBytes = maxPayloadBytes;
    }

    @Override
    public int getMaxPayloadBytes() {
        return maxPayloadBytes;
    }

    @Override
    public boolean isDebug() {
        return debug;
    }

    @Override
    public boolean isStrictOutgoing() {
        return strictOutgoing;
    }

    // =========================
    // Registration
    // =========================

    @Override
    public void registerIncoming(String channel) {
        String ch = normalize(channel);
        // A repeat call for an already registered name returns here, so the messenger gets one
        // listener per channel however many subscriptions exist.
        if (!incoming.add(ch)) return;

        messenger.registerIncomingPluginChannel(plugin, ch, (realChannel, player, message) -> {
            // Handlers are looked up on each message rather than captured at registration, so
            // subscriptions added or removed later take effect without re-registering. With no
            // handlers the message is dropped, but the channel stays registered until shutdown.
            String rc = normalize(realChannel);
            List<Handler> list = handlers.get(rc);
            if (list == null || list.isEmpty()) return;

            if (debug) {
                plugin.getLogger().info("[Channels] IN  ch=" + rc
                        + " player=" + safeName(player)
                        + " bytes=" + (message == null ? -1 : message.length));
            }

            // Each handler is isolated: an exception from its filter or its consumer is logged,
            // and the loop moves on to the next handler.
            for (Handler h : list) {
                try {
                    // A null filter means the handler receives messages from every player.
                    if (h.filter != null && !h.filter.test(player)) continue;
                    h.consumer.accept(player, message);
                } catch (Throwable t) {
                    plugin.getLogger().severe("[Channels] Handler error, channel=" + rc
                            + ", player=" + safeName(player) + ": " + t.getMessage());
                    t.printStackTrace();
                }
            }
        });
    }

    @Override
    public void registerOutgoing(String channel) {
        String ch = normalize(channel);
        if (!outgoing.add(ch)) return;

        messenger.registerOutgoingPluginChannel(plugin, ch);
    }

    @Override
    public boolean isIncomingRegistered(String channel) {
        return incoming.contains(normalize(channel));
    }

    @Override
    public boolean isOutgoingRegistered(String channel) {
        return outgoing.contains(normalize(channel));
    }

    // =========================
    // Subscriptions
    // =========================

    @Override
    public Subscription onBytes(String channel, BiConsumer<Player, byte[]> handler) {
        return onBytes(channel, null, handler);
    }

    @Override
    public Subscription onBytes(String channel, Predicate<Player> filter, BiConsumer<Player, byte[]> handler) {
        if (handler == null) throw new IllegalArgumentException("handler is null");
        String ch = normalize(channel);

        // The incoming listener is registered before the handler is stored, so a message arriving
        // in between finds no list and is dropped.
        registerIncoming(ch);

        // Each call gets its own Handler. Because Handler has no equals, list.remove compares by
        // identity, so the returned subscription removes only this registration even if the same
        // lambda was subscribed twice.
        Handler h = new Handler(filter, handler);
        // Added inside the map's atomic update, so a concurrent unsubscribe cannot drop the list
        // between the lookup and the add.
        handlers.compute(ch, (k, list) -> {
            CopyOnWriteArrayList<Handler> target = list == null ? new CopyOnWriteArrayList<>() : list;
            target.add(h);
            return target;
        });

        return () -> {
            // Removing the last handler returns null, which deletes the channel key. Running the
            // subscription again, or after shutdown, finds nothing to remove and does nothing.
            handlers.computeIfPresent(ch, (k, list) -> {
                list.remove(h);
                return list.isEmpty() ? null : list;
            });
        };
    }

    @Override
    public <T> Subscription on(String channel, Codec<T> codec, BiConsumer<Player, T> handler) {
        return on(channel, codec, null, handler);
    }

    @Override
    public <T> Subscription on(String channel, Codec<T> codec, Predicate<Player> filter, BiConsumer<Player, T> handler) {
        if (codec == null) throw new IllegalArgumentException("codec is null");
        if (handler == null) throw new IllegalArgumentException("handler is null");

        // The typed handler is wrapped in a raw one, so exceptions from decode and from the
        // handler itself are both caught here and logged as decode errors, with the stack trace
        // only in debug mode. The outer loop in registerIncoming never sees them.
        return onBytes(channel, filter, (player, bytes) -> {
            try {
                T msg = codec.decode(bytes);
                handler.accept(player, msg);
            } catch (Throwable t) {
                String ch = normalize(channel);
                plugin.getLogger().severe("[Channels] Decode error, channel=" + ch
                        + ", player=" + safeName(player) + ": " + t.getMessage());
                if (debug) t.printStackTrace();
            }
        });
    }

    // =========================
    // Sending
    // =========================

    @Override
    public void sendBytes(Player player, String channel, byte[] payload) {
        // The mode is read at each call, so toggling strictOutgoing affects the very next send.
        if (strictOutgoing) sendBytesStrict(player, channel, payload);
        else sendBytesAutoRegister(player, channel, payload);
    }

    @Override
    public void sendBytesStrict(Player player, String channel, byte[] payload) {
        // The channel name is validated before the player and payload, so a malformed name throws
        // first.
        String ch = normalize(channel);
        validateSend(player, payload);

        // Strict mode sends only on channels registered through this instance; registrations made
        // elsewhere are not consulted.
        if (!outgoing.contains(ch)) {
            throw new IllegalStateException("Outgoing channel not registered: " + ch
                    + " (call registerOutgoing first, or use sendBytesAutoRegister)");
        }

        doSend(player, ch, payload);
    }

    @Override
    public void sendBytesAutoRegister(Player player, String channel, byte[] payload) {
        String ch = normalize(channel);
        validateSend(player, payload);

        // Set.add is atomic, so when several first sends run at once only the winning caller
        // registers the channel with the messenger.
        if (outgoing.add(ch)) {
            messenger.registerOutgoingPluginChannel(plugin, ch);
        }

        doSend(player, ch, payload);
    }

    @Override
    public void send(Player player, String channel, Consumer<DataOutput> writer) {
        if (writer == null) throw new IllegalArgumentException("writer is null");

        // The writer fills an in-memory buffer, and the size limit is applied afterwards to the
        // whole result.
        ByteArrayDataOutput out = ByteStreams.newDataOutput();
        writer.accept(out);
        sendBytes(player, channel, out.toByteArray());
    }

    @Override
    public <T> void send(Player player, String channel, Codec<T> codec, T message) {
        if (codec == null) throw new IllegalArgumentException("codec is null");

        byte[] bytes;
        try {
            // Any failure in encode, checked or unchecked, becomes an IllegalArgumentException
            // that carries the original as its cause. The message is handed to the codec as given,
            // even when null.
            bytes = codec.encode(message);
        } catch (Throwable t) {
            throw new IllegalArgumentException("Encode error: " + t.getMessage(), t);
        }

        sendBytes(player, channel, bytes);
    }

    private void doSend(Player player, String ch, byte[] payload) {
        if (debug) {
            plugin.getLogger().info("[Channels] OUT ch=" + ch
                    + " player=" + safeName(player)
                    + " bytes=" + payload.length);
        }
        player.sendPluginMessage(plugin, ch, payload);
    }

    private void validateSend(Player player, byte[] payload) {
        if (player == null) throw new IllegalArgumentException("player is null");
        if (payload == null) throw new IllegalArgumentException("payload is null");

        // The volatile limit is read once, so the comparison and the error message use the same
        // value. With the default 32766, a 32766-byte payload passes and a 40000-byte one throws
        // "payload too large: 40000 > 32766".
        int max = this.maxPayloadBytes;
        if (payload.length > max) {
            throw new IllegalArgumentException("payload too large: " + payload.length + " > " + max);
        }
    }

    // =========================
    // Lifecycle
    // =========================

    @Override
    public void shutdown() {
        // Only channels this instance recorded are unregistered. After clearing, the instance can
        // register channels again, and subscriptions returned earlier become no-ops.
        for (String ch : incoming) {
            messenger.unregisterIncomingPluginChannel(plugin, ch);
        }
        for (String ch : outgoing) {
            messenger.unregisterOutgoingPluginChannel(plugin, ch);
        }

        incoming.clear();
        outgoing.clear();
        handlers.clear();
    }

    // =========================
    // Utils
    // =========================

    private static String normalize(String channel) {
        if (channel == null) throw new IllegalArgumentException("channel is null");
        // Trimming and lowercasing with Locale.ROOT happen before the blank and pattern checks, so
        // "  " is reported as blank and mixed-case names map to one key. The error message shows
        // the raw input.
        String ch = channel.trim().toLowerCase(Locale.ROOT);
        if (ch.isEmpty()) throw new IllegalArgumentException("channel is blank");

        // Плагин-канал обязан быть namespaced
        if (!CHANNEL_PATTERN.matcher(ch).matches()) {
            throw new IllegalArgumentException("Invalid channel (expected namespaced like 'myplugin:main'): " + channel);
        }
        return ch;
    }

    private static String safeName(Player p) {
        // Any failure while reading the name falls back to "unknown", so logging never throws out
        // of dispatch or sending.
        try {
            return p == null ? "null" : p.getName();
        } catch (Throwable t) {
            return "unknown";
        }
    }

    /**
     * Pairs an optional player filter with the raw byte consumer; instances are compared by
     * identity when unsubscribing.
     */
    private static final class Handler {
        final Predicate<Player> filter;
        final BiConsumer<Player, byte[]> consumer;

        Handler(Predicate<Player> filter, BiConsumer<Player, byte[]> consumer) {
            this.filter = filter;
            this.consumer = consumer;
        }
    }
}
