/*
 * Tests WorldEditManagerV2 batch placement in the live test world. It covers filling a box from
 * legacy weighted strings, the per-chunk per-tick cap, target filtering, seeded random mixes with
 * skipped air, clamping to world height, explicit placement lists, ordering across flushes, the
 * immediate one-block call, and refusal of bad input. Each test gets the world through world(),
 * starts a placement, then waits with Host.await, which ticks the server until the future
 * completes. Results are checked through the five counters of BatchPlaceResult.
 */
package net.ch.dev.napi;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.ch.dev.napi.World.v2.world.BatchPlaceOptions;
import net.ch.dev.napi.World.v2.world.BatchPlaceResult;
import net.ch.dev.napi.World.v2.world.WeightedBlock;
import net.ch.dev.napi.World.v2.world.WorldEditManagerV2;
import net.ch.dev.napi.World.v2.world.WorldEditManagerV2.BlockPlacement;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.data.BlockData;
import org.junit.jupiter.api.Test;

/** Job 14: batch placement spread over ticks per chunk. */
class BatchPlaceTest {

    /**
     * Host.plugin() starts the host and enables Main on first use, so the world exists before it
     * is looked up.
     */
    private static World world() {
        Host.plugin();
        Host.quitAll();
        return Bukkit.getWorld("world");
    }

    /** Types of the blocks from (x, y, z) over dx by dy by dz, y outermost and x innermost. */
    static List<Material> types(World w, int x, int y, int z, int dx, int dy, int dz) {
        // For dx=3, dy=1, dz=1 the list holds x, x+1 and x+2 at a single y and z, which is what
        // the per-chunk checks count.
        List<Material> found = new ArrayList<>();
        for (int j = 0; j < dy; j++)
            for (int k = 0; k < dz; k++)
                for (int i = 0; i < dx; i++) found.add(w.getBlockAt(x + i, y + j, z + k).getType());
        return found;
    }

    static long count(List<Material> types, Material m) {
        return types.stream().filter(t -> t == m).count();
    }

    /**
     * Compares all five counters as one list, so a failure shows every value at once, in the order
     * queued, placed, skipped air, skipped by target, touched chunks.
     */
    private static void assertCounts(BatchPlaceResult r, int queued, int placed, int air, int target, int chunks) {
        assertEquals(List.of(queued, placed, air, target, chunks),
                List.of(r.queuedBlocks(), r.placedBlocks(), r.skippedAir(), r.skippedByTarget(), r.touchedChunks()));
    }

    @Test
    void fillsRegionFromLegacyStrings() throws Exception {
        World w = world();
        // The box is x 6014..6017, y 20..21, z 6100, so 4 by 2 by 1 gives 8 blocks; a single entry
        // at 100% makes every block stone.
        BatchPlaceResult r = Host.await(WorldEditManagerV2.setBlocksMulti("world", 6014, 20, 6100, 6017, 21, 6100,
                new String[] {"stone 100%"}));
        assertEquals(List.of(Material.STONE), types(w, 6014, 20, 6100, 4, 2, 1).stream().distinct().toList());
        // One past the inclusive max corner stays air, so nothing is placed beyond the box.
        assertEquals(Material.AIR, w.getBlockAt(6018, 20, 6100).getType());
        // x 6014 and 6015 fall in chunk 375 (6000..6015) and x 6016 and 6017 in chunk 376
        // (6016..6031), hence two touched chunks.
        assertCounts(r, 8, 8, 0, 0, 2);
    }

    @Test
    void placesAtMostCapPerChunkPerTick() throws Exception {
        World w = world();
        // A cap of two blocks per chunk per tick makes the three blocks in each chunk need two
        // ticks.
        BatchPlaceOptions options = BatchPlaceOptions.builder().blocksPerTickPerChunk(2).build();
        // Counted before the call, so the wait below can tell when both chunk tasks have been
        // added.
        int before = Host.server().getScheduler().getPendingTasks().size();
        var future = WorldEditManagerV2.setBlocksMulti(w, 6013, 20, 6110, 6018, 20, 6110,
                List.of(WeightedBlock.of("dirt", 1)), null, options);
        // No tick until planning has queued both chunk tasks, so that they start on the same tick.
        for (int i = 0; i < 5000 && Host.server().getScheduler().getPendingTasks().size() < before + 2; i++) {
            // The wait ends after about 5000 one-millisecond sleeps even if the tasks never
            // appear.
            Thread.sleep(1);
        }
        // x 6013..6015 lie in chunk 375 and 6016..6018 in chunk 376. The first tick places 2 in
        // each chunk and the second tick places the third, so the expected count goes 2 then 3.
        for (long perChunk = 2; perChunk <= 3; perChunk++) {
            Host.tick(1);
            assertEquals(perChunk, count(types(w, 6013, 20, 6110, 3, 1, 1), Material.DIRT));
            assertEquals(perChunk, count(types(w, 6016, 20, 6110, 3, 1, 1), Material.DIRT));
        }
        // Six blocks in total, all placed, over the two chunks.
        assertCounts(Host.await(future), 6, 6, 0, 0, 2);
    }

