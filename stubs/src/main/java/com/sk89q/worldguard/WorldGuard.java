// Stand-in for WorldGuard, which no registry here serves: the platform's region container and the flag registry.
package com.sk89q.worldguard;

import com.sk89q.worldguard.protection.flags.registry.FlagRegistry;
import com.sk89q.worldguard.protection.regions.RegionContainer;

public final class WorldGuard {
    private static final WorldGuard INSTANCE = new WorldGuard();

    /**
     * Present from the start here, while real WorldGuard has no platform until its plugin sets
     * one.
     */
    private final Platform platform = new Platform();
    private final FlagRegistry flagRegistry = new FlagRegistry();

    public static WorldGuard getInstance() { return INSTANCE; }

    public Platform getPlatform() { return platform; }
    public FlagRegistry getFlagRegistry() { return flagRegistry; }

    public static final class Platform {
        private final RegionContainer regionContainer = new RegionContainer();

        public RegionContainer getRegionContainer() { return regionContainer; }
    }
}
