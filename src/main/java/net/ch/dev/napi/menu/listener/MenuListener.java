package net.ch.dev.napi.menu.listener;

import net.ch.dev.napi.menu.core.AbstractMenu;
import net.ch.dev.napi.menu.manager.MenuManager;
import net.ch.dev.napi.menu.manager.MenuStackManager;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;

/**
 * Единственный слушатель всех GUI-меню фреймворка.
 */
public class MenuListener implements Listener {
    /**
     * Вызывается при клике в любом инвентаре сервера.
     *
     * @param event событие клика в инвентаре
     */
    @EventHandler
    public void onClick(InventoryClickEvent event) {
        if (!(event.getWhoClicked() instanceof Player player))
            return;

        AbstractMenu menu = MenuManager.getMenu(event.getInventory());
        if (menu == null) return;

        // Cancelled before the handler runs, so items cannot be taken even when no button is hit.
        event.setCancelled(true);
        menu.handleClick(player, event);
    }

    /**
     * Вызывается при закрытии любого инвентаря.
     *
     * @param event событие закрытия инвентаря
     */
    @EventHandler
    public void onClose(InventoryCloseEvent event) {

        // Old inventories swapped out by refresh are already unregistered, so their close is
        // skipped here.
        AbstractMenu menu = MenuManager.getMenu(event.getInventory());
        if (menu == null) return;

        menu.close();

        // Destroy runs before unregister, which still needs the inventory as a key.
        menu.destroy();
        MenuManager.unregister(event.getInventory());
        // A close for a newly opened menu keeps the navigation stack; any other close wipes it.
        if (event.getReason() != InventoryCloseEvent.Reason.OPEN_NEW) {
            MenuStackManager.clear((Player) event.getPlayer());
        }
    }
}
