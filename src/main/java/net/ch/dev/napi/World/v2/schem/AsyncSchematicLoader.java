package net.ch.dev.napi.World.v2.schem;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.zip.GZIPInputStream;

import net.ch.dev.napi.ManLogger;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.data.BlockData;
import org.jnbt.ByteArrayTag;
import org.jnbt.ByteTag;
import org.jnbt.CompoundTag;
import org.jnbt.IntArrayTag;
import org.jnbt.IntTag;
import org.jnbt.LongTag;
import org.jnbt.NBTInputStream;
import org.jnbt.ShortTag;
import org.jnbt.Tag;

/*
  RU: Асинхронный загрузчик .schem файлов (формат sponge с palette + BlockData).
  EN: Async .schem loader (sponge format with palette + BlockData).
  DE: Asynchroner .schem-Loader (Sponge-Format mit Palette + BlockData).
  ES: Cargador asíncrono de archivos .schem (formato sponge con paleta + BlockData).
  FR: Chargeur asynchrone des fichiers .schem (format sponge avec palette + BlockData).
*/
public class AsyncSchematicLoader {
    /*
      RU: Загрузить схему из файла.
      EN: Load schematic from file.
      DE: Schema aus Datei laden.
      ES: Cargar esquema desde archivo.
      FR: Charger un schéma depuis un fichier.
    */
    public static CompletableFuture<SchematicData> loadSchematicAsync(File file) {
        // Runs on the common ForkJoin pool, not a server thread, so this body must not touch world
        // state; any failure surfaces as a RuntimeException wrapping the cause in the returned
        // future.
        return CompletableFuture.supplyAsync(() -> {
            try (FileInputStream fis = new FileInputStream(file);
                 BufferedInputStream bis = new BufferedInputStream(fis)) {

                // Peeks two bytes and rewinds, so the same stream can be fed either raw or through
                // GZIP without reopening the file.
                bis.mark(2);
                int b0 = bis.read();
                int b1 = bis.read();
                // GZIP_MAGIC is little-endian, so the first byte is the low byte; for a gzip file
                // b0=0x1F, b1=0x8B gives 0x8B1F. A file shorter than two bytes reads -1, which
                // never matches, and falls through to raw NBT.
                int header = (b0 & 0xFF) | ((b1 << 8) & 0xFF00);
                bis.reset();

                // Files that are not gzip are read as uncompressed NBT.
                InputStream decompressed = header == GZIPInputStream.GZIP_MAGIC ? new GZIPInputStream(bis) : bis;
                try (NBTInputStream nbtStream = new NBTInputStream(decompressed)) {
                    Tag rootTag = nbtStream.readTag();
                    if (!(rootTag instanceof CompoundTag rootCompound)) {
                        throw new IllegalStateException("Invalid root tag in schematic file: " + file.getName());
                    }

                    Map<String, Tag> root = rootCompound.getValue();
                    int sizeX = readDimension(root, "Width", file.getName());
                    int sizeY = readDimension(root, "Height", file.getName());
                    int sizeZ = readDimension(root, "Length", file.getName());
                    // int product; very large dimensions can overflow here before the BlockData
                    // length check compares against it.
                    int volume = sizeX * sizeY * sizeZ;

                    int[] pasteOffset = readPasteOffset(root, file.getName());
                    ManLogger.info("[SchemDebug/load] file=" + file.getName() +
                            " size=" + sizeX + "x" + sizeY + "x" + sizeZ +
                            " offset=(" + pasteOffset[0] + "," + pasteOffset[1] + "," + pasteOffset[2] + ")" +
                            " volume=" + volume);

                    // A Palette of another tag type fails with ClassCastException rather than this
                    // message; both end up wrapped by the outer catch.
                    CompoundTag paletteTag = (CompoundTag) root.get("Palette");
                    if (paletteTag == null) {
                        throw new IllegalStateException("Missing Palette tag in schematic: " + file.getName());
                    }

                    Map<String, Tag> paletteValues = paletteTag.getValue();
                    // Array sized by entry count, so ids must be a dense 0..n-1 range; a duplicate
                    // id overwrites a slot and leaves another one null, which the paster then
                    // skips.
                    PlacedBlockState[] palette = new PlacedBlockState[paletteValues.size()];
                    for (Map.Entry<String, Tag> entry : paletteValues.entrySet()) {
                        String blockKey = entry.getKey();
                        // Each palette value must be an IntTag; any other type throws
                        // ClassCastException.
                        int id = ((IntTag) entry.getValue()).getValue();
                        if (id < 0 || id >= palette.length) {
                            throw new IllegalStateException("Palette id out of bounds: " + id + " for block " + blockKey);
                        }
                        palette[id] = new PlacedBlockState(parseBlockData(blockKey));
                    }

                    Tag blockTag = root.get("BlockData");
                    if (blockTag == null) {
                        throw new IllegalStateException("Missing BlockData tag in schematic: " + file.getName());
                    }

                    int[] blocks;
                    if (blockTag instanceof ByteArrayTag byteArrayTag) {
                        // Byte form is varint-encoded palette indices, one per block, in y, z, x
                        // order.
                        blocks = decodeVarIntBlockData(byteArrayTag.getValue(), volume, file.getName());
                    } else if (blockTag instanceof IntArrayTag intArrayTag) {
                        // Cloned so the result does not share the tag's array.
                        blocks = intArrayTag.getValue().clone();
                    } else {
                        throw new IllegalStateException("Unsupported BlockData tag type: " + blockTag.getClass().getSimpleName() + " in schematic: " + file.getName());
                    }

                    // Guards the IntArrayTag branch too; the varint decoder already enforces the
                    // same count.
                    if (blocks.length != volume) {
                        throw new IllegalStateException("BlockData length (" + blocks.length + ") does not match schematic volume (" + volume + ") in " + file.getName());
                    }

                    return new SchematicData(sizeX, sizeY, sizeZ, pasteOffset[0], pasteOffset[1], pasteOffset[2], palette, blocks);
                }
            } catch (Exception e) {
                // Checked IO and NBT exceptions are wrapped so the future completes exceptionally.
                throw new RuntimeException("Failed to load schematic: " + file.getName(), e);
            }
        });
    }

