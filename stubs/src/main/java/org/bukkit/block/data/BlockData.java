// Stand-in for the Paper server API, which no registry here serves: a material with its block-state properties.
package org.bukkit.block.data;

import java.util.Map;
import java.util.StringJoiner;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.bukkit.Material;

public final class BlockData {
    private static final Pattern FORMAT =
            Pattern.compile("(?:minecraft:)?([a-z0-9_]+)(?:\\[([a-z0-9_]+=[a-z0-9_]+(?:,[a-z0-9_]+=[a-z0-9_]+)*)])?");

    private final Material material;
    private final Map<String, String> properties;

    public BlockData(Material material, Map<String, String> properties) {
        this.material = material;
        this.properties = new TreeMap<>(properties);
    }

    /** Parses "minecraft:oak_stairs[facing=north]"; unknown materials and malformed text are refused. */
    public static BlockData parse(String data) {
        Matcher matcher = FORMAT.matcher(data.trim());
        if (!matcher.matches()) throw new IllegalArgumentException("Could not parse data: " + data);
        Material material = Material.matchMaterial(matcher.group(1));
        if (material == null) throw new IllegalArgumentException("Unknown material: " + data);
        Map<String, String> properties = new TreeMap<>();
        // Property names and values are kept as written without any check, while Bukkit refuses
        // properties the block lacks and fills the missing ones with their defaults.
        if (matcher.group(2) != null) {
            for (String pair : matcher.group(2).split(",")) {
                String[] kv = pair.split("=");
                properties.put(kv[0], kv[1]);
            }
        }
        return new BlockData(material, properties);
    }

    public Material getMaterial() { return material; }

    public String getAsString() {
        StringJoiner props = new StringJoiner(",", "[", "]").setEmptyValue("");
        properties.forEach((k, v) -> props.add(k + "=" + v));
        return "minecraft:" + material.name().toLowerCase() + props;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof BlockData other && material == other.material && properties.equals(other.properties);
    }

    @Override
    public int hashCode() { return material.hashCode() * 31 + properties.hashCode(); }

    @Override
    public String toString() { return getAsString(); }
}
