package net.ch.dev.napi.Channel;

/**
 * <p>Подписка на канал, которую возвращают onBytes и on</p>
 */
@FunctionalInterface
public interface Subscription {
    /**
     * Removes only this subscription's handler; the channel stays registered until shutdown.
     */
    void unsubscribe();
}
