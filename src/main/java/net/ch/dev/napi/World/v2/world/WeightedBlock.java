/*
 * Pairs a block state with a positive relative weight for random selection and turns text into
 * block data or materials. parseLegacy splits each "block weight" entry, parseWeight reads the
 * number, and parseBlockData builds the state, falling back to the plain material when the full
 * string is rejected. Weights are relative because the picker in WorldEditManagerV2 scales its
 * draw by their sum, so "50%" and "50" weigh the same.
 */
package net.ch.dev.napi.World.v2.world;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.block.data.BlockData;

public final class WeightedBlock {

    private final BlockData blockData;
    private final double weight;

    public WeightedBlock(BlockData blockData, double weight) {
        this.blockData = Objects.requireNonNull(blockData, "blockData");
        if (weight <= 0D) {
            throw new IllegalArgumentException("weight must be > 0");
        }
        this.weight = weight;
    }

    public static WeightedBlock of(BlockData blockData, double weight) {
        return new WeightedBlock(blockData, weight);
    }

    public static WeightedBlock of(String blockData, double weight) {
        return new WeightedBlock(parseBlockData(blockData), weight);
    }

    public BlockData blockData() {
        return blockData;
    }

    public double weight() {
        return weight;
    }

    /**
     * Only these three air materials count; setBlocksMulti uses this to drop picks when skipAir is
     * on.
     */
    public boolean isAir() {
        Material material = blockData.getMaterial();
        return material == Material.AIR
                || material == Material.CAVE_AIR
                || material == Material.VOID_AIR;
    }

    /**
     * Lenient: a null array gives an empty list. Any entry that is blank, has fewer than two
     * whitespace-separated parts, has a weight that isn't a positive number, or fails to parse as
     * block data is dropped without error. Only the first two parts are read, so "stone 50%"
     * yields stone with weight 50, and the block data itself can't contain whitespace.
     */
    public static List<WeightedBlock> parseLegacy(String[] blockDataEntries) {
        List<WeightedBlock> blocks = new ArrayList<>();
        if (blockDataEntries == null) {
            return blocks;
        }

        for (String entry : blockDataEntries) {
            if (entry == null || entry.isBlank()) {
                continue;
            }
            String[] parts = entry.trim().split("\\s+");
            if (parts.length < 2) {
                continue;
            }
            double weight = parseWeight(parts[1]);
            if (weight <= 0D) {
                continue;
            }
            try {
                blocks.add(new WeightedBlock(parseBlockData(parts[0]), weight));
            } catch (Exception ignored) {
                // invalid entries are skipped
            }
        }
        return blocks;
    }

    public static BlockData parseBlockData(String input) {
        String value = Objects.requireNonNull(input, "input").trim();
        try {
            return Bukkit.createBlockData(value);
        } catch (IllegalArgumentException ignored) {
            // Fallback for strings the full parser rejects: the bracketed properties are discarded
            // and the lowercased name, stripped of the minecraft: prefix, is looked up, so a known
            // material with bad properties still yields its default state.
            String materialKey = value;
            int propsIndex = materialKey.indexOf('[');
            if (propsIndex > -1) {
                materialKey = materialKey.substring(0, propsIndex);
            }
            Material material = Material.matchMaterial(materialKey.toLowerCase(Locale.ROOT).replace("minecraft:", ""));
            if (material == null) {
                throw new IllegalArgumentException("Invalid block data: " + input);
            }
            return Bukkit.createBlockData(material);
        }
    }

    /**
     * Returns null for null, blank or unknown input instead of throwing; properties after "[" are
     * ignored, and the raw name is tried before the lowercased, unprefixed form.
     */
    public static Material parseMaterial(String input) {
        if (input == null || input.isBlank()) {
            return null;
        }
        String materialKey = input.trim();
        int propsIndex = materialKey.indexOf('[');
        if (propsIndex > -1) {
            materialKey = materialKey.substring(0, propsIndex);
        }
        Material byDirect = Material.matchMaterial(materialKey);
        if (byDirect != null) {
            return byDirect;
        }
        return Material.matchMaterial(materialKey.toLowerCase(Locale.ROOT).replace("minecraft:", ""));
    }

    private static double parseWeight(String raw) {
        String value = raw.trim();
        // Only one trailing percent sign is removed; the -1 returned on a parse failure makes
        // parseLegacy drop the entry.
        if (value.endsWith("%")) {
            value = value.substring(0, value.length() - 1);
        }
        try {
            return Double.parseDouble(value);
        } catch (NumberFormatException ignored) {
            return -1D;
        }
    }
}
