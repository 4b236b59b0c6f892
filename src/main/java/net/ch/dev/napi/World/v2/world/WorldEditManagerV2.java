/*
 * Places many blocks without blocking the caller, either as a cuboid filled with weighted random
 * picks or as an arbitrary collection of placements. Each entry point validates on the calling
 * thread. An asynchronous Bukkit task then groups block commands by packed chunk key and hands
 * them to flushChunkMap each time the buffered count reaches the threshold, and once more at the
 * end. flushChunkMap loads each chunk asynchronously and runs a fixed-rate region task that
 * applies a capped number of commands per run, queuing later flushes of a chunk behind earlier
 * ones via chunkTails.
 */
package net.ch.dev.napi.World.v2.world;

import io.papermc.paper.threadedregions.scheduler.RegionScheduler;

import it.unimi.dsi.fastutil.longs.Long2ObjectMap;
import it.unimi.dsi.fastutil.longs.Long2ObjectOpenHashMap;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.Random;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ThreadLocalRandom;
import java.util.concurrent.atomic.AtomicInteger;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.data.BlockData;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.java.JavaPlugin;

public final class WorldEditManagerV2 {

    private WorldEditManagerV2() {
    }

    // Legacy compatibility API
    public static CompletableFuture<BatchPlaceResult> setBlocksMulti(String worldName, int x1, int y1, int z1,
            int x2, int y2, int z2, String[] blockData) {
        // An unknown world name throws IllegalArgumentException at once; an array whose every
        // entry is dropped by parseLegacy ends in the main overload's empty-list exception, which
        // is also thrown on the calling thread.
        World world = resolveWorld(worldName);
        List<WeightedBlock> weightedBlocks = WeightedBlock.parseLegacy(blockData);
        return setBlocksMulti(world, x1, y1, z1, x2, y2, z2, weightedBlocks, null,
                BatchPlaceOptions.defaults());
    }

    // Legacy compatibility API with target filter
    public static CompletableFuture<BatchPlaceResult> setBlocksMulti(String worldName, int x1, int y1, int z1,
            int x2, int y2, int z2, String targetBlock, String[] blockData) {
        World world = resolveWorld(worldName);
        List<WeightedBlock> weightedBlocks = WeightedBlock.parseLegacy(blockData);
        // Unlike bad block entries, which are skipped, a bad target is an error.
        Material targetMaterial = WeightedBlock.parseMaterial(targetBlock);
        if (targetMaterial == null) {
            throw new IllegalArgumentException("Invalid target block: " + targetBlock);
        }
        return setBlocksMulti(world, x1, y1, z1, x2, y2, z2, weightedBlocks, targetMaterial,
                BatchPlaceOptions.defaults());
    }

    // Standard v2 API
    public static CompletableFuture<BatchPlaceResult> setBlocksMulti(World world, int x1, int y1, int z1,
            int x2, int y2, int z2, List<WeightedBlock> weightedBlocks) {
        return setBlocksMulti(world, x1, y1, z1, x2, y2, z2, weightedBlocks, null,
                BatchPlaceOptions.defaults());
    }

