// Stand-in for WorldEdit, which no registry here serves.
package com.sk89q.worldedit.world.block;

public final class BlockState {
    private final BlockType blockType;

    BlockState(BlockType blockType) {
        this.blockType = blockType;
    }

    public BlockType getBlockType() { return blockType; }
}
