/*
 * Holds the settings BossBarManagerV2 reads when creating a bar; the fields are final and are set
 * through the nested Builder. The constructor normalizes builder values: a null title becomes an
 * empty string, a negative duration becomes 0, and a null color or style falls back to blue and
 * ten segments. Builder defaults are duration 0, time shown in the title and not infinite, so a
 * countdown bar built without a duration is destroyed on its first timer run.
 */
package net.ch.dev.napi.BossBar.v2;

import java.util.Objects;

import net.ch.dev.napi.Hex;

import org.bukkit.boss.BarColor;
import org.bukkit.boss.BarStyle;

public final class BossBarOptions {

    private final String title;
    private final int durationSeconds;
    private final boolean showTimeInTitle;
    private final boolean infinite;
    private final BarColor color;
    private final BarStyle style;

    private BossBarOptions(Builder b) {
        this.title = Objects.requireNonNullElse(b.title, "");
        this.durationSeconds = Math.max(0, b.durationSeconds);
        this.showTimeInTitle = b.showTimeInTitle;
        this.infinite = b.infinite;
        this.color = b.color == null ? BarColor.BLUE : b.color;
        this.style = b.style == null ? BarStyle.SEGMENTED_10 : b.style;
    }

    public String titleColored() {
        // The color codes are translated on each call, not stored.
        return Hex.color(title);
    }

    public String titleRaw() {
        return title;
    }

    public int durationSeconds() {
        return durationSeconds;
    }

    public boolean showTimeInTitle() {
        return showTimeInTitle;
    }

    public boolean infinite() {
        return infinite;
    }

    public BarColor color() {
        return color;
    }

    public BarStyle style() {
        return style;
    }

    /**
     * The title can still be changed or set to null later, and build turns a null title into an
     * empty string.
     */
    public static Builder builder(String title) {
        return new Builder().title(title);
    }

    public static final class Builder {
        private String title;
        private int durationSeconds = 0;
        private boolean showTimeInTitle = true;
        private boolean infinite = false;
        private BarColor color = BarColor.BLUE;
        private BarStyle style = BarStyle.SEGMENTED_10;

        public Builder title(String title) {
            this.title = title;
            return this;
        }

        public Builder durationSeconds(int seconds) {
            this.durationSeconds = seconds;
            return this;
        }

        public Builder showTimeInTitle(boolean value) {
            this.showTimeInTitle = value;
            return this;
        }

        public Builder infinite(boolean value) {
            this.infinite = value;
            return this;
        }

        public Builder color(BarColor color) {
            this.color = color;
            return this;
        }

        public Builder style(BarStyle style) {
            this.style = style;
            return this;
        }

        /**
         * Each build copies the builder's current values, so later builder changes don't alter
         * options that were already built.
         */
        public BossBarOptions build() {
            return new BossBarOptions(this);
        }
    }
}