    // Standard v2 API with optional target filter
    public static CompletableFuture<BatchPlaceResult> setBlocksMulti(World world, int x1, int y1, int z1,
            int x2, int y2, int z2, List<WeightedBlock> weightedBlocks, Material targetBlock,
            BatchPlaceOptions options) {
        // All argument checks throw synchronously before any task is scheduled; failures after
        // that arrive only through the returned future.
        Objects.requireNonNull(world, "world");
        Objects.requireNonNull(weightedBlocks, "weightedBlocks");
        Objects.requireNonNull(options, "options");
        if (weightedBlocks.isEmpty()) {
            throw new IllegalArgumentException("weightedBlocks is empty");
        }

        Plugin plugin = JavaPlugin.getProvidingPlugin(WorldEditManagerV2.class);
        WeightedPicker picker = new WeightedPicker(weightedBlocks);

        // Corners may come in either order and both ends are inclusive, so corners (0,64,0) and
        // (1,65,1) cover 8 blocks.
        int minX = Math.min(x1, x2);
        int maxX = Math.max(x1, x2);
        int minY = Math.min(y1, y2);
        int maxY = Math.max(y1, y2);
        int minZ = Math.min(z1, z2);
        int maxZ = Math.max(z1, z2);

        // Read on the calling thread; layers outside minHeight (inclusive) to maxHeight
        // (exclusive) are skipped without being counted.
        int worldMinY = world.getMinHeight();
        int worldMaxY = world.getMaxHeight();

        long startedAt = System.currentTimeMillis();
        CompletableFuture<BatchPlaceResult> resultFuture = new CompletableFuture<>();
        AtomicInteger placedBlocks = new AtomicInteger();
        AtomicInteger skippedAir = new AtomicInteger();
        AtomicInteger skippedByTarget = new AtomicInteger();

        Bukkit.getScheduler().runTaskAsynchronously(plugin, () -> {
            List<CompletableFuture<Void>> chunkFutures = Collections.synchronizedList(new ArrayList<>());
            Long2ObjectOpenHashMap<List<BlockSetCommand>> map = new Long2ObjectOpenHashMap<>();
            Long2ObjectOpenHashMap<CompletableFuture<Void>> chunkTails = new Long2ObjectOpenHashMap<>();
            int commandsInMemory = 0;
            int queuedBlocks = 0;
            // Whichever generator is chosen is used only inside this asynchronous task.
            Random random = options.randomSeed() == null
                    ? ThreadLocalRandom.current()
                    : new Random(options.randomSeed());

            try {
                // Iterating y, then z, then x appends each chunk's commands bottom layer first,
                // and that order is kept when they are applied.
                for (int y = minY; y <= maxY; y++) {
                    if (y < worldMinY || y >= worldMaxY) {
                        continue;
                    }
                    for (int z = minZ; z <= maxZ; z++) {
                        for (int x = minX; x <= maxX; x++) {
                            WeightedBlock weighted = picker.pick(random);
                            if (weighted == null) {
                                continue;
                            }
                            // Air picks are counted and never queued, so they add nothing to
                            // queuedBlocks or to chunk work.
                            if (options.skipAir() && weighted.isAir()) {
                                skippedAir.incrementAndGet();
                                continue;
                            }

                            // The arithmetic shift floors toward negative infinity, so x = -1
                            // falls in chunk -1 and x = 17 in chunk 1.
                            long chunkKey = chunkKey(x >> 4, z >> 4);
                            List<BlockSetCommand> list = map.get(chunkKey);
                            if (list == null) {
                                list = new ArrayList<>();
                                map.put(chunkKey, list);
                            }
                            list.add(new BlockSetCommand(x, y, z, weighted.blockData()));
                            commandsInMemory++;
                            queuedBlocks++;

                            // Caps how many commands sit in the map at once. Clearing the map
                            // after a flush is sound because flushChunkMap copies each list into
                            // its own queue; chunkFutures gains one future per chunk present in
                            // each flush.
                            if (commandsInMemory >= options.streamFlushThreshold()) {
                                chunkFutures.addAll(flushChunkMap(plugin, world, map, targetBlock, options,
                                        placedBlocks, skippedByTarget, chunkTails));
                                map.clear();
                                commandsInMemory = 0;
                            }
                        }
                    }
                }

                // Flushes whatever remains below the threshold; without this the last partial
                // batch would never be placed.
                if (!map.isEmpty()) {
                    chunkFutures.addAll(flushChunkMap(plugin, world, map, targetBlock, options, placedBlocks,
                            skippedByTarget, chunkTails));
                    map.clear();
                }
            } catch (Throwable throwable) {
                // Fails the result but does not stop chunk tasks from earlier flushes, which keep
                // placing blocks.
                resultFuture.completeExceptionally(throwable);
                return;
            }

            // Effectively final copy of the loop counter so the completion lambda can capture it.
            int finalQueuedBlocks = queuedBlocks;
            // Runs on whichever thread completes the last chunk future, or at once on this task's
            // thread if every chunk future is already done or none exist. Any chunk failure,
            // including a failed chunk load, fails the whole result.
            CompletableFuture.allOf(chunkFutures.toArray(new CompletableFuture[0]))
                    .whenComplete((unused, failure) -> {
                        if (failure != null) {
                            resultFuture.completeExceptionally(failure);
                            return;
                        }
                        // touchedChunks is the number of chunk futures, so a chunk flushed twice
                        // counts twice; durationMs runs from the call to this completion.
                        resultFuture.complete(new BatchPlaceResult(
                                finalQueuedBlocks,
                                placedBlocks.get(),
                                skippedAir.get(),
                                skippedByTarget.get(),
                                chunkFutures.size(),
                                System.currentTimeMillis() - startedAt
                        ));
                    });
        });

        return resultFuture;
    }

    // Batch placer for arbitrary block placements.
    public static CompletableFuture<BatchPlaceResult> setBlocks(World world,
            Collection<BlockPlacement> placements) {
        return setBlocks(world, placements, BatchPlaceOptions.defaults());
    }

