/*
 * Tests the first boss-bar manager as Main exposes it. A timed global bar shows every online
 * player, counts down in its Russian title and in its progress, then goes away. Further tests
 * cover plain, infinite, personal, coloured and zero-length bars, and show that clearAllBossBars
 * and shutdown hide bars and stop their timers.
 */
package net.ch.dev.napi;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.UUID;

import net.ch.dev.napi.BossBar.BossBarManager;

import org.bukkit.boss.BarColor;
import org.bukkit.boss.BossBar;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.Test;

/** Job 6: the first boss-bar manager, as Main hands it on. */
class BossBarManagerTest {

    @Test
    void timedGlobalBarCountsDownThenGoes() {
        Host.quitAll();
        Player a = Host.join("BarA"), b = Host.join("BarB");
        BossBarManager bars = Host.plugin().getBossBarManager();
        // The & codes in the title become § codes.
        UUID id = bars.createBossBar("&aBar", 3);
        BossBar bar = bars.getBossBar(id);
        assertEquals(List.of(a, b), bar.getPlayers());
        assertEquals("§aBar", bar.getTitle());
        String[] left = {"3 секунды", "2 секунды", "1 секунда"};
        for (int s = 0; s < 3; s++) {
            // The first tick starts the timer; each later step of 20 ticks is one second. Progress
            // is remaining over total, so 3/3, then 2/3, then 1/3.
            Host.tick(s == 0 ? 1 : 20);
            assertEquals("§aBar §7(через §3" + left[s] + "§7)", bar.getTitle());
            assertEquals((3 - s) / 3.0, bar.getProgress(), 1e-9);
        }
        // Ticks 1, 21 and 41 have run, and 19 more reach tick 60 with the bar still shown. Tick 61
        // removes it, one second after it showed 1 секунда.
        Host.tick(19);
        assertEquals(List.of(a, b), bar.getPlayers());
        Host.tick(1);
        assertTrue(bar.getPlayers().isEmpty());
        // A removed bar is also forgotten, so looking it up gives null.
        assertNull(bars.getBossBar(id));
    }

    @Test
    void plainInfinitePersonalColouredAndZeroBars() {
        Host.quitAll();
        Player a = Host.join("OptA"), b = Host.join("OptB");
        BossBarManager bars = Host.plugin().getBossBarManager();
        // From the checks below: with false as the third argument the title gets no countdown, and
        // with true as the fourth argument the bar outlives its duration.
        BossBar plain = bars.getBossBar(bars.createBossBar("&bPlain", 2, false, false));
        UUID inf = bars.createBossBar("&cInf", 1, true, true);
        BossBar infinite = bars.getBossBar(inf);
        BossBar personal = bars.getBossBar(bars.createBossBar(b, "&dMine", 2, true, false));
        BossBar red = bars.getBossBar(bars.createBossBar(a, "Red", 2, true, false, BarColor.RED));
        // A duration of 0 leaves the bar with no players after the first tick.
        BossBar zero = bars.getBossBar(bars.createBossBar("Zero", 0, true, false));
        assertEquals("§cInf", infinite.getTitle());
        assertEquals(List.of(a, b), plain.getPlayers());
        assertEquals(List.of(b), personal.getPlayers());
        assertEquals(List.of(a), red.getPlayers());
        // A personal bar made without a colour is blue; the overload with a BarColor uses that
        // colour.
        assertEquals(BarColor.BLUE, personal.getColor());
        assertEquals(BarColor.RED, red.getColor());

        Host.tick(1);
        assertEquals("§bPlain", plain.getTitle());
        assertEquals("§dMine §7(через §32 секунды§7)", personal.getTitle());
        assertTrue(zero.getPlayers().isEmpty());
        // 100 ticks is 5 seconds, well past every 2-second bar.
        Host.tick(100);
        assertTrue(plain.getPlayers().isEmpty() && personal.getPlayers().isEmpty() && red.getPlayers().isEmpty());
        assertEquals(List.of(a, b), infinite.getPlayers());
        // The infinite bar keeps its plain title even though the countdown flag was set.
        assertEquals("§cInf", infinite.getTitle());
        bars.destroyBossBar(inf);
        assertTrue(infinite.getPlayers().isEmpty());
        assertNull(bars.getBossBar(inf));
    }

    @Test
    void clearAllAndShutdownStopTimersAndHideBars() {
        Host.quitAll();
        Player p = Host.join("Clear");
        BossBarManager bars = Host.plugin().getBossBarManager();
        BossBar one = bars.getBossBar(bars.createBossBar("One", 5));
        BossBar two = bars.getBossBar(bars.createBossBar(p, "Two", 5, true, true));
        // Called before any tick, so the title of One stays unchanged afterwards, showing its
        // timer never ran.
        bars.clearAllBossBars();
        Host.tick(1);
        assertEquals("One", one.getTitle());
        assertTrue(one.getPlayers().isEmpty() && two.getPlayers().isEmpty());

        UUID id = bars.createBossBar("Three", 5);
        BossBar three = bars.getBossBar(id);
        Host.tick(1);
        // One tick has already put 5 секунд into the title. After shutdown, 20 more ticks leave
        // that title frozen, and the bar is hidden and forgotten.
        bars.shutdown();
        Host.tick(20);
        assertEquals("Three §7(через §35 секунд§7)", three.getTitle());
        assertTrue(three.getPlayers().isEmpty());
        assertNull(bars.getBossBar(id));
    }
}
