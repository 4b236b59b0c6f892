/*
 * Sets WorldGuard state flags on a named region of a named world, to ALLOW when force is true and
 * to DENY otherwise. It throws when the world, its region manager or the region is missing.
 */
package net.ch.dev.napi.World;

import com.sk89q.worldedit.bukkit.BukkitAdapter;
import com.sk89q.worldguard.WorldGuard;
import com.sk89q.worldguard.protection.flags.Flag;
import com.sk89q.worldguard.protection.flags.Flags;
import com.sk89q.worldguard.protection.flags.StateFlag;
import com.sk89q.worldguard.protection.managers.RegionManager;
import com.sk89q.worldguard.protection.regions.ProtectedRegion;
import com.sk89q.worldguard.protection.regions.RegionContainer;

import org.bukkit.Bukkit;
import org.bukkit.World;

public class WorldGuardManager {

    public static void region(boolean force, String worldName, String regionName, String[] flags) {
        World world = Bukkit.getWorld(worldName);
        if (world == null) {
            throw new IllegalArgumentException("Мир " + worldName + " не найден.");
        }

        RegionContainer container = WorldGuard.getInstance().getPlatform().getRegionContainer();
        RegionManager regions = container.get(BukkitAdapter.adapt(world));
        if (regions == null) {
            throw new IllegalStateException("RegionManager не найден для указанного мира.");
        }

        ProtectedRegion region = regions.getRegion(regionName);
        if (region == null) {
            throw new IllegalStateException("Глобальный регион " + regionName + " не найден.");
        }

        for (String flagName : flags) {
            // Flag names are resolved by fuzzy matching against the registry. An unknown name or a
            // flag that is not a StateFlag throws, and flags earlier in the array have already
            // been set by then. An empty array changes nothing.
            Flag<?> flag = Flags.fuzzyMatchFlag(WorldGuard.getInstance().getFlagRegistry(), flagName);
            if (!(flag instanceof StateFlag stateFlag)) {
                throw new IllegalArgumentException("Указан недопустимый или неподдерживаемый флаг: " + flagName);
            }

            // Every listed flag gets the same state, chosen by force.
            region.setFlag(stateFlag, force ? StateFlag.State.ALLOW : StateFlag.State.DENY);
        }

    }
}