    public static CompletableFuture<BatchPlaceResult> setBlocks(World world,
            Collection<BlockPlacement> placements, BatchPlaceOptions options) {
        Objects.requireNonNull(world, "world");
        Objects.requireNonNull(placements, "placements");
        Objects.requireNonNull(options, "options");

        Plugin plugin = JavaPlugin.getProvidingPlugin(WorldEditManagerV2.class);
        int worldMinY = world.getMinHeight();
        int worldMaxY = world.getMaxHeight();
        long startedAt = System.currentTimeMillis();

        CompletableFuture<BatchPlaceResult> resultFuture = new CompletableFuture<>();
        AtomicInteger placedBlocks = new AtomicInteger();
        AtomicInteger skippedAir = new AtomicInteger();
        AtomicInteger queuedBlocks = new AtomicInteger();

        Bukkit.getScheduler().runTaskAsynchronously(plugin, () -> {
            List<CompletableFuture<Void>> chunkFutures = Collections.synchronizedList(new ArrayList<>());
            Long2ObjectOpenHashMap<List<BlockSetCommand>> map = new Long2ObjectOpenHashMap<>();
            Long2ObjectOpenHashMap<CompletableFuture<Void>> chunkTails = new Long2ObjectOpenHashMap<>();
            int commandsInMemory = 0;

            try {
                for (BlockPlacement placement : placements) {
                    // Null entries, entries with null block data and entries outside the world's
                    // height range are dropped silently and appear in none of the counters.
                    if (placement == null || placement.blockData() == null) {
                        continue;
                    }
                    int y = placement.y();
                    if (y < worldMinY || y >= worldMaxY) {
                        continue;
                    }
                    if (options.skipAir()) {
                        Material material = placement.blockData().getMaterial();
                        if (material == Material.AIR || material == Material.CAVE_AIR
                                || material == Material.VOID_AIR) {
                            skippedAir.incrementAndGet();
                            continue;
                        }
                    }

                    // Same floor-dividing chunk grouping as setBlocksMulti; entries keep their
                    // iteration order within each chunk.
                    long chunkKey = chunkKey(placement.x() >> 4, placement.z() >> 4);
                    List<BlockSetCommand> list = map.get(chunkKey);
                    if (list == null) {
                        list = new ArrayList<>();
                        map.put(chunkKey, list);
                    }
                    list.add(new BlockSetCommand(placement.x(), placement.y(), placement.z(), placement.blockData()));
                    commandsInMemory++;
                    queuedBlocks.incrementAndGet();

                    if (commandsInMemory >= options.streamFlushThreshold()) {
                        // With a null target nothing is ever skipped by target, so a throwaway
                        // counter fills that parameter and the result reports 0.
                        chunkFutures.addAll(flushChunkMap(plugin, world, map, null, options, placedBlocks,
                                new AtomicInteger(), chunkTails));
                        map.clear();
                        commandsInMemory = 0;
                    }
                }

                if (!map.isEmpty()) {
                    chunkFutures.addAll(flushChunkMap(plugin, world, map, null, options, placedBlocks,
                            new AtomicInteger(), chunkTails));
                    map.clear();
                }
            } catch (Throwable throwable) {
                resultFuture.completeExceptionally(throwable);
                return;
            }

            CompletableFuture.allOf(chunkFutures.toArray(new CompletableFuture[0]))
                    .whenComplete((unused, failure) -> {
                        if (failure != null) {
                            resultFuture.completeExceptionally(failure);
                            return;
                        }
                        resultFuture.complete(new BatchPlaceResult(
                                queuedBlocks.get(),
                                placedBlocks.get(),
                                skippedAir.get(),
                                0,
                                chunkFutures.size(),
                                System.currentTimeMillis() - startedAt
                        ));
                    });
        });

        return resultFuture;
    }

    /**
     * Sets the type immediately on the calling thread with physics updates off; it does no
     * scheduling, so the caller must already be on a thread allowed to change that block.
     */
    public static void setBlockSync(World world, int x, int y, int z, Material material) {
        Objects.requireNonNull(world, "world");
        Objects.requireNonNull(material, "material");
        world.getBlockAt(x, y, z).setType(material, false);
    }

