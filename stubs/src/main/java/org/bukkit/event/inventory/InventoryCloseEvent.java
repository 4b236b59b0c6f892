// Stand-in for the Paper server API, which no registry here serves: an inventory closed, and why.
package org.bukkit.event.inventory;

import org.bukkit.entity.HumanEntity;
import org.bukkit.event.Event;
import org.bukkit.inventory.Inventory;

public class InventoryCloseEvent extends Event {
    public enum Reason { PLAYER, OPEN_NEW }

    private final HumanEntity player;
    private final Inventory inventory;
    private final Reason reason;

    public InventoryCloseEvent(HumanEntity player, Inventory inventory, Reason reason) {
        this.player = player;
        this.inventory = inventory;
        this.reason = reason;
    }

    public HumanEntity getPlayer() { return player; }
    public Inventory getInventory() { return inventory; }
    public Reason getReason() { return reason; }
}
