package net.ch.dev.napi.menu.async;

/**
 * Меню с интервалом автоматического обновления.
 *
 * Подходит для:
 * <ul>
 *     <li>Мониторинга онлайна</li>
 *     <li>Динамических графиков</li>
 *     <li>Списка игроков онлайн</li>
 * </ul>
 *
 * Не должно использоваться для простых статических меню.
 */
public interface RefreshableMenu {

    /**
     * Interval in server ticks between automatic refreshes, started by AbstractMenu.open.
     */
    long getRefreshTime();

}
