/*
 * Pairs the item shown in a menu slot with the action run when that slot is clicked; click passes
 * the player and click type to one stored two-argument action.
 */
package net.ch.dev.napi.menu.button;

import java.util.function.BiConsumer;
import java.util.function.Consumer;

import org.bukkit.entity.Player;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.inventory.ItemStack;

/**
 * Содержит предмет и действие при клике на него
 */
public class MenuButton {
    private final ItemStack item;
    private final BiConsumer<Player, ClickType> action;

    public MenuButton(ItemStack item, Consumer<Player> action) {
        // Wraps a player-only action so that it ignores the click type.
        this(item, (p, c) -> action.accept(p));
    }

    public MenuButton(ItemStack item, BiConsumer<Player, ClickType> action) {
        this.item = item;
        this.action = action;
    }

    public ItemStack getItem() {
        return item;
    }

    public void click(Player player, ClickType click) {
        action.accept(player, click);
    }
}
