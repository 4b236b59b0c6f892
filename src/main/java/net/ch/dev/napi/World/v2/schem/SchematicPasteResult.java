/*
 * Immutable holder for five paste counters and an elapsed time in milliseconds, exposed through
 * accessors of the same names.
 */
package net.ch.dev.napi.World.v2.schem;

public final class SchematicPasteResult {

    private final int queuedBlocks;
    private final int placedBlocks;
    private final int skippedAir;
    private final int touchedChunks;
    private final long durationMs;

    /**
     * Stores the values as given with no checks, so any consistency between the counts is up to
     * whoever builds the result.
     */
    public SchematicPasteResult(int queuedBlocks, int placedBlocks, int skippedAir, int touchedChunks, long durationMs) {
        this.queuedBlocks = queuedBlocks;
        this.placedBlocks = placedBlocks;
        this.skippedAir = skippedAir;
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

    public int touchedChunks() {
        return touchedChunks;
    }

    public long durationMs() {
        return durationMs;
    }
}
