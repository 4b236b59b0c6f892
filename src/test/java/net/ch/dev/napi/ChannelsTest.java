/*
 * Tests the Channels plugin-messaging helper from Main.getChannels(). Incoming messages dispatched
 * through the server Messenger reach byte and codec-typed handlers in registration order. Filters,
 * and handler and decode errors logged to Main's logger while other handlers still run, are
 * covered, along with removable subscriptions. Outgoing sends need registration unless strict mode
 * is off, payloads have a size cap, names are lower-cased and checked, and shutdown or close
 * unregisters channels. setUp attaches a handler that records each log line as level plus message,
 * and tearDown restores the settings the tests change.
 */
package net.ch.dev.napi;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.common.io.ByteArrayDataOutput;
import com.google.common.io.ByteStreams;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Handler;
import java.util.logging.LogRecord;

import net.ch.dev.napi.Channel.Channels;
import net.ch.dev.napi.Channel.Codec;
import net.ch.dev.napi.Channel.Subscription;

import org.bukkit.entity.Player;
import org.bukkit.plugin.messaging.Messenger;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Job 8: plugin-messaging channels through Main.getChannels(). */
class ChannelsTest {

    /**
     * writeUTF writes a two-byte length and then the text, so "hello" encodes to 7 bytes.
     */
    static final Codec<String> UTF = new Codec<>() {
        public byte[] encode(String s) {
            ByteArrayDataOutput out = ByteStreams.newDataOutput();
            out.writeUTF(s);
            return out.toByteArray();
        }
        // readUTF fails when the length prefix asks for more bytes than the array holds.
        public String decode(byte[] b) { return ByteStreams.newDataInput(b).readUTF(); }
    };

    final List<String> log = new CopyOnWriteArrayList<>();
    /**
     * Produces entries such as "SEVERE [Channels] Handler error, ..." that the tests match
     * exactly.
     */
    final Handler logHandler = new Handler() {
        @Override public void publish(LogRecord r) { log.add(r.getLevel() + " " + r.getMessage()); }
        @Override public void flush() {}
        @Override public void close() {}
    };
    Main main;
    Channels channels;
    Messenger messenger;
    Player player;

    @BeforeEach
    void setUp() {
        main = Host.plugin();
        channels = main.getChannels();
        messenger = Host.server().getMessenger();
        Host.quitAll();
        player = Host.join("Chan");
        main.getLogger().addHandler(logHandler);
    }

    @AfterEach
    void tearDown() {
        main.getLogger().removeHandler(logHandler);
        // Puts back strict outgoing, no debug and a 32766-byte cap, so later tests are unaffected
        // by the changes made here.
        channels.setStrictOutgoing(true);
        channels.setDebug(false);
        channels.setMaxPayloadBytes(32766);
    }

    @Test
    void playerMessageReachesHandlersAndReplyReachesPlayer() throws Exception {
        List<String> got = new CopyOnWriteArrayList<>();
        channels.onBytes("myplugin:main", (p, b) -> got.add(p.getName() + " " + b.length));
        // Registered after the byte handler, so it runs second on the same message.
        channels.on("myplugin:main", UTF, (p, s) -> got.add(s));
        messenger.dispatchIncomingMessage(player, "myplugin:main", UTF.encode("hello"));
        assertEquals(List.of("Chan 7", "hello"), got);

        // Outgoing sends are strict by default, so the channel is registered before sending.
        channels.registerOutgoing("myplugin:main");
        channels.sendBytes(player, "myplugin:main", new byte[] {1, 2});
        // The player records every plugin message it receives as a channel and data pair.
        assertEquals("myplugin:main", player.pluginMessages.get(0).channel());
        assertArrayEquals(new byte[] {1, 2}, player.pluginMessages.get(0).data());
    }

