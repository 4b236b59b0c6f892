// Stand-in for WorldGuard, which no registry here serves.
package com.sk89q.worldguard.protection.flags.registry;

import com.sk89q.worldguard.protection.flags.Flag;
import com.sk89q.worldguard.protection.flags.Flags;

import java.util.List;

public class FlagRegistry {
    /**
     * A fixed list, whereas WorldGuard's registry also accepts flags that plugins register.
     */
    private final List<Flag<?>> flags = List.of(Flags.BUILD, Flags.PVP, Flags.TNT, Flags.MOB_SPAWNING,
            Flags.CREEPER_EXPLOSION, Flags.FIRE_SPREAD, Flags.GREET_MESSAGE);

    public List<Flag<?>> getAll() { return flags; }
}
