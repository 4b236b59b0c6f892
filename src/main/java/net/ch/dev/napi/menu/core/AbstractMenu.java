package net.ch.dev.napi.menu.core;

import java.util.HashMap;
import java.util.Map;

import net.ch.dev.napi.menu.async.AsyncMenu;
import net.ch.dev.napi.menu.async.RefreshableMenu;
import net.ch.dev.napi.menu.builder.MenuItemBuilder;
import net.ch.dev.napi.menu.button.MenuButton;
import net.ch.dev.napi.menu.manager.MenuManager;
import net.ch.dev.napi.menu.manager.MenuStackManager;
import net.ch.dev.napi.menu.manager.MenuTaskManager;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.Inventory;

/**
 * Базовая реализация фреймворка для создания меню.
 *
 * <p>
 * Отвечает за:
 * <ul>
 *     <li>Открытие меню для игрока</li>
 *     <li>Создание инвентаря</li>
 *     <li>Обработку кликов по кнопкам</li>
 *     <li>Вызов жизненного цикла меню</li>
 *     <li>Управление навигацией (стек меню)</li>
 * </ul>
 */
public abstract class AbstractMenu implements Menu, MenuLifecycle {

    protected Inventory inventory;

    /**
     * Keyed by raw slot; cleared before each setup so stale actions never survive a redraw.
     */
    protected final Map<Integer, MenuButton> buttons = new HashMap<>();

    protected Player viewer;
    protected MenuContext context;
    /**
     * Set to false after the first open, so reopening the same object skips onFirstOpen.
     */
    private boolean firstOpen = true;

    /**
     * Заголовок инвентаря
     */
    public abstract String getTitle();

    /**
     * Размер инвентаря (кратно 9)
     */
    public abstract int getSize();

    /**
     * Метод отрисовки меню
     *
     * <p>
     * Вызывается при каждом открытии и refresh()
     * <p>
     * Важно:
     *  <ul>
     *      <li>Корректно обрабатывает null</li>
     *      <li>Корректно работает при пустых данных</li>
     *      <li>Не изменяет состояние меню</li>
     *      <li>Не содержит бизнес-логики</li>
     * </ul>
     */
    public abstract void setup(Player player);

    /**
     * Контекст меню. После {@link #destroy()} равен {@code null}.
     *
     * @return Контекст меню, содержащий пользовательские данные.
     */
    protected MenuContext context() {
        return context;
    }

    /**
     * Открывает меню определённому игроку.
     *
     * <p>Создаёт инвентарь:</p>
     * <ul>
     *     <li>Создаёт новый {@link Inventory} с заданными размером и заголовком</li>
     *     <li>Очищает текущие кнопки</li>
     *     <li>Регистрирует меню в {@link MenuManager}</li>
     *     <li>Вызывает {@link #setup(Player)}</li>
     *     <li>Открывает инвентарь игроку</li>
     * </ul>
     */
    @Override
    public final void open(Player player) {
        this.viewer = player;
        // The context is kept across reopens and refreshes; only destroy drops it.
        if (context == null) { // если контекст ещё не создан
            this.context = MenuManager.createContext(this);
        }
        // Every open loads the data off the main thread into the context that now exists.
        if (this instanceof AsyncMenu asyncMenu) {
            Bukkit.getScheduler().runTaskAsynchronously(MenuManager.plugin(), () -> asyncMenu.loadAsync(player));
        }
        if (firstOpen) {
            onFirstOpen(player);
            firstOpen = false;
        }

        onOpen(player);
        // A fresh inventory on every open; the previous one stays registered until it is closed.
        this.inventory = MenuManager.createInventory(getSize(), getTitle());
        // Buttons must be cleared before setup, otherwise old slot actions would fire on the new
        // inventory.
        buttons.clear();
        // Registered before setup and before opening, so clicks and closes can find this menu.
        MenuManager.registerMenu(inventory, this);
        // Pushed before setup, so addBackButton in setup sees the previous menu below this one.
        // Each open pushes again, so reopening the same menu adds it to the stack a second time.
        if (pushToStack()) {
            MenuStackManager.push(player, this);
        }
        setup(player);
        player.openInventory(inventory);
        if (this instanceof RefreshableMenu refreshableMenu) {
            MenuTaskManager.startRefresh(this, refreshableMenu.getRefreshTime());
        }
    }

