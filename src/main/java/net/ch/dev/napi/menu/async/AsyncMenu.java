package net.ch.dev.napi.menu.async;

import org.bukkit.entity.Player;

/**
 * Implementations run off the main thread, so anything touching Bukkit state must be handed back
 * to the server thread.
 */
public interface AsyncMenu {

    /**
     * Выполняется асинхронно.
     *
     * <p>
     * В этом методе запрещено:
     * <ul>
     *     <li>Работать с инвентарем</li>
     *     <li>Вызывать setup()</li>
     *     <li>Вызывать open()</li>
     * </ul>
     *
     * <p>
     * Разрешено:
     * <ul>
     *     <li>Сохранять данные в context()</li>
     *     <li>Делать HTTP/SQL запросы</li>
     *     <li>Обрабатывать тяжёлые вычисления</li>
     * </ul>
     */
    void loadAsync(Player player);
}
