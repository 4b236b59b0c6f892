package net.ch.dev.napi.menu.manager;

import java.util.HashMap;
import java.util.Map;

import net.ch.dev.napi.Hex;
import net.ch.dev.napi.menu.core.AbstractMenu;
import net.ch.dev.napi.menu.core.MenuContext;

import org.bukkit.Bukkit;
import org.bukkit.inventory.Inventory;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Главный менеджер фреймворка меню.
 *
 * <p>
 * Отвечает за:
 * <ul>
 *     <li>Инициализацию фреймворка</li>
 *     <li>Создание и удаление контекстов меню</li>
 *     <li>Регистрацию открытых инвентарей</li>
 *     <li>Обновление инвентарей (refresh)</li>
 *     <li>Завершение работы фреймворка (shutdown)</li>
 * </ul>
 */
public final class MenuManager {

    private static JavaPlugin plugin;

    /** Сопоставление открытых инвентарей с объектами меню */
    private static final Map<Inventory, AbstractMenu> MENUS = new HashMap<>();

    /** Сопоставление меню с их временными контекстами */
    private static final Map<AbstractMenu, MenuContext> CONTEXTS = new HashMap<>();

    private MenuManager() {}

    // ================= LIFECYCLE =================

    /**
     * Инициализирует менеджер меню.
     *
     * Должен быть вызван в {@code onEnable} Плагина
     */
    public static void init(JavaPlugin javaPlugin) {
        plugin = javaPlugin;
        // Clearing here drops any state from an earlier enable without running destroy.
        MENUS.clear();
        CONTEXTS.clear();
    }

    /**
     * Возвращает JavaPlugin, к которому привязан фреймворк.
     */
    public static JavaPlugin plugin() {
        return plugin;
    }

    // ================= CONTEXT =================

    /**
     * Создаёт контекст для меню.
     *
     * <p>
     * Контекст создаётся при открытии меню, если его ещё нет.
     */
    public static MenuContext createContext(AbstractMenu menu) {
        MenuContext context = new MenuContext();
        // A second call for the same menu replaces its earlier context.
        CONTEXTS.put(menu, context);
        return context;
    }

    /**
     * Возвращает контекст меню.
     */
    public static MenuContext getContext(AbstractMenu menu) {
        return CONTEXTS.get(menu);
    }

    // ================= INVENTORY =================

    /**
     * Регистрирует инвентарь меню.
     *
     * <p>
     * Используется при открытии меню.
     */
    public static void registerMenu(Inventory inv, AbstractMenu menu) {
        MENUS.put(inv, menu);
    }

    /**
     * Возвращает меню по инвентарю.
     */
    public static AbstractMenu getMenu(Inventory inv) {
        return MENUS.get(inv);
    }

    /**
     * Полностью удаляет меню из системы.
     *
     * <p>
     * Удаляет контекст, привязанный к меню.
     */
    public static void unregister(Inventory inv) {
        AbstractMenu menu = MENUS.remove(inv);
        // Only the mapped menu's context is removed; other inventories of the same menu keep their
        // entries.
        if (menu != null) CONTEXTS.remove(menu);
    }

    // ================= REFRESH SUPPORT =================

    /**
     * Создаёт новый инвентарь.
     *
     * <p>
     * Используется при открытии меню и refresh().
     */
    public static Inventory createInventory(int size, String title) {
        // The holder is null, so menus are identified only through this registry.
        return Bukkit.createInventory(null, size, Hex.color(title));
    }

    /**
     * Обновляет инвентарь в системе после refresh().
     *
     * <p>
     * ВАЖНО:
     * <ul>
     *     <li>Контекст НЕ трогается</li>
     *     <li>Контекст привязан к объекту меню</li>
     * </ul>
     */
    public static void updateInventory(AbstractMenu menu, Inventory oldInventory, Inventory newInventory) {
        // Null is allowed for a menu refreshed before its first open.
        if (oldInventory != null) MENUS.remove(oldInventory);
        MENUS.put(newInventory, menu);
    }

    // ================= SHUTDOWN =================

    /**
     * Полное завершение работы фреймворка.
     *
     * <p>
     * Вызывает {@link AbstractMenu#destroy()} для всех активных меню,
     * затем очищает все карты и сбрасывает плагин.
     *
     * <p>
     * Вызывать только в {@code onDisable()} плагина.
     */
    public static void shutdown() {
        // Every menu is destroyed even if one throws; failures are swallowed.
        for (AbstractMenu menu : MENUS.values()) {
            try { menu.destroy(); } catch (Exception ignored) {}
        }
        MENUS.clear();
        CONTEXTS.clear();
        // After this plugin() returns null, so tasks or async loads started later fail.
        plugin = null;
    }
}
