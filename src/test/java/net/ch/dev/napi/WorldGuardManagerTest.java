/*
 * Registers a ProtectedRegion in the Host world's region manager. It then sets state flags through
 * WorldGuardManager.region, where true means ALLOW and false means DENY, and reads them back. Flag
 * names are matched regardless of case. An unknown world, an unknown region and a flag that is not
 * a state flag each raise an exception.
 */
package net.ch.dev.napi;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.sk89q.worldedit.bukkit.BukkitAdapter;
import com.sk89q.worldguard.WorldGuard;
import com.sk89q.worldguard.protection.flags.Flags;
import com.sk89q.worldguard.protection.flags.StateFlag.State;
import com.sk89q.worldguard.protection.regions.ProtectedRegion;

import net.ch.dev.napi.World.WorldGuardManager;

import org.bukkit.Bukkit;
import org.junit.jupiter.api.Test;

/** Job 13: WorldGuard region flags set to allow or deny. */
class WorldGuardManagerTest {

    /**
     * The region manager is shared, so each test registers its own region id: arena6 or spawn6.
     */
    private static ProtectedRegion region(String id) {
        Host.plugin();
        Host.quitAll();
        ProtectedRegion region = new ProtectedRegion(id);
        WorldGuard.getInstance().getPlatform().getRegionContainer().get(BukkitAdapter.adapt(Bukkit.getWorld("world")))
                .addRegion(region);
        return region;
    }

    @Test
    void setsStateFlagsToAllowOrDeny() {
        ProtectedRegion arena = region("arena6");
        WorldGuardManager.region(true, "world", "arena6", new String[] {"pvp", "tnt"});
        assertEquals(State.ALLOW, arena.getFlag(Flags.PVP));
        assertEquals(State.ALLOW, arena.getFlag(Flags.TNT));

        // "Mob-Spawning" in mixed case still finds MOB_SPAWNING. TNT is not listed, so it keeps
        // ALLOW.
        WorldGuardManager.region(false, "world", "arena6", new String[] {"pvp", "Mob-Spawning"});
        assertEquals(State.DENY, arena.getFlag(Flags.PVP));
        assertEquals(State.DENY, arena.getFlag(Flags.MOB_SPAWNING));
        assertEquals(State.ALLOW, arena.getFlag(Flags.TNT));
    }

    @Test
    void refusesUnknownWorldRegionAndNonStateFlag() {
        ProtectedRegion spawn = region("spawn6");
        String[] pvp = {"pvp"};
        // An unknown world gives IllegalArgumentException, while an unknown region gives
        // IllegalStateException.
        assertThrows(IllegalArgumentException.class, () -> WorldGuardManager.region(true, "nether", "spawn6", pvp));
        assertThrows(IllegalStateException.class, () -> WorldGuardManager.region(true, "world", "nowhere", pvp));
        // "greeting" is not a state flag. Flags are applied in list order, so work stops there and
        // tnt is never set.
        assertThrows(IllegalArgumentException.class,
                () -> WorldGuardManager.region(true, "world", "spawn6", new String[] {"build", "greeting", "tnt"}));
        assertEquals(State.ALLOW, spawn.getFlag(Flags.BUILD)); // set before the refused flag
        assertNull(spawn.getFlag(Flags.TNT));
        // A name that matches no flag also gives IllegalArgumentException.
        assertThrows(IllegalArgumentException.class,
                () -> WorldGuardManager.region(true, "world", "spawn6", new String[] {"no-such-flag"}));
    }
}