    /*
      RU: Старый API сохранен для совместимости, мир больше не используется.
      EN: Legacy API kept for compatibility, world is no longer used.
      DE: Legacy-API aus Kompatibilitätsgründen erhalten, Welt wird nicht mehr verwendet.
      ES: API heredada mantenida por compatibilidad, el mundo ya no se utiliza.
      FR: API hérité conservée pour compatibilité, le monde n'est plus utilisé.
    */
    @Deprecated
    public static CompletableFuture<SchematicData> loadSchematicAsync(File file, World ignoredWorld) {
        return loadSchematicAsync(file);
    }

    /*
      RU: Короткий алиас API.
      EN: Short API alias.
      DE: Alias der kurzen API.
      ES: Alias corto de API.
      FR: Alias court de l'API.
    */
    @Deprecated
    public static CompletableFuture<SchematicData> loadAsync(File file) {
        return loadSchematicAsync(file);
    }

    /*
      RU: Legacy alias с параметром мира (игнорируется).
      EN: Legacy alias with world parameter (ignored).
      DE: Legacy-Alias mit Weltparameter (wird ignoriert).
      ES: Alias heredado con parámetro de mundo (ignorado).
      FR: Alias hérité avec paramètre de monde (ignoré).
    */
    @Deprecated
    public static CompletableFuture<SchematicData> loadAsync(File file, World ignoredWorld) {
        return loadSchematicAsync(file);
    }

