/*
 * Immutable outcome of a batch placement in WorldEditManagerV2, carrying the counts it gathered
 * and the wall-clock time from the call until the last chunk finished.
 */
package net.ch.dev.napi.World.v2.world;

public final class BatchPlaceResult {

    private final int queuedBlocks;
    private final int placedBlocks;
    private final int skippedAir;
    private final int skippedByTarget;
    /**
     * Filled from the number of per-chunk futures, one per chunk per flush, so a chunk whose
     * blocks span two flushes is counted twice.
     */
    private final int touchedChunks;
    private final long durationMs;

    public BatchPlaceResult(int queuedBlocks, int placedBlocks, int skippedAir, int skippedByTarget, int touchedChunks,
            long durationMs) {
        this.queuedBlocks = queuedBlocks;
        this.placedBlocks = placedBlocks;
        this.skippedAir = skippedAir;
        this.skippedByTarget = skippedByTarget;
        this.touchedChunks = touchedChunks;
        this.durationMs = durationMs;
    }

    public int queuedBlocks() {
        return queuedBlocks;
    }

    public int placedBlocks() {
        return placedBlocks;
    }

    public int skippedAir() {
        return skippedAir;
    }

    public int skippedByTarget() {
        return skippedByTarget;
    }

    public int touchedChunks() {
        return touchedChunks;
    }

    public long durationMs() {
        return durationMs;
    }
}
