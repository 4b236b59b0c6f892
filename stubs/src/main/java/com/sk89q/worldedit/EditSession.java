// Stand-in for WorldEdit, which no registry here serves: buffers block changes; commit() gives the operation that
// writes them into the Bukkit world.
package com.sk89q.worldedit;

import com.sk89q.worldedit.function.operation.Operation;
import com.sk89q.worldedit.math.BlockVector3;
import com.sk89q.worldedit.world.World;
import com.sk89q.worldedit.world.block.BlockState;
import com.sk89q.worldedit.world.block.BlockTypes;

import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.Material;

public class EditSession implements AutoCloseable {
    private final World world;
    private final Map<BlockVector3, BlockState> changes = new LinkedHashMap<>();

    EditSession(World world) {
        this.world = world;
    }

    public boolean setBlock(BlockVector3 position, BlockState block) {
        return changes.put(position, block) != block;
    }

    /** Buffered changes first, then the world. */
    public BlockState getBlock(BlockVector3 position) {
        BlockState changed = changes.get(position);
        if (changed != null) return changed;
        Material type = world.getBukkitWorld().getBlockAt(position.getX(), position.getY(), position.getZ()).getType();
        return BlockTypes.get(type.name()).getDefaultState();
    }

    public Operation commit() {
        return () -> {
            changes.forEach((pos, state) -> world.getBukkitWorld().getBlockAt(pos.getX(), pos.getY(), pos.getZ())
                    .setType(Material.matchMaterial(state.getBlockType().getId()), false));
            changes.clear();
            return null;
        };
    }

    /**
     * Unlike WorldEdit's close, which flushes buffered changes, this one does nothing: changes
     * reach the world only when commit's operation runs.
     */
    @Override
    public void close() {
    }
}
