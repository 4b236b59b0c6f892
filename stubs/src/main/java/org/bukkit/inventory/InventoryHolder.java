// Stand-in for the Paper server API, which no registry here serves.
package org.bukkit.inventory;

public interface InventoryHolder {
}
