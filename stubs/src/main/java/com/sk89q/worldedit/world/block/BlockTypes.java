// Stand-in for WorldEdit, which no registry here serves: block types resolved from the game's materials.
package com.sk89q.worldedit.world.block;

import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Material;

public final class BlockTypes {
    private static final Map<Material, BlockType> TYPES = new ConcurrentHashMap<>();

    private BlockTypes() {}

    /** "stone" or "minecraft:stone"; null for an unknown id. */
    public static BlockType get(String id) {
        Material material = Material.matchMaterial(id);
        if (material == null) return null;
        return TYPES.computeIfAbsent(material, m -> new BlockType("minecraft:" + m.name().toLowerCase(Locale.ROOT)));
    }
}