    @Test
    void filterThrowingHandlerBadPayloadAndUnsubscribe() throws Exception {
        Player other = Host.join("Other");
        List<String> got = new CopyOnWriteArrayList<>();
        // This handler runs only for the first player and is skipped for messages from the other
        // one.
        channels.onBytes("myplugin:rules", p -> p == player, (p, b) -> got.add("filtered " + p.getName()));
        // Its exception is logged with channel, player and message, and the handlers after it
        // still run.
        channels.onBytes("myplugin:rules", (p, b) -> { throw new IllegalStateException("oops"); });
        Subscription all = channels.onBytes("myplugin:rules", (p, b) -> got.add("all " + p.getName()));
        channels.on("myplugin:rules", UTF, (p, s) -> got.add("typed " + s));

        messenger.dispatchIncomingMessage(other, "myplugin:rules", UTF.encode("x"));
        assertEquals(List.of("all Other", "typed x"), got);
        assertTrue(log.contains("SEVERE [Channels] Handler error, channel=myplugin:rules, player=Other: oops"));

        got.clear();
        log.clear();
        // {0, 9} claims nine bytes of text but carries none, so the byte handlers run while the
        // typed handler gets a logged decode error instead.
        messenger.dispatchIncomingMessage(player, "myplugin:rules", new byte[] {0, 9});
        assertEquals(List.of("filtered Chan", "all Chan"), got);
        assertTrue(log.stream().anyMatch(l -> l.startsWith("SEVERE [Channels] Decode error, channel=myplugin:rules, player=Chan")));

        got.clear();
        // Only this subscription's handler is removed; the filtered, throwing and typed ones stay.
        all.unsubscribe();
        messenger.dispatchIncomingMessage(player, "myplugin:rules", UTF.encode("y"));
        assertEquals(List.of("filtered Chan", "typed y"), got);
    }

    @Test
    void strictAutoRegisterWriterCodecAndDebug() throws Exception {
        // In strict mode an unregistered outgoing channel throws, and nothing reaches the player.
        assertThrows(IllegalStateException.class, () -> channels.sendBytes(player, "myplugin:out", new byte[] {1}));
        assertTrue(player.pluginMessages.isEmpty());

        channels.setStrictOutgoing(false);
        channels.setDebug(true);
        // With strict off, the first send registers the channel with both the Messenger and
        // Channels, and debug logs it at INFO with the byte count.
        channels.sendBytes(player, "myplugin:out", new byte[] {1});
        assertTrue(messenger.isOutgoingChannelRegistered(main, "myplugin:out"));
        assertTrue(channels.isOutgoingRegistered("myplugin:out"));
        assertTrue(log.contains("INFO [Channels] OUT ch=myplugin:out player=Chan bytes=1"));

        channels.send(player, "myplugin:out", out -> {
            try {
                // The writer's writeUTF declares IOException, so it is rethrown unchecked inside
                // the lambda.
                out.writeUTF("written");
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        });
        channels.send(player, "myplugin:out", UTF, "coded");
        // Three messages in order: the raw bytes, the writer result and the codec result.
        assertEquals(3, player.pluginMessages.size());
        assertEquals("written", UTF.decode(player.pluginMessages.get(1).data()));
        assertEquals("coded", UTF.decode(player.pluginMessages.get(2).data()));

        IllegalArgumentException e = assertThrows(IllegalArgumentException.class,
                () -> channels.send(player, "myplugin:out", UTF, null));
        assertInstanceOf(NullPointerException.class, e.getCause());
    }

    @Test
    void payloadLimitNamesAndShutdown() {
        channels.registerOutgoing("myplugin:big");
        // 255 is refused and 256 accepted as the cap.
        assertThrows(IllegalArgumentException.class, () -> channels.setMaxPayloadBytes(255));
        channels.setMaxPayloadBytes(256);
        assertEquals(256, channels.getMaxPayloadBytes());
        channels.sendBytes(player, "myplugin:big", new byte[256]);
        // A payload of exactly the cap is sent; one byte more throws and is not sent, so only one
        // message arrives.
        assertThrows(IllegalArgumentException.class, () -> channels.sendBytes(player, "myplugin:big", new byte[257]));
        assertEquals(1, player.pluginMessages.size());

        List<String> got = new CopyOnWriteArrayList<>();
        // A mixed-case name is stored lower-cased, and an empty payload still reaches the handler.
        channels.onBytes("MyPlugin:Names", (p, b) -> got.add("got"));
        assertTrue(channels.isIncomingRegistered("myplugin:names"));
        messenger.dispatchIncomingMessage(player, "myplugin:names", new byte[0]);
        assertEquals(List.of("got"), got);
        // A name without a namespace and colon is refused.
        assertThrows(IllegalArgumentException.class, () -> channels.registerIncoming("main"));

        // Unregisters every channel from the Messenger and from Channels' own records, incoming
        // and outgoing.
        channels.shutdown();
        assertFalse(messenger.isIncomingChannelRegistered(main, "myplugin:names"));
        assertFalse(messenger.isOutgoingChannelRegistered(main, "myplugin:big"));
        assertFalse(channels.isIncomingRegistered("myplugin:names"));

        // Channels still accepts new registrations after shutdown, and close unregisters those
        // too.
        channels.registerIncoming("myplugin:closed");
        channels.registerOutgoing("myplugin:closed");
        channels.close();
        assertFalse(messenger.isIncomingChannelRegistered(main, "myplugin:closed"));
        assertFalse(messenger.isOutgoingChannelRegistered(main, "myplugin:closed"));
    }
}
