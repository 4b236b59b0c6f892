/*
 * Writes .schem files as NBT compounds with JNBT into a temporary folder, gzipped or raw, and
 * loads them through AsyncSchematicLoader. The tests then check dimensions, palette block states,
 * derived paste offsets and the failure messages for bad data. Further tests paste SchematicData,
 * loaded or built directly, into the Host world with AsyncSchematicPaster. They check where blocks
 * land, the per-chunk per-tick cap, skipped or placed air, height clipping and the counters in
 * SchematicPasteResult. Host ticks drive placement, and Host.await joins the futures.
 */
package net.ch.dev.napi;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.zip.GZIPOutputStream;

import net.ch.dev.napi.World.v2.schem.AsyncSchematicLoader;
import net.ch.dev.napi.World.v2.schem.AsyncSchematicPaster;
import net.ch.dev.napi.World.v2.schem.PlacedBlockState;
import net.ch.dev.napi.World.v2.schem.SchematicData;
import net.ch.dev.napi.World.v2.schem.SchematicPasteOptions;
import net.ch.dev.napi.World.v2.schem.SchematicPasteResult;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.entity.Player;
import org.jnbt.ByteArrayTag;
import org.jnbt.CompoundTag;
import org.jnbt.IntArrayTag;
import org.jnbt.IntTag;
import org.jnbt.NBTOutputStream;
import org.jnbt.ShortTag;
import org.jnbt.Tag;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Jobs 15 and 16: .schem files written here with JNBT, loaded, then pasted. */
class SchematicTest {

    @TempDir
    Path dir;
    /**
     * Numbers the files s0.schem, s1.schem and so on, so each load within a test writes its own
     * file. The failure test makes five loads at once.
     */
    private int files;

    /** Loads a schematic of the given size (int tags, which later tags may replace). */
    private CompletableFuture<SchematicData> load(boolean gzip, int x, int y, int z, Tag... tags) throws Exception {
        Host.plugin();
        Host.quitAll();
        // The first test passes 0, 0, 0 and then replaces the dimensions with ShortTags 3, 1, 1,
        // which also checks that the loader accepts short dimensions.
        Map<String, Tag> root = new HashMap<>();
        root.put("Width", new IntTag("Width", x));
        root.put("Height", new IntTag("Height", y));
        root.put("Length", new IntTag("Length", z));
        for (Tag tag : tags) root.put(tag.getName(), tag);
        File file = dir.resolve("s" + files++ + ".schem").toFile();
        // The file is closed before loadSchematicAsync reads it; for gzip, closing also writes the
        // stream's trailer.
        try (OutputStream out = new FileOutputStream(file);
                NBTOutputStream nbt = new NBTOutputStream(gzip ? new GZIPOutputStream(out) : out)) {
            nbt.writeTag(new CompoundTag("Schematic", root));
        }
        return AsyncSchematicLoader.loadSchematicAsync(file);
    }

    private static CompoundTag palette(String... keys) {
        Map<String, Tag> map = new HashMap<>();
        // Ids follow argument order: the first key gets 0, the second 1, and so on.
        for (int i = 0; i < keys.length; i++) map.put(keys[i], new IntTag(keys[i], i));
        return new CompoundTag("Palette", map);
    }

    private static IntArrayTag vector(String name, int x, int y, int z) {
        return new IntArrayTag(name, new int[] {x, y, z});
    }

    private static String at(SchematicData data, int x, int y, int z) {
        return data.getState(data.getBlockIndex(x, y, z)).getBlockData().getAsString();
    }

    private static List<Integer> offset(SchematicData data) {
        return List.of(data.getPasteOffsetX(), data.getPasteOffsetY(), data.getPasteOffsetZ());
    }

    private static void assertCounts(SchematicPasteResult r, int queued, int placed, int air, int chunks) {
        assertEquals(List.of(queued, placed, air, chunks),
                List.of(r.queuedBlocks(), r.placedBlocks(), r.skippedAir(), r.touchedChunks()));
    }

    @Test
    void loadsGzipSchematicWithStates() throws Exception {
        SchematicData data = Host.await(load(true, 0, 0, 0, new ShortTag("Width", (short) 3),
                new ShortTag("Height", (short) 1), new ShortTag("Length", (short) 1),
                palette("minecraft:stone", "minecraft:oak_stairs[facing=north]", "minecraft:nosuch"),
                new ByteArrayTag("BlockData", new byte[] {1, 0, 2}),
                vector("Offset", 10, 64, 5), vector("Origin", 12, 60, 5)));
        assertEquals(List.of(3, 1, 1), List.of(data.getWidth(), data.getHeight(), data.getLength()));
        // BlockData {1, 0, 2} picks stairs, stone and "minecraft:nosuch". The unknown id is
        // expected to load as air.
        assertEquals(List.of("minecraft:oak_stairs[facing=north]", "minecraft:stone", "minecraft:air"),
                List.of(at(data, 0, 0, 0), at(data, 1, 0, 0), at(data, 2, 0, 0)));
        // Offset (10, 64, 5) minus Origin (12, 60, 5) gives (-2, 4, 0).
        assertEquals(List.of(-2, 4, 0), offset(data));
    }