    /**
     * Starts one chain of work per non-empty chunk list and returns their futures in map order.
     * The caller's lists are not touched after being copied into an ArrayDeque, which is what lets
     * the caller clear the map right after.
     */
    private static List<CompletableFuture<Void>> flushChunkMap(
            Plugin plugin,
            World world,
            Long2ObjectMap<List<BlockSetCommand>> chunkMap,
            Material targetBlock,
            BatchPlaceOptions options,
            AtomicInteger placedBlocks,
            AtomicInteger skippedByTarget,
            Long2ObjectMap<CompletableFuture<Void>> chunkTails) {
        List<CompletableFuture<Void>> futures = new ArrayList<>(chunkMap.size());
        RegionScheduler regionScheduler = Bukkit.getRegionScheduler();

        for (Long2ObjectMap.Entry<List<BlockSetCommand>> entry : chunkMap.long2ObjectEntrySet()) {
            long key = entry.getLongKey();
            // Unpacks chunkKey: the high 32 bits give cx, and the int cast keeps the low 32 bits
            // with their sign, so chunkKey(-1, 2) comes back as cx = -1, cz = 2.
            int cx = (int) (key >> 32);
            int cz = (int) key;
            List<BlockSetCommand> commands = entry.getValue();
            if (commands == null || commands.isEmpty()) {
                continue;
            }

            ArrayDeque<BlockSetCommand> queue = new ArrayDeque<>(commands);
            CompletableFuture<Void> chunkFuture = new CompletableFuture<>();
            futures.add(chunkFuture);
            // A chunk flushed before starts this queue only once its earlier queue drains, so it keeps
            // its per-tick cap and its placement order.
            CompletableFuture<Void> previous = chunkTails.getOrDefault(key, CompletableFuture.completedFuture(null));
            chunkTails.put(key, chunkFuture);

            // If the previous tail failed, thenCompose passes that failure on without loading the
            // chunk, so this chunk's future fails too, and so does every later flush of the same
            // chunk.
            previous.thenCompose(unused -> world.getChunkAtAsync(cx, cz, true, true)).whenComplete((chunk, throwable) -> {
                if (throwable != null) {
                    chunkFuture.completeExceptionally(throwable);
                    return;
                }

                // Each run applies at most blocksPerTickPerChunk commands, and a target mismatch
                // uses up a slot just like a placement. The queue counts as empty only when a poll
                // returns null. With a cap of 1500, 3200 commands finish in the third run after
                // 200 more, while exactly 3000 need a third run just to complete the future.
                regionScheduler.runAtFixedRate(plugin, world, cx, cz, task -> {
                    int processed = 0;
                    while (processed < options.blocksPerTickPerChunk()) {
                        BlockSetCommand cmd = queue.pollFirst();
                        if (cmd == null) {
                            task.cancel();
                            chunkFuture.complete(null);
                            return;
                        }

                        Block block = world.getBlockAt(cmd.x(), cmd.y(), cmd.z());
                        // The type is read at apply time, so an earlier command in the same job
                        // can change whether a later one at the same spot still matches.
                        if (targetBlock != null && block.getType() != targetBlock) {
                            skippedByTarget.incrementAndGet();
                            processed++;
                            continue;
                        }
                        // The false argument turns off physics updates for each placed block.
                        block.setBlockData(cmd.blockData(), false);
                        placedBlocks.incrementAndGet();
                        processed++;
                    }
                }, options.initialDelayTicks(), options.periodTicks());
            });
        }

        return futures;
    }

    private static World resolveWorld(String worldName) {
        World world = Bukkit.getWorld(worldName);
        if (world == null) {
            throw new IllegalArgumentException("World " + worldName + " does not exist");
        }
        return world;
    }

    private static long chunkKey(int chunkX, int chunkZ) {
        // Packs chunk x into the high 32 bits and chunk z into the low 32 bits; z is masked to its
        // unsigned 32 bits so a negative value doesn't set the high bits.
        return ((long) chunkX << 32) | (chunkZ & 0xffffffffL);
    }

    /**
     * Cumulative-weight sampler built once per setBlocksMulti call; its total check rejects an
     * empty list, which setBlocksMulti already refuses earlier.
     */
    private static final class WeightedPicker {

        private final WeightedBlock[] blocks;
        private final double[] cumulative;
        private final double total;

        private WeightedPicker(List<WeightedBlock> weightedBlocks) {
            this.blocks = weightedBlocks.toArray(new WeightedBlock[0]);
            this.cumulative = new double[blocks.length];

            double running = 0D;
            for (int i = 0; i < blocks.length; i++) {
                running += blocks[i].weight();
                cumulative[i] = running;
            }
            this.total = running;
            if (total <= 0D) {
                throw new IllegalArgumentException("Total weight must be > 0");
            }
        }

        /**
         * Draws a value in [0, total) and returns the first block whose running sum exceeds it;
         * weights 70 and 30 give sums 70 and 100, so 69.9 picks the first and 70.0 the second. The
         * final return covers a draw that rounding leaves at or past the last sum; each pick scans
         * the sums linearly.
         */
        private WeightedBlock pick(Random random) {
            double value = random.nextDouble() * total;
            for (int i = 0; i < cumulative.length; i++) {
                if (value < cumulative[i]) {
                    return blocks[i];
                }
            }
            return blocks[blocks.length - 1];
        }
    }

    /**
     * Internal per-block command; lists of these are copied into each chunk's queue.
     */
    private record BlockSetCommand(int x, int y, int z, BlockData blockData) {
    }

    /**
     * Public input type for setBlocks; an entry with null blockData is skipped.
     */
    public record BlockPlacement(int x, int y, int z, BlockData blockData) {
    }
}
