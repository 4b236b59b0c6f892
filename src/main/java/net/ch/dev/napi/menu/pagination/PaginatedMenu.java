package net.ch.dev.napi.menu.pagination;

import java.util.Collections;
import java.util.List;

import net.ch.dev.napi.menu.async.AsyncMenu;
import net.ch.dev.napi.menu.async.RefreshableMenu;
import net.ch.dev.napi.menu.button.MenuButtons;
import net.ch.dev.napi.menu.core.AbstractMenu;
import net.ch.dev.napi.menu.manager.MenuManager;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

/**
 * Меню, отображающее список элементов постранично.
 * <p>
 *
 * <ul>
 *     <li>пагинация</li>
 *     <li>строгий слотинг.</li>
 *     <li>навигация</li>
 *     <li>{@link AsyncMenu}</li>
 *     <li>{@link RefreshableMenu}</li>
 * </ul>
 *
 * <p>
 * Контекст содержит:
 * <ul>
 *     <li>{@code page} — текущая страница</li>
 *     <li>{@code items} — список элементов</li>
 * </ul>
 */
public abstract class PaginatedMenu<T> extends AbstractMenu
        implements AsyncMenu, RefreshableMenu {

    /** Текущая страница */
    protected static final String PAGE_KEY = "page";

    /** Список элементов */
    protected static final String ITEMS_KEY = "items";

    // ===== СТРОГИЙ СЛОТИНГ =====

    /**
     * Сколько элементов отображать на одной странице.
     */
    protected abstract int itemsPerPage();

    /**
     * Слоты, в которые отрисовываются элементы.
     *
     * <p>
     * Количество слотов должно быть не меньше {@link #itemsPerPage()}.
     */
    protected abstract List<Integer> contentSlots();

    // ===== ДАННЫЕ =====

    /**
     * Загрузка данных.
     *
     * <p>
     * Вызывается асинхронно.
     *
     * <p>
     * • В main thread не идет!
     * <p>• БД, WEB, FS, IO, THREADS, EVENTS...
     */
    protected abstract List<T> loadItems(Player player);

    /**
     * Отрисовка одного элемента.
     *
     * @param slot слот, выбранный строгим слотингом
     */
    protected abstract void drawItem(Player player, T item, int slot);

    // ===== ASYNC =====

    @Override
    public void loadAsync(Player player) {
        // Runs off the main thread; only the context is written here.
        List<T> items = loadItems(player);
        context().set(ITEMS_KEY, items != null ? items : Collections.emptyList());
        // Rendering is handed back to the main thread, where inventories may be touched.
        Bukkit.getScheduler().runTask(MenuManager.plugin(), this::refresh);
    }

    // ===== SETUP =====

    /**
     * Устанавливает элементы меню на текущую страницу.
     *
     * <p>
     * Алгоритм:
     * <ol>
     *     <li>Получаем текущую страницу из контекста</li>
     *     <li>Получаем список всех элементов</li>
     *     <li>Вычисляем диапазон элементов</li>
     *     <li>Рисуем по {@link #contentSlots()}</li>
     *     <li>Ставим навигацию</li>
     * </ol>
     */
    @Override
    @SuppressWarnings("unchecked")
    public void setup(Player player) {
        // Page defaults to 0 and items to an empty list until loadAsync has stored them.
        int page = context().has(PAGE_KEY) ? (Integer) context().get(PAGE_KEY) : 0;
        List<T> items = context().has(ITEMS_KEY)
                ? (List<T>) context().get(ITEMS_KEY)
                : Collections.emptyList();

        // страница может оказаться за концом списка, если элементов стало меньше
        int from = Math.min(page * itemsPerPage(), items.size());
        // Example: 25 items, 10 per page, page 2 gives from 20, to 25; page 5 gives 25 to 25, an
        // empty page.
        int to = Math.min(from + itemsPerPage(), items.size());

        List<T> pageItems = items.subList(from, to);
        List<Integer> slots = contentSlots();

        // Uses at most itemsPerPage slots, so contentSlots must hold at least that many.
        for (int i = 0; i < pageItems.size(); i++)
            drawItem(player, pageItems.get(i), slots.get(i));

        drawNavigation(player, page, items.size());
    }

    // ===== NAVIGATION =====

    /**
     * Ставит кнопки пагинации и "Назад".
     *
     * <p>
     * ВАЖНО:
     * <ul>
     *     <li>BACK управляется framework</li>
     *     <li>Страницы управляются пользователем</li>
     * </ul>
     */
    protected void drawNavigation(Player player, int page, int totalItems) {

        // Example: 25 items at 10 per page gives ceil(2.5) - 1 = 2; zero items gives -1, so no
        // next button.
        int maxPage =
                (int) Math.ceil(totalItems / (double) itemsPerPage()) - 1;

        if (page > 0) {
            setButton(prevSlot(),
                    MenuButtons.prev(p -> {
                        // The lambda captures the page shown at draw time, so repeated clicks
                        // before a redraw set the same page.
                        context().set(PAGE_KEY, page - 1);
                        refresh();
                    }));
        }

        if (page < maxPage) {
            setButton(nextSlot(),
                    MenuButtons.next(p -> {
                        context().set(PAGE_KEY, page + 1);
                        refresh();
                    }));
        }

        addBackButton(backSlot());
    }

    // ===== NAV SLOTS =====

    protected abstract int prevSlot();
    protected abstract int nextSlot();
    protected abstract int backSlot();

    // ===== REFRESH =====

    @Override
    public long getRefreshTime() {
        // 20 ticks, about one second at the normal tick rate.
        return 20L;
    }
}
