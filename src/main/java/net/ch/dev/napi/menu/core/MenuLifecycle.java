package net.ch.dev.napi.menu.core;

import org.bukkit.entity.Player;

/**
 * События жизненного цикла меню
 *
 * Как работает:
 * <ol>
 *     <li>open()</li>
 *     <li>onOpen()</li>
 *     <li>setup()</li>
 *     <li>close()</li>
 *     <li>destroy()</li>
 * </ol>
 */
public interface MenuLifecycle {

    /**
     * Открыть меню в первый раз.
     * То есть действие происходит один раз и никогда больше не повторится)
     */
    default void onFirstOpen(Player player) {}

    /**
     * Каждое открытие меню.
     */
    default void onOpen(Player player) {}

    /**
     * Каждое перерисовывание меню.
     */
    default void onRefresh(Player player) {}

    /**
     * Меню закрыли.
     */
    default void onClose(Player player) {}

    /**
     * Меню умерло.
     */
    default void onDestroy(Player player) {}
}
