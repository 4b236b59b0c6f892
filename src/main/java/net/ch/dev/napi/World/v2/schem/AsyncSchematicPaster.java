package net.ch.dev.napi.World.v2.schem;

import io.papermc.paper.threadedregions.scheduler.RegionScheduler;

import it.unimi.dsi.fastutil.longs.Long2ObjectMap;
import it.unimi.dsi.fastutil.longs.Long2ObjectOpenHashMap;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.atomic.AtomicInteger;

import net.ch.dev.napi.ManLogger;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;

/*
  RU: Асинхронная вставка схемы с потоковой выгрузкой по чанкам.
  EN: Asynchronous schematic paste with chunk-stream flushing.
  DE: Asynchrones Einfügen von Schematics mit Chunk-Streaming-Leerung.
  ES: Pegado asincrónico de esquemas con vaciado por streaming de chunks.
  FR: Collage asynchrone de schémas avec vidage par flux de chunks.
*/
public final class AsyncSchematicPaster {
    private AsyncSchematicPaster() {
    }

    /*
      RU: Вставить схему вокруг позиции игрока.
      EN: Paste schematic around player position.
      DE: Schema bei Spielerposition einfügen.
      ES: Pegar esquema alrededor de la posición del jugador.
      FR: Coller le schéma autour de la position du joueur.
    */
    public static CompletableFuture<SchematicPasteResult> paste(Player player, SchematicData data, Plugin plugin) {
        Objects.requireNonNull(player, "player");
        return paste(player.getLocation(), data, plugin, SchematicPasteOptions.defaults());
    }

    /*
      RU: Вставить схему вокруг позиции игрока (кастомные настройки).
      EN: Paste schematic around player position (custom options).
      DE: Schema bei Spielerposition einfügen (benutzerdefinierte Optionen).
      ES: Pegar esquema alrededor de la posición del jugador (opciones personalizadas).
      FR: Coller le schéma autour de la position du joueur (options personnalisées).
    */
    public static CompletableFuture<SchematicPasteResult> paste(
            Player player,
            SchematicData data,
            Plugin plugin,
            SchematicPasteOptions options
    ) {
        Objects.requireNonNull(player, "player");
        return paste(player.getLocation(), data, plugin, options);
    }

    /*
      RU: Вставить схему относительно локации (по умолчанию с параметрами).
      EN: Paste schematic relative to location (default options).
      DE: Schema relativ zur Position einfügen (Standardoptionen).
      ES: Pegar esquema relativo a la ubicación (opciones predeterminadas).
      FR: Coller le schéma par rapport à l'emplacement (options par défaut).
    */
    public static CompletableFuture<SchematicPasteResult> paste(Location base, SchematicData data, Plugin plugin) {
        return paste(base, data, plugin, SchematicPasteOptions.defaults());
    }

