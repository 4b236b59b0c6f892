// Stand-in for the Paper server API, which no registry here serves: a world keeps its blocks in a map, air where unset.
package org.bukkit;

import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.block.Block;
import org.bukkit.block.data.BlockData;

public class World {
    private final String name;
    private final int minHeight;
    private final int maxHeight;
    private final Map<Location, BlockData> blocks = new ConcurrentHashMap<>();

    public World(String name, int minHeight, int maxHeight) {
        this.name = name;
        this.minHeight = minHeight;
        this.maxHeight = maxHeight;
    }

    public String getName() { return name; }
    public int getMinHeight() { return minHeight; }
    public int getMaxHeight() { return maxHeight; }

    public Block getBlockAt(int x, int y, int z) {
        return new Block(this, x, y, z);
    }

    public CompletableFuture<Chunk> getChunkAtAsync(int x, int z, boolean generate, boolean urgent) {
        // Completes at once and ignores generate and urgent, while Paper may finish the future
        // later, after loading or generating the chunk.
        return CompletableFuture.completedFuture(new Chunk(this, x, z));
    }

    public BlockData getBlockData(int x, int y, int z) {
        return blocks.getOrDefault(new Location(this, x, y, z), Material.AIR.createBlockData());
    }

    public void setBlockData(int x, int y, int z, BlockData data) {
        blocks.put(new Location(this, x, y, z), data);
    }
}
