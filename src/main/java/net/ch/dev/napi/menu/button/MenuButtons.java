/*
 * Builds ready-made previous and next page buttons: each shows an arrow with a fixed label built
 * through MenuItemBuilder and runs the given action on click.
 */
package net.ch.dev.napi.menu.button;

import java.util.function.BiConsumer;
import java.util.function.Consumer;

import net.ch.dev.napi.menu.builder.MenuItemBuilder;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.ClickType;

/**
 * Предустановленные кнопки вперёд и назад
 */
public class MenuButtons {

    public static MenuButton prev(Consumer<Player> action) {
        // Adapts a player-only action by dropping the click type, then reuses the two-argument
        // form so both overloads build the same item.
        return prev((p, c) -> action.accept(p));
    }

    public static MenuButton prev(BiConsumer<Player, ClickType> action) {
        return new MenuButton(
                MenuItemBuilder.create(Material.ARROW)
                        .name("&e◀ Назад")
                        .build(),
                action
        );
    }

    public static MenuButton next(Consumer<Player> action) {
        // Same adaptation as for prev, applied to the forward button.
        return next((p, c) -> action.accept(p));
    }

    public static MenuButton next(BiConsumer<Player, ClickType> action) {
        return new MenuButton(
                MenuItemBuilder.create(Material.ARROW)
                        .name("&eВперёд ▶")
                        .build(),
                action
        );
    }
}