    /*
      RU: Вставить схему относительно локации: команды группируются по чанкам и выгружаются порциями.
      EN: Paste schematic relative to location: commands are grouped by chunk and flushed in batches.
      DE: Schema relativ zur Position einfügen: Befehle werden nach Chunk gruppiert und stapelweise geleert.
      ES: Pegar esquema relativo a la ubicación: los comandos se agrupan por chunk y se vacían por lotes.
      FR: Coller le schéma par rapport à l'emplacement : les commandes sont regroupées par chunk et vidées par lots.
    */
    public static CompletableFuture<SchematicPasteResult> paste(
            Location base,
            SchematicData data,
            Plugin plugin,
            SchematicPasteOptions options
    ) {
        Objects.requireNonNull(base, "base");
        Objects.requireNonNull(data, "schematic");
        Objects.requireNonNull(plugin, "plugin");
        Objects.requireNonNull(options, "options");

        World world = base.getWorld();
        if (world == null) {
            CompletableFuture<SchematicPasteResult> failed = new CompletableFuture<>();
            failed.completeExceptionally(new IllegalStateException("Location world is null"));
            return failed;
        }

        int anchorX = base.getBlockX();
        int anchorY = base.getBlockY();
        int anchorZ = base.getBlockZ();
        int pasteOffsetX = data.getPasteOffsetX();
        int pasteOffsetY = data.getPasteOffsetY();
        int pasteOffsetZ = data.getPasteOffsetZ();
        int sizeX = data.getWidth();
        int sizeY = data.getHeight();
        int sizeZ = data.getLength();

        int targetStartX = anchorX + pasteOffsetX;
        int targetStartY = anchorY + pasteOffsetY;
        int targetStartZ = anchorZ + pasteOffsetZ;
        int targetEndX = targetStartX + sizeX - 1;
        int targetEndY = targetStartY + sizeY - 1;
        int targetEndZ = targetStartZ + sizeZ - 1;

        ManLogger.info("[SchemDebug/paste] world=" + world.getName() +
                " base=(" + anchorX + "," + anchorY + "," + anchorZ + ")" +
                " offset=(" + pasteOffsetX + "," + pasteOffsetY + "," + pasteOffsetZ + ")" +
                " size=" + sizeX + "x" + sizeY + "x" + sizeZ);
        ManLogger.info("[SchemDebug/paste] targetRangeStart=(" + targetStartX + "," + targetStartY + "," + targetStartZ + ")" +
                " targetRangeEnd=(" + targetEndX + "," + targetEndY + "," + targetEndZ + ")" +
                " worldMinY=" + world.getMinHeight() + " worldMaxY=" + world.getMaxHeight());

        int minWorldY = world.getMinHeight();
        int maxWorldYExclusive = world.getMaxHeight();

        long started = System.currentTimeMillis();
        CompletableFuture<SchematicPasteResult> result = new CompletableFuture<>();
        AtomicInteger placed = new AtomicInteger();
        AtomicInteger skippedAir = new AtomicInteger();

        // Commands are built on a Bukkit async thread; block writes happen later on
        // region-scheduler tasks.
        Bukkit.getScheduler().runTaskAsynchronously(plugin, () -> {
            // Synchronized because flush lists are added from this thread while allOf reads the
            // list afterward.
            List<CompletableFuture<Void>> flushFutures = Collections.synchronizedList(new ArrayList<>());
            Long2ObjectOpenHashMap<List<BlockSetCommand>> chunkBatches = new Long2ObjectOpenHashMap<>();
            Long2ObjectOpenHashMap<CompletableFuture<Void>> chunkTails = new Long2ObjectOpenHashMap<>();
            int totalCommands = 0;
            int inFlightCommands = 0;

            try {
                for (int y = 0; y < sizeY; y++) {
                    int worldY = anchorY + pasteOffsetY + y;
                    // Layers outside the world's height range are dropped whole, and they are not
                    // counted in any result field.
                    if (worldY < minWorldY || worldY >= maxWorldYExclusive) {
                        continue;
                    }

                    for (int z = 0; z < sizeZ; z++) {
                        int worldZ = anchorZ + pasteOffsetZ + z;

                        for (int x = 0; x < sizeX; x++) {
                            int worldX = anchorX + pasteOffsetX + x;

                            int blockIndex = data.getBlockIndex(x, y, z);
                            var state = data.getState(blockIndex);
                            // A null state comes from a palette id out of range or an unfilled
                            // palette slot; such blocks are skipped silently.
                            if (state == null) {
                                continue;
                            }
                            if (options.skipAir() && state.isAir()) {
                                skippedAir.incrementAndGet();
                                continue;
                            }

                            // Arithmetic shift, so negative coordinates floor correctly; x=-1
                            // lands in chunk -1.
                            long chunkKey = chunkKey(worldX >> 4, worldZ >> 4);
                            List<BlockSetCommand> list = chunkBatches.get(chunkKey);
                            if (list == null) {
                                list = new ArrayList<>();
                                chunkBatches.put(chunkKey, list);
                            }

                            list.add(new BlockSetCommand(worldX, worldY, worldZ, state));
                            totalCommands++;
                            inFlightCommands++;

                            // Bounds memory: once the threshold is reached, the current batches
                            // are handed off and a fresh map is started. One chunk can then get
                            // several separate tasks, which run one after another.
                            if (inFlightCommands >= options.streamFlushThreshold()) {
                                flushFutures.addAll(flushChunkMap(plugin, world, chunkBatches, options, placed, chunkTails));
                                chunkBatches.clear();
                                inFlightCommands = 0;
                            }
                        }
                    }
                }

                // Flushes what is left after the last threshold batch.
                if (!chunkBatches.isEmpty()) {
                    flushFutures.addAll(flushChunkMap(plugin, world, chunkBatches, options, placed, chunkTails));
                    chunkBatches.clear();
                }
            } catch (Throwable throwable) {
                result.completeExceptionally(throwable);
                return;
            }

            int finalTotalCommands = totalCommands;

            // The result completes only after every chunk task has drained its queue, or fails
            // with the first error.
            CompletableFuture.allOf(flushFutures.toArray(new CompletableFuture[0])).whenComplete((ignored, throwable) -> {
                if (throwable != null) {
                    result.completeExceptionally(throwable);
                    return;
                }

                long tookMs = System.currentTimeMillis() - started;
                result.complete(new SchematicPasteResult(
                        finalTotalCommands,
                        placed.get(),
                        skippedAir.get(),
                        flushFutures.size(),
                        tookMs
                ));
                ManLogger.info("[SchemDebug/paste] done queued=" + finalTotalCommands +
                        " placed=" + placed.get() +
                        " skippedAir=" + skippedAir.get() +
                        " chunkTasks=" + flushFutures.size() +
                        " tookMs=" + (System.currentTimeMillis() - started));
            });
        });

        return result;
    }

