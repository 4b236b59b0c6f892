/*
 * Immutable set of paste settings built through the nested Builder, whose field defaults feed
 * build(); the private constructor clamps each numeric setting so no instance holds a value below
 * its floor, and defaults() is simply a builder with nothing changed.
 */
package net.ch.dev.napi.World.v2.schem;

public final class SchematicPasteOptions {

    private final int streamFlushThreshold;
    private final int blocksPerTickPerChunk;
    private final boolean skipAir;
    private final long initialDelayTicks;
    private final long periodTicks;

    /**
     * Clamping happens here rather than in the setters, so a builder can hold any value and only
     * the built instance is bounded: for example blocksPerTickPerChunk(0) becomes 1,
     * initialDelayTicks(-5) becomes 0 and periodTicks(0) becomes 1.
     */
    private SchematicPasteOptions(Builder builder) {
        this.streamFlushThreshold = Math.max(1, builder.streamFlushThreshold);
        this.blocksPerTickPerChunk = Math.max(1, builder.blocksPerTickPerChunk);
        this.skipAir = builder.skipAir;
        this.initialDelayTicks = Math.max(0L, builder.initialDelayTicks);
        this.periodTicks = Math.max(1L, builder.periodTicks);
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

    public static SchematicPasteOptions defaults() {
        return builder().build();
    }

    public static Builder builder() {
        return new Builder();
    }

    /**
     * Mutable and returns itself from each setter for chaining; starts with skipAir on, a 200,000
     * flush threshold, 1500 blocks per chunk step, and a delay and period of one tick each.
     */
    public static final class Builder {
        private int streamFlushThreshold = 200_000;
        private int blocksPerTickPerChunk = 1500;
        private boolean skipAir = true;
        private long initialDelayTicks = 1L;
        private long periodTicks = 1L;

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

        public SchematicPasteOptions build() {
            return new SchematicPasteOptions(this);
        }
    }
}
