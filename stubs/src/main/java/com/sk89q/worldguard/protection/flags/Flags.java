// Stand-in for WorldGuard, which no registry here serves: a few of the real flags under their real names.
package com.sk89q.worldguard.protection.flags;

import com.sk89q.worldguard.protection.flags.registry.FlagRegistry;

public final class Flags {
    public static final StateFlag BUILD = new StateFlag("build");
    public static final StateFlag PVP = new StateFlag("pvp");
    public static final StateFlag TNT = new StateFlag("tnt");
    public static final StateFlag MOB_SPAWNING = new StateFlag("mob-spawning");
    public static final StateFlag CREEPER_EXPLOSION = new StateFlag("creeper-explosion");
    public static final StateFlag FIRE_SPREAD = new StateFlag("fire-spread");
    public static final StringFlag GREET_MESSAGE = new StringFlag("greeting");

    private Flags() {}

    /** The registered flag whose name matches, ignoring case and dashes; null if none. */
    public static Flag<?> fuzzyMatchFlag(FlagRegistry registry, String id) {
        String wanted = id.replace("-", "");
        for (Flag<?> flag : registry.getAll()) {
            if (flag.getName().replace("-", "").equalsIgnoreCase(wanted)) return flag;
        }
        return null;
    }
}
