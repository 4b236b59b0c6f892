package net.ch.dev.napi.menu.manager;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.ch.dev.napi.menu.core.AbstractMenu;

import org.bukkit.entity.Player;

/**
 * Менеджер стека меню для каждого игрока.
 *
 * <p>
 * Позволяет реализовать навигацию "Назад" между меню.
 */
public final class MenuStackManager {

    /** Карта игрок → стек меню */
    private static final Map<UUID, Deque<AbstractMenu>> STACKS = new HashMap<>();

    /**
     * Добавляет меню в стек игрока (открытие нового меню).
     */
    public static void push(Player player, AbstractMenu menu) {
        // Stacks are keyed by UUID, so they outlive Player objects across a reconnect until
        // cleared.
        STACKS.computeIfAbsent(player.getUniqueId(), u -> new ArrayDeque<>()).push(menu);
    }

    /**
     * Возвращается к предыдущему меню.
     *
     * <p>
     * Удаляет текущее меню из стека и открывает предыдущее.
     */
    public static void pop(Player player) {

        Deque<AbstractMenu> stack =
                STACKS.get(player.getUniqueId());

        if (stack == null || stack.isEmpty()) return;

        // Removes the current menu, then takes the previous one off too: reopening it pushes it
        // again unless it opts out.
        stack.pop(); // текущее
        if (!stack.isEmpty()) {
            // Reopening closes the current inventory for a new one, which keeps the stack.
            stack.pop().open(player);
        }
    }

    /**
     * Проверяет наличие предыдущего меню в стеке.
     */
    public static boolean hasBack(Player player) {
        Deque<AbstractMenu> stack =
                STACKS.get(player.getUniqueId());
        return stack != null && stack.size() > 1;
    }

    /**
     * Полностью очищает стек игрока.
     */
    public static void clear(Player player) {
        STACKS.remove(player.getUniqueId());
    }

    /**
     * Завершение работы менеджера стека.
     *
     * <p>
     * Удаляет все сохранённые стеки всех игроков.
     * Вызывать в {@code onDisable()} плагина или при полной перезагрузке фреймворка.
     */
    public static void shutdown() {
        STACKS.clear();
    }
}
