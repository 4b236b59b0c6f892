/*
 * Immutable tuning for WorldEditManagerV2's batch placement, assembled through the nested Builder
 * and clamped in the private constructor; it has the same shape as the schematic paste options
 * plus an optional random seed, and air skipping is off by default here.
 */
package net.ch.dev.napi.World.v2.world;

public final class BatchPlaceOptions {

    private final int streamFlushThreshold;
    private final int blocksPerTickPerChunk;
    private final boolean skipAir;
    private final long initialDelayTicks;
    private final long periodTicks;
    /**
     * Null makes setBlocksMulti draw from ThreadLocalRandom, so picks differ between runs; a value
     * makes it build a new Random from that seed, so the same region, block list and seed repeat
     * the same picks.
     */
    private final Long randomSeed;

    /**
     * Clamps streamFlushThreshold and blocksPerTickPerChunk to at least 1, initialDelayTicks to at
     * least 0 and periodTicks to at least 1, so the flush loop and the region scheduler's
     * fixed-rate task always get usable values; for example a period of 0 becomes 1.
     */
    private BatchPlaceOptions(Builder builder) {
        this.streamFlushThreshold = Math.max(1, builder.streamFlushThreshold);
        this.blocksPerTickPerChunk = Math.max(1, builder.blocksPerTickPerChunk);
        this.skipAir = builder.skipAir;
        this.initialDelayTicks = Math.max(0L, builder.initialDelayTicks);
        this.periodTicks = Math.max(1L, builder.periodTicks);
        this.randomSeed = builder.randomSeed;
    }

    public int streamFlushThreshold() {
        return streamFlushThreshold;
    }

    public int blocksPerTickPerChunk() {
        return blocksPerTickPerChunk;
    }

    public boolean skipAir() {
        return skipAir;
    }

    public long initialDelayTicks() {
        return initialDelayTicks;
    }

    public long periodTicks() {
        return periodTicks;
    }

    public Long randomSeed() {
        return randomSeed;
    }

    public static BatchPlaceOptions defaults() {
        return builder().build();
    }

    public static Builder builder() {
        return new Builder();
    }

    public static final class Builder {
        private int streamFlushThreshold = 200_000;
        private int blocksPerTickPerChunk = 1500;
        private boolean skipAir = false;
        private long initialDelayTicks = 1L;
        private long periodTicks = 1L;
        private Long randomSeed = null;

        public Builder streamFlushThreshold(int streamFlushThreshold) {
            this.streamFlushThreshold = streamFlushThreshold;
            return this;
        }

        public Builder blocksPerTickPerChunk(int blocksPerTickPerChunk) {
            this.blocksPerTickPerChunk = blocksPerTickPerChunk;
            return this;
        }

        public Builder skipAir(boolean skipAir) {
            this.skipAir = skipAir;
            return this;
        }

        public Builder initialDelayTicks(long initialDelayTicks) {
            this.initialDelayTicks = initialDelayTicks;
            return this;
        }

        public Builder periodTicks(long periodTicks) {
            this.periodTicks = periodTicks;
            return this;
        }

        /**
         * Takes a primitive, so once a seed is set on a builder it can't be cleared back to null.
         */
        public Builder randomSeed(long randomSeed) {
            this.randomSeed = randomSeed;
            return this;
        }

        public BatchPlaceOptions build() {
            return new BatchPlaceOptions(this);
        }
    }
}
