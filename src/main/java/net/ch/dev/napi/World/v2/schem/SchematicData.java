package net.ch.dev.napi.World.v2.schem;

import java.util.Objects;

/*
  RU: In-memory представление разобранного .schem файла (размерности + palette + индексы блоков).
  EN: In-memory representation of parsed .schem file (dimensions + palette + block indices).
  DE: In-memory-Repräsentation der geparsten .schem-Datei (Dimensionen + Palette + Blockindizes).
  ES: Representación en memoria del archivo .schem parseado (dimensiones + paleta + índices de bloque).
  FR: Représentation en mémoire du fichier .schem analysé (dimensions + palette + indices de bloc).
*/
public class SchematicData {
    private final int sizeX;
    private final int sizeY;
    private final int sizeZ;
    private final int pasteOffsetX;
    private final int pasteOffsetY;
    private final int pasteOffsetZ;

    // Palette index -> состояние блока.
    private final PlacedBlockState[] palette;

    // Плоский массив блок-индексов (порядок от y;0..height-1 -> z;0..length-1 -> x;0..width-1).
    private final int[] blocks;

    public SchematicData(int sizeX, int sizeY, int sizeZ, PlacedBlockState[] palette, int[] blocks) {
        this(sizeX, sizeY, sizeZ, 0, 0, 0, palette, blocks);
    }

    public SchematicData(
            int sizeX,
            int sizeY,
            int sizeZ,
            int pasteOffsetX,
            int pasteOffsetY,
            int pasteOffsetZ,
            PlacedBlockState[] palette,
            int[] blocks
    ) {
        // Dimensions must be positive; this also rejects an empty schematic.
        if (sizeX <= 0 || sizeY <= 0 || sizeZ <= 0) {
            throw new IllegalArgumentException("Schematic dimensions must be > 0");
        }

        // The same int product as the loader, so very large dimensions can overflow before this
        // check.
        int volume = sizeX * sizeY * sizeZ;
        Objects.requireNonNull(palette, "palette");
        Objects.requireNonNull(blocks, "blocks");
        if (blocks.length != volume) {
            throw new IllegalArgumentException("Block array length (" + blocks.length + ") != schematic volume (" + volume + ")");
        }

        this.sizeX = sizeX;
        this.sizeY = sizeY;
        this.sizeZ = sizeZ;
        this.pasteOffsetX = pasteOffsetX;
        this.pasteOffsetY = pasteOffsetY;
        this.pasteOffsetZ = pasteOffsetZ;
        // Defensive copies of both arrays, so later changes to the caller's arrays do not reach
        // this object. Palette entries themselves are shared, not copied.
        this.palette = palette.clone();
        this.blocks = blocks.clone();
    }

    /*
      RU: Получить размеры и объём.
      EN: Getters for dimensions and volume.
      DE: Getter für Dimensionen und Volumen.
      ES: Getters para dimensiones y volumen.
      FR: Getters pour dimensions et volume.
    */
    public int getSizeX() {
        return sizeX;
    }

    public int getSizeY() {
        return sizeY;
    }

    public int getSizeZ() {
        return sizeZ;
    }

    public int getWidth() {
        return sizeX;
    }

    public int getHeight() {
        return sizeY;
    }

    public int getLength() {
        return sizeZ;
    }

    /**
     * Recomputed on each call, not stored.
     */
    public int getVolume() {
        return sizeX * sizeY * sizeZ;
    }

    public int getPasteOffsetX() {
        return pasteOffsetX;
    }

    public int getPasteOffsetY() {
        return pasteOffsetY;
    }

    public int getPasteOffsetZ() {
        return pasteOffsetZ;
    }

    public PlacedBlockState getState(int paletteId) {
        // Returns null instead of throwing; the paster treats null as "skip this block". A palette
        // slot left null also returns null.
        if (paletteId < 0 || paletteId >= palette.length) {
            return null;
        }
        return palette[paletteId];
    }

    /*
      RU: Получить palette-индекс по координатам.
      EN: Read palette index at coordinates.
      DE: Paletten-Index an Koordinaten lesen.
      ES: Leer índice de paleta en coordenadas.
      FR: Lire l’index de palette aux coordonnées.
    */
    public int getBlockIndex(int x, int y, int z) {
        // Throws for out-of-range coordinates, through indexOf.
        return blocks[indexOf(x, y, z)];
    }

    /*
      RU: Проверка границ координат.
      EN: Check whether coordinates are inside schematic bounds.
      DE: Prüfen, ob Koordinaten innerhalb der Schematic-Grenzen liegen.
      ES: Comprobar si las coordenadas están dentro de los límites de schematic.
      FR: Vérifier si les coordonnées sont dans les limites du schéma.
    */
    public boolean isInBounds(int x, int y, int z) {
        return x >= 0 && x < sizeX && y >= 0 && y < sizeY && z >= 0 && z < sizeZ;
    }

    /*
      RU: Конвертация координат в одномерный индекс.
      EN: Convert coordinates to 1D index.
      DE: Koordinaten in einen 1D-Index umwandeln.
      ES: Convertir coordenadas a índice 1D.
      FR: Convertir les coordonnées en index 1D.
    */
    public int indexOf(int x, int y, int z) {
        if (!isInBounds(x, y, z)) {
            throw new IndexOutOfBoundsException("Out of schematic bounds: x=" + x + ", y=" + y + ", z=" + z);
        }
        // y is the outermost axis and x the innermost. Example: size 4x3x5, at (1,2,3):
        // (2*5+3)*4+1 = 53.
        return (y * sizeZ + z) * sizeX + x;
    }

    /*
      RU: Итерация по всем блокам без выделения доп. коллекций.
      EN: Iterate over all blocks without allocating extra collections.
      DE: Über alle Blöcke iterieren ohne zusätzliche Sammlungen anzulegen.
      ES: Iterar sobre todos los bloques sin asignar colecciones adicionales.
      FR: Itérer sur tous les blocs sans allouer de collections supplémentaires.
    */
    public void forEach(BlockConsumer consumer) {
        Objects.requireNonNull(consumer, "consumer");
        // Visits blocks in storage order, so blocks are read sequentially.
        for (int y = 0; y < sizeY; y++) {
            for (int z = 0; z < sizeZ; z++) {
                for (int x = 0; x < sizeX; x++) {
                    int id = getBlockIndex(x, y, z);
                    // The state passed in may be null, for the same reasons as getState.
                    consumer.accept(x, y, z, id, getState(id));
                }
            }
        }
    }

    public interface BlockConsumer {
        /*
          RU: Вызывается по каждой позиции блока.
          EN: Callback invoked for each block position.
          DE: Callback, der für jede Blockposition aufgerufen wird.
          ES: Callback invocado para cada posición de bloque.
          FR: Callback invoqué pour chaque position de bloc.
        */
        void accept(int x, int y, int z, int paletteIndex, PlacedBlockState state);
    }
}
