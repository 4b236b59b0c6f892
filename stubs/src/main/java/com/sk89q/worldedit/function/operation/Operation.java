// Stand-in for WorldEdit, which no registry here serves.
package com.sk89q.worldedit.function.operation;

import com.sk89q.worldedit.WorldEditException;

public interface Operation {
    /** Does some work and returns the operation to continue with, or null when done. */
    Operation resume() throws WorldEditException;
}
