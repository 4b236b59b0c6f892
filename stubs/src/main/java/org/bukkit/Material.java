// Stand-in for the Paper server API, which no registry here serves: the materials the plugin names and its tests use.
package org.bukkit;

import java.util.Locale;
import java.util.Map;

import org.bukkit.block.data.BlockData;

public enum Material {
    AIR, CAVE_AIR, VOID_AIR, STONE, DIRT, COBBLESTONE, SAND, GLASS, OAK_STAIRS,
    ARROW, PAPER, DIAMOND;

    /** Ignores case and a "minecraft:" prefix; null when no material has that name. */
    public static Material matchMaterial(String name) {
        String key = name.trim().toUpperCase(Locale.ROOT);
        if (key.startsWith("MINECRAFT:")) key = key.substring("MINECRAFT:".length());
        try {
            return valueOf(key.replace(' ', '_'));
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    public BlockData createBlockData() {
        return new BlockData(this, Map.of());
    }
}
