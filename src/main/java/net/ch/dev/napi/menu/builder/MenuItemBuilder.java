/*
 * Builds a menu ItemStack in steps: create fixes the material, name optionally sets a display
 * name, and build passes both to MenuItemManager.createItem with no further arguments.
 */
package net.ch.dev.napi.menu.builder;

import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;

/**
 * Построитель предмета меню поверх {@link MenuItemManager#createItem(Material, String, String...)}
 */
public class MenuItemBuilder {

    private final Material material;
    /**
     * Stays null until name is called, and build passes it on as it is.
     */
    private String name;

    private MenuItemBuilder(Material material) {
        this.material = material;
    }

    public static MenuItemBuilder create(Material material) {
        return new MenuItemBuilder(material);
    }

    public MenuItemBuilder name(String name) {
        this.name = name;
        return this;
    }

    public ItemStack build() {
        return MenuItemManager.createItem(material, name);
    }
}
