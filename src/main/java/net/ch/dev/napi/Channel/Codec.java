package net.ch.dev.napi.Channel;

/**
 * <p>Кодек для типизированных сообщений канала</p>
 *
 * @param <T> тип сообщения
 */
public interface Codec<T> {
    /**
     * Exceptions thrown here reach the caller of send wrapped in IllegalArgumentException.
     */
    byte[] encode(T value) throws Exception;
    /**
     * Exceptions thrown here are logged by the subscription wrapper and the typed handler is not
     * called.
     */
    T decode(byte[] bytes) throws Exception;
}
