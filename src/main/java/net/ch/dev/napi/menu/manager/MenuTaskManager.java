package net.ch.dev.napi.menu.manager;

import java.util.HashMap;
import java.util.Map;

import net.ch.dev.napi.menu.core.AbstractMenu;

import org.bukkit.Bukkit;
import org.bukkit.scheduler.BukkitTask;

/**
 * Менеджер задач для меню.
 *
 * <ul>
 *     <li>Периодическое обновление (refresh)</li>
 *     <li>Связан с {@link AbstractMenu}</li>
 * </ul>
 */
public class MenuTaskManager {

    private static final Map<AbstractMenu, BukkitTask> TASKS = new HashMap<>();

    /**
     * Запускает периодическое обновление меню.
     *
     * @param menu  объект меню
     * @param ticks интервал в тиках
     */
    public static void startRefresh(AbstractMenu menu, long ticks) {
        // The first run waits one full interval; runs happen on the main thread.
        BukkitTask task = Bukkit.getScheduler().runTaskTimer(
                MenuManager.plugin(),
                menu::refresh,
                ticks,
                ticks
        );
        // Starting twice for one menu orphans the first task, which keeps running.
        TASKS.put(menu, task);
    }

    /**
     * Останавливает задачу обновления меню.
     *
     * @param menu объект меню
     */
    public static void stop(AbstractMenu menu) {
        BukkitTask task = TASKS.remove(menu);
        if (task != null) task.cancel();
    }
}
