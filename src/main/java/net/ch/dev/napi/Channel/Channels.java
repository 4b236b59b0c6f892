package net.ch.dev.napi.Channel;

import java.io.DataOutput;
import java.util.function.BiConsumer;
import java.util.function.Consumer;
import java.util.function.Predicate;

import org.bukkit.entity.Player;

/**
 * Channels
 *
 * <p>Прочное API для работы с Bukkit/Spigot Plugin Messaging Channels (BungeeCord / Velocity и т.п.)
 * <p>Поддерживает:
 * <ul>
 *   <li>регистрацию входящих/исходящих каналов</li>
 *   <li>подписку на сырые байты + типизированные кодеки</li>
 *   <li>фильтрацию получателей</li>
 *   <li>потокобезопасность</li>
 * </ul>
 */
public interface Channels extends AutoCloseable {
    // =========================
    // Регистрация каналов
    // =========================

    /**
     * <p>Регистрирует входящий канал</p>
     */
    void registerIncoming(String channel);

    /**
     * <p>Регистрирует исходящий канал</p>
     */
    void registerOutgoing(String channel);

    /**
     * Channel names are normalized before lookup, so "MyPlugin:Main" and "myplugin:main" report
     * the same state; an invalid or null name throws instead of returning false.
     */
    boolean isIncomingRegistered(String channel);
    boolean isOutgoingRegistered(String channel);

    // =========================
    // Подписка (сырой byte[])
    // =========================

    Subscription onBytes(String channel, BiConsumer<Player, byte[]> handler);

    /**
     * A null filter means every player; a filter that returns false skips only this handler, not
     * the others on the channel.
     */
    Subscription onBytes(String channel, Predicate<Player> filter, BiConsumer<Player, byte[]> handler);

    // =========================
    // Подписка (типизированно)
    // =========================

    <T> Subscription on(String channel, Codec<T> codec, BiConsumer<Player, T> handler);

    <T> Subscription on(String channel, Codec<T> codec, Predicate<Player> filter, BiConsumer<Player, T> handler);

    // =========================
    // Отправка
    // =========================

    void sendBytes(Player player, String channel, byte[] payload);

    /**
     * Throws if the channel was not registered as outgoing beforehand; size and null checks run
     * before that test.
     */
    void sendBytesStrict(Player player, String channel, byte[] payload);

    /**
     * Registers the outgoing channel on first use, so the caller does not have to call
     * registerOutgoing.
     */
    void sendBytesAutoRegister(Player player, String channel, byte[] payload);

    /**
     * <p>Отправка через DataOutput writer</p>
     */
    void send(Player player, String channel, Consumer<DataOutput> writer);

    /**
     * <p>Типизированная отправка</p>
     */
    <T> void send(Player player, String channel, Codec<T> codec, T message);

    // =========================
    // Настройки и lifecycle
    // =========================

    void setDebug(boolean debug);

    /**
     * When true, sendBytes and the send overloads behave like sendBytesStrict; when false, like
     * sendBytesAutoRegister.
     */
    void setStrictOutgoing(boolean strictOutgoing);

    /**
     * Values below 256 are rejected; the limit is checked on each send against payload length in
     * bytes.
     */
    void setMaxPayloadBytes(int maxPayloadBytes);

    int getMaxPayloadBytes();

    boolean isDebug();

    boolean isStrictOutgoing();

    /**
     * <p>Снимает все регистрации каналов и очищает handlers</p>
     */
    void shutdown();

    /**
     * Lets the instance be used in try-with-resources, where closing it is the same as calling
     * shutdown.
     */
    @Override
    default void close() {
        shutdown();
    }
}
