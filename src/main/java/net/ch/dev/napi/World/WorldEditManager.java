/*
 * Fills a cuboid between two corners in a named world with randomly chosen block types, through a
 * WorldEdit edit session that is committed at the end. Both static methods parse the same "<block
 * id> <N>%" entries into a map from block type to percent chance, then roll Math.random for each
 * position. The first overload rolls every entry at every position, while the second touches only
 * positions that currently hold the target block type and stops at the first successful roll. Both
 * require the world to exist and to have a WorldGuard region manager, and WorldEdit failures
 * surface as RuntimeException.
 */
package net.ch.dev.napi.World;

import com.sk89q.worldedit.EditSession;
import com.sk89q.worldedit.WorldEdit;
import com.sk89q.worldedit.WorldEditException;
import com.sk89q.worldedit.bukkit.BukkitAdapter;
import com.sk89q.worldedit.function.operation.Operations;
import com.sk89q.worldedit.math.BlockVector3;
import com.sk89q.worldedit.regions.CuboidRegion;
import com.sk89q.worldedit.world.block.BlockState;
import com.sk89q.worldedit.world.block.BlockType;
import com.sk89q.worldedit.world.block.BlockTypes;
import com.sk89q.worldguard.WorldGuard;
import com.sk89q.worldguard.bukkit.WorldGuardPlugin;
import com.sk89q.worldguard.protection.managers.RegionManager;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.ch.dev.napi.ManLogger;

import org.bukkit.Bukkit;
import org.bukkit.World;

public class WorldEditManager {

    private final WorldGuardPlugin worldGuardPlugin;

    @Deprecated(since = "3.4.5", forRemoval = true)
    public WorldEditManager() {
        // Looks up the WorldGuard plugin through Bukkit and fails with IllegalStateException when
        // it is not loaded.
        this.worldGuardPlugin = (WorldGuardPlugin) Bukkit.getPluginManager().getPlugin("WorldGuard");
        if (worldGuardPlugin == null) {
            throw new IllegalStateException("WorldGuard plugin not found!");
        }
    }

    @Deprecated(since = "3.4.5", forRemoval = true)
    public static void setBlocksMulti(String worldName, int x1, int y1, int z1, int x2, int y2, int z2, String[] blockData) {
        World bukkitWorld = Bukkit.getWorld(worldName);
        if (bukkitWorld == null) {
            throw new IllegalArgumentException("World " + worldName + " does not exist!");
        }

        com.sk89q.worldedit.world.World world = BukkitAdapter.adapt(bukkitWorld);
        RegionManager regionManager = WorldGuard.getInstance().getPlatform().getRegionContainer().get(world);
        // The call fails when WorldGuard has no region manager for this world.
        if (regionManager == null) {
            throw new IllegalStateException("RegionManager not found for world " + worldName);
        }
        Map<BlockType, Integer> blockProbabilityMap = new HashMap<>();
        // Each entry is "<block id> <N>%" separated by a single space, e.g. "stone 30%"; entries
        // without a trailing percent number or with an unknown block id are skipped.
        for (String data : blockData) {
            String[] parts = data.split(" ");
            if (parts.length < 2) {
                continue;
            }
            String blockInfo = parts[0];
            String probability = parts[1];
            BlockType blockType = BlockTypes.get(blockInfo);
            if (blockType == null) {
                continue;
            }
            // The pattern takes the first run of digits followed by '%' anywhere in the second
            // token, so "30%" and "~30%" both give 30. A digit run too large for an int throws
            // NumberFormatException.
            Pattern pattern = Pattern.compile("(\\d+)%");
            Matcher matcher = pattern.matcher(probability);
            if (matcher.find()) {
                int chance = Integer.parseInt(matcher.group(1));
                // When a block id is listed twice, the chance from its later entry is kept.
                blockProbabilityMap.put(blockType, chance);
            }
        }
        // The session is closed by try-with-resources after the commit completes.
        try (EditSession editSession = WorldEdit.getInstance().newEditSession(world)) {
            BlockVector3 pos1 = BlockVector3.at(x1, y1, z1);
            BlockVector3 pos2 = BlockVector3.at(x2, y2, z2);
            // CuboidRegion accepts the corners in any order, so x1 greater than x2 still covers
            // the same box.
            CuboidRegion region = new CuboidRegion(pos1, pos2);
            for (BlockVector3 position : region) {
                // Every entry rolls independently at every position, and each success overwrites
                // the block set by an earlier one. With "stone 100%" and "dirt 50%", a position
                // ends as whichever succeeding entry comes last in HashMap order; when every roll
                // fails, the block is left as it was.
                for (Map.Entry<BlockType, Integer> entry : blockProbabilityMap.entrySet()) {
                    int probability = entry.getValue();
                    // Math.random()*100 lies in [0,100), so a chance of 0 never places and a
                    // chance of 100 or more always places.
                    if (Math.random() * 100 < probability) {
                        BlockState blockState = entry.getKey().getDefaultState();
                        editSession.setBlock(position, blockState);
                    }
                }
            }
            Operations.complete(editSession.commit());
        } catch (WorldEditException e) {
            throw new RuntimeException("WorldEdit operation failed!", e);
        }
    }