    /**
     * Обработка клика по инвентарю
     *
     * <p>
     * Если клик произошёл:
     * <ul>
     *     <li>вне инвентаря — игнорируется</li>
     *     <li>по слоту без кнопки — игнорируется</li>
     *     <li>по слоту с кнопкой — вызывается MenuButton.click()</li>
     * </ul>
     *
     * <p>
     * Сам по себе метод не отменяет стандартное поведение событий.
     * Это обеспечивает {@link net.ch.dev.napi.menu.listener.MenuListener}
     */
    public void handleClick(Player player, InventoryClickEvent event) {
        // Clicks in the player's own inventory below the menu are ignored here, though the
        // listener has already cancelled them.
        if (event.getClickedInventory() == null
                || !event.getClickedInventory().equals(inventory)) return;

        // Raw slots below getSize() belong to the top inventory, matching the slots used in
        // setButton.
        MenuButton button = buttons.get(event.getRawSlot());
        if (button != null)
            button.click(player, event.getClick());
    }

    /**
     * Перерисовывает содержимое текущего меню.
     *
     * <p>
     * Создаёт новый инвентарь, очищает кнопки, заново вызывает {@link #setup(Player)}
     * и переоткрывает инвентарь игроку.
     *
     * <p>
     * Старый инвентарь снимается с регистрации до переоткрытия, поэтому его закрытие
     * не уничтожает меню.
     */
    public void refresh() {
        onRefresh(viewer);
        buttons.clear();

        // The old inventory is swapped out in the registry before reopening, so its close event
        // finds no menu and does not destroy this one.
        Inventory newInventory = MenuManager.createInventory(getSize(), getTitle());
        MenuManager.updateInventory(this, inventory, newInventory);
        this.inventory = newInventory;
        setup(viewer);

        // A menu never opened has no viewer; then it is redrawn but not shown.
        if (viewer != null) viewer.openInventory(inventory);
    }

    /**
     * Вызывается при закрытии инвентаря.
     */
    public void close() {
        onClose(viewer);
    }

    /**
     * Уничтожает меню: вызывает {@link #onDestroy(Player)} и обнуляет контекст.
     *
     * <b>ВНИМАНИЕ!</b> После данного метода контекст равен {@code null}.
     * Обращаться к {@link #context()} или запускать {@link #setup(Player)}
     * нельзя, это может выдать NPE
     */
    public void destroy() {
        // Stops the refresh timer, otherwise a closed menu would keep reopening on its player.
        MenuTaskManager.stop(this);
        onDestroy(viewer);
        // Clearing the context makes any later setup or context() user hit null.
        this.context = null;
    }

    /**
     * Добавлять ли меню в стек навигации при открытии.
     *
     * <p>
     * Верните false для меню, к которым нельзя вернуться кнопкой «Назад».
     */
    protected boolean pushToStack() {
        return true;
    }

    /**
     * Устанавливает кнопку в указанный слот меню.
     *
     * <p>Кнопка добавляется в карту {@code buttons}, а её предмет
     * сразу помещается в соответствующий слот инвентаря.</p>
     *
     * @param slot   слот инвентаря от 0 до size-1
     * @param button кнопка меню, содержащая предмет и действие при клике
     */
    public void setButton(int slot, MenuButton button) {
        buttons.put(slot, button);
        // Needs a live inventory, so it may only be called from setup or after open.
        inventory.setItem(slot, button.getItem());
    }

    /**
     * Добавляет кнопку «Назад» на указанный слот меню,
     * если в стеке игрока есть предыдущее меню.
     *
     * @param slot слот, на котором отобразится кнопка
     */
    protected void addBackButton(int slot) {
        // More than one entry is required, since the top of the stack is the current menu.
        if (!MenuStackManager.hasBack(viewer)) return;

        setButton(slot, new MenuButton(
                MenuItemBuilder.create(Material.ARROW)
                        .name("&cНазад")
                        .build(),
                p -> MenuStackManager.pop(p)
        ));
    }
}