    @Test
    void readsRawNbtWideVarintsIntArraysAndOffsets() throws Exception {
        // With 129 entries, id 128 needs two varint bytes. 0x80 0x01 decodes as 0 + (1 << 7) =
        // 128, which is stone. Then 0x00 gives id 0 and 0x7f gives id 127, both unknown names, so
        // both load as air.
        String[] keys = new String[129];
        for (int i = 0; i < 128; i++) keys[i] = "minecraft:unknown" + i;
        keys[128] = "minecraft:stone";
        CompoundTag weOffset = new CompoundTag("Metadata", Map.of("WEOffsetX", new IntTag("WEOffsetX", 1),
                "WEOffsetY", new IntTag("WEOffsetY", 2), "WEOffsetZ", new IntTag("WEOffsetZ", 3)));
        SchematicData wide = Host.await(load(false, 1, 1, 3, palette(keys), weOffset, vector("Offset", 7, 8, 9),
                new ByteArrayTag("BlockData", new byte[] {(byte) 0x80, 0x01, 0x00, 0x7f})));
        assertEquals(List.of("minecraft:stone", "minecraft:air", "minecraft:air"),
                List.of(at(wide, 0, 0, 0), at(wide, 0, 0, 1), at(wide, 0, 0, 2)));
        // When Metadata holds WEOffsetX/Y/Z (1, 2, 3), those values win over Offset (7, 8, 9).
        assertEquals(List.of(1, 2, 3), offset(wide));

        SchematicData ints = Host.await(load(false, 2, 1, 1, palette("minecraft:air", "minecraft:dirt"),
                new IntArrayTag("BlockData", new int[] {1, 0}), vector("Offset", 7, 8, 9)));
        assertEquals(List.of("minecraft:dirt", "minecraft:air"), List.of(at(ints, 0, 0, 0), at(ints, 1, 0, 0)));
        // BlockData given as an int array is read one id per block. With no Origin, Offset (7, 8,
        // 9) is used unchanged.
        assertEquals(List.of(7, 8, 9), offset(ints));
        SchematicData plain = Host.await(load(false, 1, 1, 1, palette("minecraft:dirt"),
                new IntArrayTag("BlockData", new int[] {0})));
        // Neither Offset nor Metadata is present, so the offset is zero.
        assertEquals(List.of(0, 0, 0), offset(plain));
    }

    @Test
    void failsOnMissingOrInconsistentData() throws Exception {
        CompoundTag palette = palette("minecraft:stone", "minecraft:dirt");
        // Maps each expected message fragment to a load. "does not match" is a 2×1×1 shape given
        // one block. "Too many" is three ids for two blocks. "Truncated" is 0x81, whose
        // continuation bit promises a byte that never comes.
        Map<String, CompletableFuture<SchematicData>> failures = Map.of(
                "Missing Palette", load(false, 1, 1, 1, new IntArrayTag("BlockData", new int[] {0})),
                "Missing BlockData", load(true, 1, 1, 1, palette),
                "does not match", load(false, 2, 1, 1, palette, new IntArrayTag("BlockData", new int[] {0})),
                "Too many", load(false, 1, 1, 2, palette, new ByteArrayTag("BlockData", new byte[] {0, 1, 1})),
                "Truncated", load(false, 1, 1, 1, palette, new ByteArrayTag("BlockData", new byte[] {(byte) 0x81})));
        failures.forEach((reason, future) -> {
            ExecutionException e = assertThrows(ExecutionException.class, () -> Host.await(future));
            // The reason is expected two causes deep: the future's failure wraps the error that
            // carries the message.
            assertTrue(e.getCause().getCause().getMessage().contains(reason), e.getCause().getCause().toString());
        });
    }