    @Test
    void targetFilterSeedAirAndHeight() throws Exception {
        World w = world();
        // Physics is off (false) so the prepared blocks stay exactly as set before the batch runs.
        w.getBlockAt(6030, 20, 6120).setType(Material.SAND, false);
        w.getBlockAt(6031, 21, 6120).setType(Material.SAND, false);
        w.getBlockAt(6030, 21, 6120).setType(Material.GLASS, false);
        // Only blocks that are currently sand are replaced. The 2 by 2 box holds sand at
        // (6030,20), air at (6031,20), glass at (6030,21) and sand at (6031,21).
        BatchPlaceResult r = Host.await(WorldEditManagerV2.setBlocksMulti("world", 6030, 20, 6120, 6031, 21, 6120,
                "minecraft:sand", new String[] {"cobblestone 1"}));
        // Order is y outermost, then x: the two sand blocks became cobblestone, while the air and
        // the glass were left alone.
        assertEquals(List.of(Material.COBBLESTONE, Material.AIR, Material.GLASS, Material.COBBLESTONE),
                types(w, 6030, 20, 6120, 2, 2, 1));
        // All 4 queued, 2 placed, 2 skipped by target; x 6030..6031 both lie in chunk 376.
        assertCounts(r, 4, 2, 0, 2, 1);

        // Stone and air have equal weight, so about half of each box is drawn as air.
        List<WeightedBlock> mix = List.of(WeightedBlock.of("stone", 1), WeightedBlock.of(Material.AIR.createBlockData(), 1));
        // Seed 42 makes both runs draw the same sequence, and skipAir drops the air draws instead
        // of placing them.
        BatchPlaceOptions seeded = BatchPlaceOptions.builder().randomSeed(42).skipAir(true).build();
        BatchPlaceResult a = Host.await(WorldEditManagerV2.setBlocksMulti(w, 6040, 20, 6120, 6043, 23, 6123, mix, null, seeded));
        BatchPlaceResult b = Host.await(WorldEditManagerV2.setBlocksMulti(w, 6050, 20, 6120, 6053, 23, 6123, mix, null, seeded));
        List<Material> layout = types(w, 6040, 20, 6120, 4, 4, 4);
        // Same seed and same box size give the same layout even though the boxes sit at different
        // x.
        assertEquals(layout, types(w, 6050, 20, 6120, 4, 4, 4));
        long stone = count(layout, Material.STONE);
        // Checks that the mix really produced both kinds, out of 4 by 4 by 4 = 64 blocks.
        assertTrue(stone > 0 && stone < 64);
        // Air draws are neither queued nor placed but counted as skipped air, so stone plus
        // skipped air is 64. x 6040..6043 and z 6120..6123 fit in one chunk.
        assertCounts(a, (int) stone, (int) stone, 64 - (int) stone, 0, 1);
        assertCounts(b, (int) stone, (int) stone, 64 - (int) stone, 0, 1);

        // The corners are given top-down and beyond the world's height range; the call orders them
        // and clamps them to -64..319.
        BatchPlaceResult column = Host.await(WorldEditManagerV2.setBlocksMulti(w, 6060, 321, 6120, 6060, -66, 6120,
                List.of(WeightedBlock.of("stone", 1))));
        assertEquals(Material.STONE, w.getBlockAt(6060, -64, 6120).getType());
        assertEquals(Material.STONE, w.getBlockAt(6060, 319, 6120).getType());
        // -64 through 319 inclusive is 319 + 64 + 1 = 384 blocks in one column, so one chunk.
        assertCounts(column, 384, 384, 0, 0, 1);
    }

