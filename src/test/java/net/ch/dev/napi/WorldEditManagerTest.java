/*
 * Checks WorldEditManager.setBlocksMulti, which fills a cuboid between two corners with blocks
 * chosen by "type percent" entries, either over everything or only over a target block. The tests
 * read the result back from the Host world. Bad entries are expected to be logged as errors and
 * skipped while the rest still fill. An unknown world, or an unknown target block, is expected to
 * throw IllegalArgumentException.
 */
package net.ch.dev.napi;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.ch.dev.napi.World.WorldEditManager;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.World;
import org.junit.jupiter.api.Test;

/** Job 12: random fill through the legacy WorldEdit API. */
class WorldEditManagerTest {

    private static Set<Material> types(World w, int x, int y, int z, int size) {
        // Collects the distinct materials in a size×size×size cube whose lowest corner is (x, y,
        // z).
        return new HashSet<>(BatchPlaceTest.types(w, x, y, z, size, size, size));
    }

    @Test
    void fillsCuboidThroughCommittedEditSession() {
        Host.plugin();
        Host.quitAll();
        World w = Bukkit.getWorld("world");
        new WorldEditManager(); // finds the WorldGuard plugin the host loaded

        // The corners are given highest first, and the fill still covers 6000–6002 on each axis.
        WorldEditManager.setBlocksMulti("world", 6002, 12, 6002, 6000, 10, 6000, new String[] {"stone 100%"});
        assertEquals(Set.of(Material.STONE), types(w, 6000, 10, 6000, 3));
        assertEquals(Material.AIR, w.getBlockAt(6003, 10, 6000).getType());
        // The blocks just past the cuboid on x and on y stay air, so the fill does not spill over.
        assertEquals(Material.AIR, w.getBlockAt(6000, 13, 6000).getType());

        // A 5×5×5 fill is 125 blocks at 50/50, so both stone and dirt are expected to appear.
        WorldEditManager.setBlocksMulti("world", 6010, 10, 6000, 6014, 14, 6004, new String[] {"stone 50%", "dirt 50%"});
        Set<Material> mixed = types(w, 6010, 10, 6000, 5);
        assertTrue(mixed.containsAll(List.of(Material.STONE, Material.DIRT)), mixed.toString());
        assertTrue(Set.of(Material.STONE, Material.DIRT, Material.AIR).containsAll(mixed));

        // Entries with no percentage or an unknown block are skipped; the rest still fill.
        WorldEditManager.setBlocksMulti("world", 6020, 20, 6000, 6021, 21, 6001,
                new String[] {"broken", "nosuch 100%", "glass 100%"});
        assertEquals(Set.of(Material.GLASS), types(w, 6020, 20, 6000, 2));
    }

    @Test
    void targetOverloadReplacesOnlyTargetAndSkipsBadEntries() {
        Host.plugin();
        Host.quitAll();
        World w = Bukkit.getWorld("world");
        w.getBlockAt(6020, 10, 6000).setType(Material.STONE, false);
        w.getBlockAt(6021, 11, 6001).setType(Material.STONE, false);
        // Stone sits at two cells with sand between them; the target overload should replace only
        // the stone.
        w.getBlockAt(6021, 10, 6000).setType(Material.SAND, false);
        List<String> console = Host.server().getConsoleSender().messages;
        // Clearing the console lets the checks below see only this call's log lines.
        console.clear();

        WorldEditManager.setBlocksMulti("world", 6020, 10, 6000, 6021, 11, 6001, "stone",
                new String[] {"broken", "nosuch 10%", "glass lots", "dirt 100%"});
        assertEquals(Material.DIRT, w.getBlockAt(6020, 10, 6000).getType());
        assertEquals(Material.DIRT, w.getBlockAt(6021, 11, 6001).getType());
        assertEquals(Material.SAND, w.getBlockAt(6021, 10, 6000).getType());
        // The 2×2×2 region holds only dirt where stone was, the untouched sand and air.
        assertEquals(Set.of(Material.DIRT, Material.SAND, Material.AIR), types(w, 6020, 10, 6000, 2));
        for (String bad : List.of("Invalid block data format: §6broken", "Invalid block type: §6nosuch",
                "Invalid probability format: §6lots")) {
            // Each bad part is expected at the end of an ERROR line, after §6.
            assertTrue(console.stream().anyMatch(m -> m.contains("ERROR") && m.endsWith(bad)), bad);
        }

        // An unknown target block throws rather than being skipped like a bad entry.
        assertThrows(IllegalArgumentException.class, () -> WorldEditManager.setBlocksMulti("world", 0, 0, 0, 1, 1, 1,
                "nosuch", new String[] {"dirt 100%"}));
        // An unknown world throws from both overloads.
        assertThrows(IllegalArgumentException.class, () -> WorldEditManager.setBlocksMulti("nether", 0, 0, 0, 1, 1, 1,
                "stone", new String[] {"dirt 100%"}));
        assertThrows(IllegalArgumentException.class, () -> WorldEditManager.setBlocksMulti("nether", 0, 0, 0, 1, 1, 1,
                new String[] {"dirt 100%"}));
    }
}