    @Test
    void pastesAtLocationSkippingAir() throws Exception {
        // Ids {1, 2, 0, 1} mean stone, stairs, air, stone. With Offset (1, 0, -1) and Origin (0,
        // 0, 0), the offset is (1, 0, -1).
        SchematicData data = Host.await(load(false, 2, 2, 1,
                palette("minecraft:air", "minecraft:stone", "minecraft:oak_stairs[facing=north]"),
                new IntArrayTag("BlockData", new int[] {1, 2, 0, 1}),
                vector("Offset", 1, 0, -1), vector("Origin", 0, 0, 0)));
        World w = Bukkit.getWorld("world");
        // Dirt stands where the air cell lands, so a skipped air block must leave it in place.
        w.getBlockAt(6201, 31, 6199).setType(Material.DIRT, false);
        // The location floors to block (6200, 30, 6200), and the offset moves the corner to (6201,
        // 30, 6199). Index 1 lands at x + 1 and index 2 at y + 1.
        SchematicPasteResult r = Host.await(AsyncSchematicPaster.paste(new Location(w, 6200.7, 30, 6200.2), data,
                Host.plugin()));
        assertEquals(List.of(Material.STONE, Material.OAK_STAIRS, Material.DIRT, Material.STONE),
                BatchPlaceTest.types(w, 6201, 30, 6199, 2, 2, 1));
        assertEquals("minecraft:oak_stairs[facing=north]", w.getBlockAt(6202, 30, 6199).getBlockData().getAsString());
        // Four cells give 3 queued and placed, 1 air skipped, all in one chunk.
        assertCounts(r, 3, 3, 1, 1);
    }

    @Test
    void capsPerChunkPlacesAirWhenAskedAndClipsHeight() throws Exception {
        Host.plugin();
        Host.quitAll();
        World w = Bukkit.getWorld("world");
        PlacedBlockState[] palette = {PlacedBlockState.of(Material.AIR.createBlockData()),
                PlacedBlockState.of(Material.GLASS.createBlockData())};
        // A 3×1×2 shape in which ids 0 are air. It is built directly, without a file.
        SchematicData data = new SchematicData(3, 1, 2, palette, new int[] {1, 1, 0, 1, 1, 0});
        for (int i = 0; i < 3; i++)
            for (int k = 0; k < 2; k++) w.getBlockAt(6210 + i, 30, 6200 + k).setType(Material.DIRT, false);
        SchematicPasteOptions options = SchematicPasteOptions.builder().skipAir(false).blocksPerTickPerChunk(2).build();
        var future = AsyncSchematicPaster.paste(new Location(w, 6210, 30, 6200), data, Host.plugin(), options);
        Host.tickUntil(() -> changed(w) > 0);
        // Six blocks in one chunk with a cap of 2 make the changed count step 2, 4, 6 on
        // successive ticks.
        for (int placed = 2; placed <= 6; placed += 2) {
            assertEquals(placed, changed(w));
            Host.tick(1);
        }
        assertEquals(List.of(Material.GLASS, Material.GLASS, Material.AIR, Material.GLASS, Material.GLASS, Material.AIR),
                BatchPlaceTest.types(w, 6210, 30, 6200, 3, 1, 2));
        // skipAir(false) places the two air cells too, so nothing is skipped: 6 queued and placed.
        assertCounts(Host.await(future), 6, 6, 0, 1);

        // Batches flushed apart take turns in their chunk, so it never passes its cap in a tick.
        var column = AsyncSchematicPaster.paste(new Location(w, 6230, 30, 6200), new SchematicData(1, 3, 1, palette,
                new int[] {1, 1, 1}), Host.plugin(),
                SchematicPasteOptions.builder().streamFlushThreshold(1).blocksPerTickPerChunk(1).build());
        Thread.sleep(200); // lets planning queue every batch before the first tick
        for (long placed = 0, now; !column.isDone(); placed = now) {
            Host.tick(1);
            now = BatchPlaceTest.count(BatchPlaceTest.types(w, 6230, 30, 6200, 1, 3, 1), Material.GLASS);
            assertTrue(now - placed <= 1, (now - placed) + " placed in one tick");
        }
        // The three single-block batches share one chunk column, yet touchedChunks is expected to
        // read 3.
        assertCounts(column.get(), 3, 3, 0, 3);

        Player player = Host.join("Paster"); // stands at 0, 64, 0
        // The offset (6220, 255, 6200) is added to the player's 0, 64, 0, giving 6220, 319, 6200.
        // Of the three cells at y 319–321, only y 319 is expected to be placed, hence one block.
        SchematicData tall = new SchematicData(1, 3, 1, 6220, 255, 6200, palette, new int[] {1, 1, 1});
        assertCounts(Host.await(AsyncSchematicPaster.paste(player, tall, Host.plugin())), 1, 1, 0, 1);
        assertEquals(Material.GLASS, w.getBlockAt(6220, 319, 6200).getType());
    }

    private static long changed(World w) {
        // Counts how many of the six cells are no longer dirt.
        return 6 - BatchPlaceTest.count(BatchPlaceTest.types(w, 6210, 30, 6200, 3, 1, 2), Material.DIRT);
    }
}