    /*
      RU: Прочитать размер из NBT (учитывает short/int).
      EN: Read dimension from NBT (supports short/int).
      DE: Dimension aus NBT lesen (unterstützt short/int).
      ES: Leer dimensión desde NBT (soporta short/int).
      FR: Lire dimension depuis NBT (prend en charge short/int).
    */
    private static int readDimension(Map<String, Tag> root, String key, String fileName) {
        // Accepts short or int; anything else, or a missing key, is an error. A zero or negative
        // value passes here but is rejected by the SchematicData constructor.
        Tag dimension = root.get(key);
        if (dimension instanceof ShortTag shortTag) {
            return shortTag.getValue();
        }
        if (dimension instanceof IntTag intTag) {
            return intTag.getValue();
        }

        throw new IllegalStateException("Missing or invalid " + key + " tag in schematic: " + fileName);
    }

    /*
      RU: Преобразовать BlockData-строку в Bukkit BlockData с fallback на Material.
      EN: Convert block data string into Bukkit BlockData with fallback to Material.
      DE: BlockData-String in Bukkit-BlockData umwandeln, mit Fallback auf Material.
      ES: Convertir cadena BlockData en BlockData de Bukkit con respaldo a Material.
      FR: Convertir la chaîne BlockData en BlockData Bukkit avec repli sur Material.
    */
    private static BlockData parseBlockData(String blockKey) {
        try {
            // Tries the full state string first, e.g. "minecraft:oak_stairs[facing=north]".
            return Bukkit.createBlockData(blockKey);
        } catch (IllegalArgumentException ignored) {
            // Fallback keeps only the material and drops the bracketed state, so block properties
            // are lost.
            String materialName = blockKey;
            int stateStart = materialName.indexOf('[');
            if (stateStart > -1) {
                materialName = materialName.substring(0, stateStart);
            }

            // The "minecraft:" prefix is removed before matching; an unknown name becomes AIR
            // rather than failing the load.
            Material material = Material.matchMaterial(materialName.replace("minecraft:", ""));
            if (material == null) {
                material = Material.AIR;
            }
            return Bukkit.createBlockData(material);
        }
    }

    /*
      RU: Прочитать paste-offset: Offset/Origin, Metadata(WE) или fallback.
      EN: Read paste offset from Offset/Origin, Metadata(WE), or fallback.
      DE: Paste-Offset aus Offset/Origin, Metadata(WE) oder Fallback lesen.
      ES: Leer offset de pegado desde Offset/Origin, Metadata(WE) o respaldo.
      FR: Lire l'offset de collage depuis Offset/Origin, Metadata(WE) ou repli.
    */
    private static int[] readPasteOffset(Map<String, Tag> root, String fileName) {
        // Priority: Offset minus Origin when both exist, then the WorldEdit metadata offsets, then
        // raw Offset, else zero.
        int[] offset = readIntVector3(root.get("Offset"));
        int[] origin = readIntVector3(root.get("Origin"));

        if (offset != null && origin != null) {
            // Example: Offset (10,64,5), Origin (12,60,5) gives a relative offset of (-2,4,0).
            int[] relative = new int[]{
                    offset[0] - origin[0],
                    offset[1] - origin[1],
                    offset[2] - origin[2]
            };
            ManLogger.info("[SchemDebug/load] rawOffset=(" + offset[0] + "," + offset[1] + "," + offset[2] + ")" +
                    " rawOrigin=(" + origin[0] + "," + origin[1] + "," + origin[2] + ")" +
                    " computedRelative=(" + relative[0] + "," + relative[1] + "," + relative[2] + ")" +
                    " file=" + fileName);
            return relative;
        }

        Tag metadata = root.get("Metadata");
        if (metadata instanceof CompoundTag metadataCompound) {
            Map<String, Tag> metadataMap = metadataCompound.getValue();
            Integer weX = readInt(metadataMap.get("WEOffsetX"));
            Integer weY = readInt(metadataMap.get("WEOffsetY"));
            Integer weZ = readInt(metadataMap.get("WEOffsetZ"));
            // All three axes must be present; a partial set is ignored.
            if (weX != null && weY != null && weZ != null) {
                ManLogger.info("[SchemDebug/load] usingMetadataWEOffset=(" + weX + "," + weY + "," + weZ + ") file=" + fileName);
                return new int[]{weX, weY, weZ};
            }
        }

        if (offset != null) {
            ManLogger.info("[SchemDebug/load] usingRawOffsetNoOrigin=(" + offset[0] + "," + offset[1] + "," + offset[2] + ") file=" + fileName);
            return offset;
        }

        return new int[]{0, 0, 0};
    }

