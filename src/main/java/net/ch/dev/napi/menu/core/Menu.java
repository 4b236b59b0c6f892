package net.ch.dev.napi.menu.core;

import org.bukkit.entity.Player;

/**
 * Публичный API меню.
 *
 * <p>
 * Использование:
 * <pre>
 *     new MainMenu().open(player);
 * </pre>
 */
public interface Menu {

    /**
     * Открывает меню игроку.
     */
    void open(Player player);
}