    /*
      RU: Отправить накопленные по чанкам команды на region-scheduler и постепенно ставить блоки.
      EN: Send chunk-accumulated commands to region scheduler and place blocks gradually.
      DE: Chunk-akkumulierte Befehle an region-scheduler senden und Blöcke schrittweise setzen.
      ES: Enviar comandos acumulados por chunk al programador de regiones y colocar bloques gradualmente.
      FR: Envoyer les commandes accumulées par chunk au planificateur de région et placer les blocs progressivement.
    */
    private static List<CompletableFuture<Void>> flushChunkMap(
            Plugin plugin,
            World world,
            Long2ObjectMap<List<BlockSetCommand>> chunkBatches,
            SchematicPasteOptions options,
            AtomicInteger placed,
            Long2ObjectMap<CompletableFuture<Void>> chunkTails
    ) {
        List<CompletableFuture<Void>> localFutures = new ArrayList<>(chunkBatches.size());
        RegionScheduler regionScheduler = Bukkit.getRegionScheduler();

        var iterator = chunkBatches.long2ObjectEntrySet().iterator();
        while (iterator.hasNext()) {
            Long2ObjectMap.Entry<List<BlockSetCommand>> entry = iterator.next();
            long key = entry.getLongKey();
            // Reverses chunkKey: the high 32 bits are X and the low 32 bits are Z, with the int
            // cast restoring the sign.
            int chunkX = (int) (key >> 32);
            int chunkZ = (int) key;

            List<BlockSetCommand> list = entry.getValue();
            if (list == null || list.isEmpty()) {
                continue;
            }

            // A private copy per task, because the caller clears the batch map right after
            // flushing.
            ArrayDeque<BlockSetCommand> chunkQueue = new ArrayDeque<>(list);
            CompletableFuture<Void> chunkFuture = new CompletableFuture<>();
            localFutures.add(chunkFuture);
            // A chunk flushed before starts this queue only once its earlier queue drains, so it
            // keeps its per-tick cap.
            CompletableFuture<Void> previous = chunkTails.getOrDefault(key, CompletableFuture.completedFuture(null));
            chunkTails.put(key, chunkFuture);

            // Loads or generates the chunk first, so the region task does not write into an
            // unloaded chunk.
            previous.thenCompose(unused -> world.getChunkAtAsync(chunkX, chunkZ, true, true)).whenComplete((chunk, err) -> {
                if (err != null) {
                    chunkFuture.completeExceptionally(err);
                    return;
                }

                regionScheduler.runAtFixedRate(plugin, world, chunkX, chunkZ, task -> {
                    // At most blocksPerTickPerChunk writes per run, which spreads the load across
                    // ticks. The task cancels itself once the queue is empty.
                    for (int i = 0; i < options.blocksPerTickPerChunk(); i++) {
                        BlockSetCommand command = chunkQueue.pollFirst();
                        if (command == null) {
                            task.cancel();
                            chunkFuture.complete(null);
                            return;
                        }

                        // Physics is off, so neighbours are not updated while the schematic is
                        // placed.
                        world.getBlockAt(command.x(), command.y(), command.z())
                                .setBlockData(command.state().getBlockData(), false);
                        placed.incrementAndGet();
                    }
                }, options.initialDelayTicks(), options.periodTicks());
            });
        }
        return localFutures;
    }

    /*
      RU: Кодировать пару chunkX/chunkZ в long-ключ.
      EN: Encode chunkX/chunkZ pair into a long key.
      DE: chunkX/chunkZ-Paar in einen long-Schlüssel kodieren.
      ES: Codificar el par chunkX/chunkZ en una clave long.
      FR: Encoder la paire chunkX/chunkZ dans une clé long.
    */
    private static long chunkKey(int chunkX, int chunkZ) {
        // The mask stops a negative Z from sign-extending over the X half; e.g. (1,-1) gives
        // 0x00000001FFFFFFFF.
        return (((long) chunkX) << 32) | (chunkZ & 0xFFFFFFFFL);
    }

    /*
      RU: Команда установки блока в мире.
      EN: Command to set a block in the world.
      DE: Befehl zum Setzen eines Blocks in der Welt.
      ES: Comando para establecer un bloque en el mundo.
      FR: Commande pour définir un bloc dans le monde.
    */
    public record BlockSetCommand(int x, int y, int z, PlacedBlockState state) { }
}