    /*
      RU: Прочитать int-вектор 3 из IntArrayTag, если возможно.
      EN: Read 3-int vector from IntArrayTag when possible.
      DE: 3-Int-Vektor aus IntArrayTag lesen, wenn möglich.
      ES: Leer vector de 3 enteros desde IntArrayTag cuando sea posible.
      FR: Lire un vecteur de 3 entiers depuis IntArrayTag quand possible.
    */
    private static int[] readIntVector3(Tag tag) {
        if (tag instanceof IntArrayTag intArrayTag) {
            int[] value = intArrayTag.getValue();
            // Arrays longer than 3 use only the first three values; shorter ones count as absent.
            if (value.length >= 3) {
                return new int[]{value[0], value[1], value[2]};
            }
        }
        return null;
    }

    /*
      RU: Прочитать integer из разных числовых тегов.
      EN: Read integer from different numeric tag types.
      DE: Integer aus verschiedenen numerischen Tag-Typen lesen.
      ES: Leer entero desde distintos tipos de tag numérico.
      FR: Lire un entier depuis différents types de tags numériques.
    */
    private static Integer readInt(Tag tag) {
        if (tag instanceof IntTag intTag) {
            return intTag.getValue();
        }
        if (tag instanceof ShortTag shortTag) {
            return (int) shortTag.getValue();
        }
        if (tag instanceof ByteTag byteTag) {
            return (int) byteTag.getValue();
        }
        if (tag instanceof LongTag longTag) {
            // Long values are truncated to int without a range check.
            return (int) longTag.getValue();
        }
        return null;
    }

    /*
      RU: Декодировать BlockData в varint-формате sponge в массив palette-индексов.
      EN: Decode sponge varint BlockData into a palette-index array.
      DE: Sponge-varint-BlockData in Palettenindex-Array dekodieren.
      ES: Decodificar BlockData varint de sponge en un array de índices de paleta.
      FR: Décoder le BlockData varint sponge en tableau d'indices de palette.
    */
    private static int[] decodeVarIntBlockData(byte[] data, int volume, String fileName) {
        // Sized by volume up front; the decoder rejects any excess or shortfall instead of
        // resizing.
        int[] result = new int[volume];
        int index = 0;
        int value = 0;
        int shift = 0;

        for (byte current : data) {
            // Seven payload bits per byte, least significant group first; e.g. bytes 0x80 0x01
            // decode to 128.
            value |= (current & 0x7F) << (7 * shift);
            if ((current & 0x80) == 0x80) {
                shift++;
                // More than five continuation bytes cannot fit an int and means the data is
                // corrupt.
                if (shift > 5) {
                    throw new IllegalStateException("Invalid varint in BlockData for schematic: " + fileName);
                }
                continue;
            }

            if (index >= volume) {
                throw new IllegalStateException("Too many BlockData entries in schematic: " + fileName);
            }

            result[index++] = value;
            value = 0;
            shift = 0;
        }

        // Data that ends while a continuation bit is still set is treated as truncated.
        if (shift != 0) {
            throw new IllegalStateException("Truncated varint in BlockData for schematic: " + fileName);
        }

        if (index != volume) {
            throw new IllegalStateException("Decoded BlockData entries (" + index + ") != schematic volume (" + volume + ") in " + fileName);
        }

        return result;
    }

}
