package net.ch.dev.napi.World.v2.schem;

import java.util.Objects;

import org.bukkit.Material;
import org.bukkit.block.data.BlockData;

/*
  RU: Состояние блока, используемое схемой.
  EN: Block state used by schematic data.
  DE: Blockzustand, der von Schematic-Daten verwendet wird.
  ES: Estado de bloque usado por los datos de schematic.
  FR: État de bloc utilisé par les données de schéma.
*/
public class PlacedBlockState {
    /**
     * A shared instance; the loader does not use it when parsing palettes.
     */
    public static final PlacedBlockState AIR = new PlacedBlockState(Material.AIR.createBlockData());

    private final BlockData data;

    public PlacedBlockState(BlockData data) {
        // The state must not be null; isAir and getMaterial depend on it.
        this.data = Objects.requireNonNull(data, "data");
    }

    /*
      RU: Удобная фабрика для краткого создания состояния.
      EN: Convenience factory for compact state creation.
      DE: Bequeme Fabrik für kompakte Zustandserstellung.
      ES: Fábrica conveniente para la creación compacta de estado.
      FR: Fabrique pratique pour la création d’un état compact.
    */
    public static PlacedBlockState of(BlockData blockData) {
        return new PlacedBlockState(blockData);
    }

    public BlockData getBlockData() {
        return data;
    }

    public Material getMaterial() {
        return data.getMaterial();
    }

    /*
      RU: Проверить, является ли блок воздухом (AIR, CAVE_AIR, VOID_AIR).
      EN: Check whether the block is air (AIR, CAVE_AIR, VOID_AIR).
      DE: Prüfen, ob der Block Luft ist (AIR, CAVE_AIR, VOID_AIR).
      ES: Comprobar si el bloque es aire (AIR, CAVE_AIR, VOID_AIR).
      FR: Vérifier si le bloc est de l’air (AIR, CAVE_AIR, VOID_AIR).
    */
    public boolean isAir() {
        Material mat = data.getMaterial();
        // All three air kinds count, so skipAir drops cave and void air as well.
        return mat == Material.AIR || mat == Material.CAVE_AIR || mat == Material.VOID_AIR;
    }

}
