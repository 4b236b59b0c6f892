/*
 * Tests BossBarManagerV2 through Main's accessor. Global bars also reach players who join later,
 * through the join listener Main registered. Timed bars count down and are then destroyed,
 * personal bars stay with their owner, and infinite, quiet, zero and negative durations are
 * covered. updateViewers, destroy with an unknown or null id, and disabling Main, which clears
 * bars, are also tested.
 */
package net.ch.dev.napi;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.UUID;

import net.ch.dev.napi.BossBar.v2.BossBarManagerV2;
import net.ch.dev.napi.BossBar.v2.BossBarOptions;

import org.bukkit.boss.BarColor;
import org.bukkit.boss.BossBar;
import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;
import org.junit.jupiter.api.Test;

/** Job 7: the second boss-bar manager through Main's accessor, with the join listener Main registered. */
class BossBarManagerV2Test {

    /**
     * A bar with the given title and duration, and builder defaults for everything else.
     */
    private static BossBarOptions timed(String title, int seconds) {
        return BossBarOptions.builder(title).durationSeconds(seconds).build();
    }

    @Test
    void globalBarReachesJoinersAndCountsDown() {
        Host.quitAll();
        BossBarManagerV2 bars = Host.plugin().getBossBarManagerV2();
        Player a = Host.join("V2A");
        UUID id = bars.createGlobal(timed("&eGlobal", 3));
        BossBar bar = bars.get(id);
        assertEquals("§eGlobal", bar.getTitle());
        // Joins after the bar exists and is added by the join listener.
        Player b = Host.join("V2B");
        assertEquals(List.of(a, b), bar.getPlayers());
        String[] left = {"3 секунды", "2 секунды", "1 секунда"};
        for (int s = 0; s < 3; s++) {
            // Same timing as the first manager: the first tick starts the count, then each 20
            // ticks takes one second off, with progress 3/3, 2/3 and 1/3.
            Host.tick(s == 0 ? 1 : 20);
            assertEquals("§eGlobal §7(через §3" + left[s] + "§7)", bar.getTitle());
            assertEquals((3 - s) / 3.0, bar.getProgress(), 1e-9);
        }
        Host.tick(19);
        assertEquals(List.of(a, b), bar.getPlayers());
        Host.tick(1);
        assertTrue(bar.getPlayers().isEmpty());
        assertNull(bars.get(id));
        // An expired global bar no longer counts as global.
        assertFalse(bars.isGlobal(id));
    }

    @Test
    void personalInfiniteQuietAndZeroDurationBars() {
        Host.quitAll();
        BossBarManagerV2 bars = Host.plugin().getBossBarManagerV2();
        Player a = Host.join("V2Own");
        UUID own = bars.createForPlayer(a, BossBarOptions.builder("&aForever").infinite(true).color(BarColor.GREEN).build());
        BossBar forever = bars.get(own);
        // showTimeInTitle(false) keeps the countdown out of the title, as checked after the first
        // tick.
        BossBar quiet = bars.get(bars.createForPlayer(a, BossBarOptions.builder("&bQuiet").durationSeconds(2).showTimeInTitle(false).build()));
        BossBar zero = bars.get(bars.createGlobal(timed("Zero", 0)));
        // Zero and negative durations both leave their bars empty after the first tick.
        BossBar negative = bars.get(bars.createForPlayer(a, timed("Neg", -5)));
        // A player joining later is not added to the personal bars of another player.
        Host.join("V2Later");
        assertEquals(List.of(a), forever.getPlayers());
        assertEquals(List.of(a), quiet.getPlayers());
        assertEquals("§aForever", forever.getTitle());
        assertEquals(BarColor.GREEN, forever.getColor());

        Host.tick(1);
        assertEquals("§bQuiet", quiet.getTitle());
        assertTrue(zero.getPlayers().isEmpty() && negative.getPlayers().isEmpty());
        // 200 ticks is 10 seconds, far past the quiet bar's 2, and the infinite bar is still
        // shown.
        Host.tick(200);
        // Updating a personal bar keeps the same BossBar object and its single owner.
        bars.updateViewers(own);
        assertSame(forever, bars.get(own));
        assertEquals(List.of(a), forever.getPlayers());
        bars.destroy(own);
        assertTrue(forever.getPlayers().isEmpty());
        assertNull(bars.get(own));
    }

    @Test
    void viewerUpdateUnknownDestroyAndDisable() {
        Host.quitAll();
        Main main = Host.plugin();
        BossBarManagerV2 bars = main.getBossBarManagerV2();
        Player gone = Host.join("V2Gone"), stay = Host.join("V2Stay");
        UUID id = bars.createGlobal(BossBarOptions.builder("Keep").infinite(true).build());
        BossBar bar = bars.get(id);
        Host.server().quit(gone);
        bar.removePlayer(stay);
        // For a global bar, updateViewers rebuilds the viewers from who is online, so the player
        // who quit is gone and the removed player is back.
        bars.updateViewers(id);
        assertEquals(List.of(stay), bar.getPlayers());
        // An unknown id and a null id are both ignored without an exception, and the existing bar
        // stays.
        bars.destroy(UUID.randomUUID());
        bars.destroy(null);
        assertSame(bar, bars.get(id));

        BossBar timedBar = bars.get(bars.createGlobal(timed("Timed", 5)));
        PluginManager plugins = Host.server().getPluginManager();
        // After a disable and re-enable, both the infinite and the timed bar are hidden, and the
        // manager held from before no longer finds them.
        plugins.disablePlugin(main);
        plugins.enablePlugin(main);
        assertTrue(bar.getPlayers().isEmpty() && timedBar.getPlayers().isEmpty());
        assertNull(bars.get(id));
    }
}
