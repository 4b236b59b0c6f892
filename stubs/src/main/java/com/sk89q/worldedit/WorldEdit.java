// Stand-in for WorldEdit, which no registry here serves: hands out edit sessions.
package com.sk89q.worldedit;

import com.sk89q.worldedit.world.World;

public final class WorldEdit {
    private static final WorldEdit INSTANCE = new WorldEdit();

    public static WorldEdit getInstance() { return INSTANCE; }

    public EditSession newEditSession(World world) {
        return new EditSession(world);
    }
}
