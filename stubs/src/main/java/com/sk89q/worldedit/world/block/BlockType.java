// Stand-in for WorldEdit, which no registry here serves: a block type by its id.
package com.sk89q.worldedit.world.block;

public final class BlockType {
    private final String id;
    private final BlockState defaultState = new BlockState(this);

    BlockType(String id) {
        this.id = id;
    }

    public String getId() { return id; }
    public BlockState getDefaultState() { return defaultState; }
}