    @Test
    void placesArbitraryBlocksAndOneBlockNow() throws Exception {
        World w = world();
        BlockData stairs = Bukkit.createBlockData("minecraft:oak_stairs[facing=east]");
        BlockData air = Material.AIR.createBlockData();
        w.getBlockAt(6071, 20, 6130).setType(Material.STONE, false);
        w.getBlockAt(6072, 20, 6130).setType(Material.STONE, false);
        // Holds, in order: stairs, air over stone, stairs in another chunk at x 5990, stairs above
        // the height limit at y 320, a placement with null data, and a null entry.
        List<BlockPlacement> placements = Arrays.asList(new BlockPlacement(6070, 20, 6130, stairs),
                new BlockPlacement(6071, 20, 6130, air), new BlockPlacement(5990, 20, 6130, stairs),
                new BlockPlacement(6070, 320, 6130, stairs), new BlockPlacement(6070, 21, 6130, null), null);
        // The y 320 placement, the null data and the null entry are dropped without appearing in
        // any counter, leaving 3 queued and placed.
        BatchPlaceResult r = Host.await(WorldEditManagerV2.setBlocks(w, placements));
        assertEquals(stairs, w.getBlockAt(6070, 20, 6130).getBlockData());
        assertEquals(stairs, w.getBlockAt(5990, 20, 6130).getBlockData());
        // Without skipAir an air placement is applied like any other block and clears the stone.
        assertEquals(Material.AIR, w.getBlockAt(6071, 20, 6130).getType());
        // x 5990 lies in chunk 374 and x 6070 in chunk 379, hence two chunks.
        assertCounts(r, 3, 3, 0, 0, 2);

        // Arrays.asList gives a fixed-size list that still allows set, so the same list is reused
        // with the air now aimed at the stone at 6072.
        placements.set(1, new BlockPlacement(6072, 20, 6130, air));
        r = Host.await(WorldEditManagerV2.setBlocks(w, placements, BatchPlaceOptions.builder().skipAir(true).build()));
        assertEquals(Material.STONE, w.getBlockAt(6072, 20, 6130).getType());
        // With skipAir the air entry is counted as skipped and not queued, so the stone stays; the
        // two stairs are placed again.
        assertCounts(r, 2, 2, 1, 0, 2);

        // Batches flushed apart take turns in their chunk, so a later placement of a block still wins.
        BlockData glass = Material.GLASS.createBlockData();
        // A flush threshold of 3 sends the first three placements as one batch and the glass as a
        // second batch, each allowed one block per tick per chunk.
        r = Host.await(WorldEditManagerV2.setBlocks(w, List.of(new BlockPlacement(6074, 20, 6130, stairs),
                new BlockPlacement(6075, 20, 6130, stairs), new BlockPlacement(6076, 20, 6130, stairs),
                new BlockPlacement(6076, 20, 6130, glass)),
                BatchPlaceOptions.builder().streamFlushThreshold(3).blocksPerTickPerChunk(1).build()));
        assertEquals(Material.GLASS, w.getBlockAt(6076, 20, 6130).getType());
        // All four blocks lie in chunk 379 (6064..6079), yet touched chunks reads 2, one for each
        // flushed batch.
        assertCounts(r, 4, 4, 0, 0, 2);

        // Placed at once on the calling thread, so the check right after needs no tick or await.
        WorldEditManagerV2.setBlockSync(w, 6073, 20, 6130, Material.GLASS);
        assertEquals(Material.GLASS, w.getBlockAt(6073, 20, 6130).getType());
    }

    @Test
    void parseLegacyDropsBadEntriesAndBadInputIsRefused() {
        World w = world();
        // Dropped: null, blank, a block with no weight, a non-numeric weight, a zero weight, a
        // negative weight and an unknown block. The dirt entry is trimmed and its trailing token
        // ignored; the stairs gain the minecraft: prefix.
        List<WeightedBlock> parsed = WeightedBlock.parseLegacy(new String[] {null, " ", "stone", "stone abc", "stone 0",
                "stone -5%", "nosuch 10", " minecraft:dirt  2.5 extra", "oak_stairs[facing=north] 50%"});
        assertEquals(List.of("minecraft:dirt", "minecraft:oak_stairs[facing=north]"),
                parsed.stream().map(b -> b.blockData().getAsString()).toList());
        // A percent sign is stripped from the weight, so 50% reads as 50.0.
        assertEquals(List.of(2.5, 50.0), parsed.stream().map(WeightedBlock::weight).toList());

        String[] stone = {"stone 10%"};
        // Each bad input here throws right away from the call itself rather than through the
        // returned future: an empty list, legacy strings that all drop out, an unknown target
        // block, and an unknown world name.
        assertThrows(IllegalArgumentException.class,
                () -> WorldEditManagerV2.setBlocksMulti(w, 0, 0, 0, 1, 1, 1, List.of()));
        assertThrows(IllegalArgumentException.class,
                () -> WorldEditManagerV2.setBlocksMulti("world", 0, 0, 0, 1, 1, 1, new String[] {"nosuch 10"}));
        assertThrows(IllegalArgumentException.class,
                () -> WorldEditManagerV2.setBlocksMulti("world", 0, 0, 0, 1, 1, 1, "nosuch", stone));
        assertThrows(IllegalArgumentException.class,
                () -> WorldEditManagerV2.setBlocksMulti("nether", 0, 0, 0, 1, 1, 1, stone));
    }
}
