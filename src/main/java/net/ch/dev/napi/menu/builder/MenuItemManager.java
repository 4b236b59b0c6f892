package net.ch.dev.napi.menu.builder;

import java.util.List;

import net.ch.dev.napi.Hex;

import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

/**
 * Утилита для создания ItemStack
 */
public class MenuItemManager {
    /**
     * Создание предмета в виде ItemStack
     * @param material основной предмет для установки в ItemStack
     * @param displayName дополнительное оформление предмета в виде названия
     * @param lore дополнительное описание под предметом
     * @return Возвращается ItemStack для установки в меню
     */
    public static ItemStack createItem(Material material, String displayName, String... lore){
        ItemStack item = new ItemStack(material);
        ItemMeta meta = item.getItemMeta();
        // Items without meta, such as air, come back without a name or lore.
        if(meta != null){
            meta.setDisplayName(Hex.color(displayName));

            if(lore.length > 0){
                for(int i = 0; i < lore.length; i++){
                    // Colours the caller's array in place, so a varargs array passed explicitly is
                    // modified.
                    lore[i] = Hex.color(lore[i]);
                }
                // List.of rejects null elements, so a null lore line throws here.
                meta.setLore(List.of(lore));
            }
            // The meta is a copy, so changes only take effect once it is set back on the item.
            item.setItemMeta(meta);
        }
        return item;
    }
}