    @Deprecated(since = "3.4.5", forRemoval = true)
    public static void setBlocksMulti(String worldName, int x1, int y1, int z1, int x2, int y2, int z2, String targetBlock, String[] blockData) {
        World bukkitWorld = Bukkit.getWorld(worldName);
        if (bukkitWorld == null) {
            throw new IllegalArgumentException("World " + worldName + " does not exist!");
        }
        com.sk89q.worldedit.world.World world = BukkitAdapter.adapt(bukkitWorld);
        RegionManager regionManager = WorldGuard.getInstance().getPlatform().getRegionContainer().get(world);
        if (regionManager == null) {
            throw new IllegalStateException("RegionManager not found for world " + worldName);
        }
        // Unlike the block list entries, an unknown target id aborts the whole call.
        BlockType targetBlockType = BlockTypes.get(targetBlock);
        if (targetBlockType == null) {
            throw new IllegalArgumentException("Invalid target block type: " + targetBlock);
        }
        Map<BlockType, Integer> blockProbabilityMap = new HashMap<>();
        for (String data : blockData) {
            String[] parts = data.split(" ");
            if (parts.length < 2) {
                // This overload logs each malformed entry through ManLogger and skips it instead
                // of failing.
                ManLogger.error("&8[WorldEditManager] &fInvalid block data format: &6" + data);
                continue;
            }
            String blockInfo = parts[0];
            String probability = parts[1];
            BlockType blockType = BlockTypes.get(blockInfo);
            if (blockType == null) {
                ManLogger.error("&8[WorldEditManager] &fInvalid block type: &6" + blockInfo);
                continue;
            }
            Pattern pattern = Pattern.compile("(\\d+)%");
            Matcher matcher = pattern.matcher(probability);
            if (matcher.find()) {
                int chance = Integer.parseInt(matcher.group(1));
                blockProbabilityMap.put(blockType, chance);
            } else {
                ManLogger.error("&8[WorldEditManager] &fInvalid probability format: &6" + probability);
            }
        }
        try (EditSession editSession = WorldEdit.getInstance().newEditSession(world)) {
            BlockVector3 pos1 = BlockVector3.at(x1, y1, z1);
            BlockVector3 pos2 = BlockVector3.at(x2, y2, z2);
            CuboidRegion region = new CuboidRegion(pos1, pos2);
            for (BlockVector3 position : region) {
                // Only positions whose current block type equals the target are changed, and the
                // block is read through the edit session.
                BlockState currentState = editSession.getBlock(position);
                if (currentState.getBlockType().equals(targetBlockType)) {
                    // Entries are tried in HashMap order and the first successful roll wins, so
                    // later entries get only the remaining chance. With target stone and dirt
                    // tried before gravel, each at 50%, a stone block becomes dirt 50% of the
                    // time, becomes gravel 25% and stays stone 25%.
                    for (Map.Entry<BlockType, Integer> entry : blockProbabilityMap.entrySet()) {
                        int probability = entry.getValue();
                        if (Math.random() * 100 < probability) {
                            BlockState newState = entry.getKey().getDefaultState();
                            editSession.setBlock(position, newState);
                            break;
                        }
                    }
                }
            }
            // Nothing is written until the commit completes here, and a WorldEditException is
            // rethrown as RuntimeException.
            Operations.complete(editSession.commit());
        } catch (WorldEditException e) {
            throw new RuntimeException("WorldEdit operation failed!", e);
        }
    }

}
