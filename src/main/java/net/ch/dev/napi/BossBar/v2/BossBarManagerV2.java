/*
 * Creates boss bars from BossBarOptions, either for everyone online or for one player. Each bar,
 * its countdown timer and, for global bars, a marker are kept in three collections that share one
 * UUID key. Countdown bars get a once-per-second timer that updates progress and title and
 * destroys the bar at zero; infinite bars get no timer and last until destroy or shutdown. Global
 * bars gain later joiners through onPlayerJoin, which BossBarListener calls, and updateViewers
 * matches their viewers to the players online. Debug messages pass through dbg and appear only
 * when the constructor flag is true.
 */
package net.ch.dev.napi.BossBar.v2;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.ch.dev.napi.Hex;
import net.ch.dev.napi.ManLogger;
import net.ch.dev.napi.TimeUtil;

import org.bukkit.Bukkit;
import org.bukkit.boss.BossBar;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitTask;

public final class BossBarManagerV2 {

    private static final long TICK_PERIOD = 20L; // 1 сек

    private final JavaPlugin plugin;
    private final boolean debug;

    private final Map<UUID, BukkitTask> tasks = new ConcurrentHashMap<>();
    private final Map<UUID, BossBar> bars = new ConcurrentHashMap<>();
    /**
     * UUIDs of bars made by createGlobal; only these bars receive joiners and viewer
     * reconciliation.
     */
    private final Set<UUID> globalBars = ConcurrentHashMap.newKeySet();

    public BossBarManagerV2(JavaPlugin plugin, boolean debug) {
        this.plugin = plugin;
        this.debug = debug;
    }


    public UUID createGlobal(BossBarOptions options) {
        // Viewers are the players online now; later joiners are added by onPlayerJoin.
        UUID id = createInternal(options, Bukkit.getOnlinePlayers());
        globalBars.add(id);
        return id;
    }

    public UUID createForPlayer(Player player, BossBarOptions options) {
        // List.of rejects null, so a null player throws here.
        return createInternal(options, List.of(player));
    }

    public BossBar get(UUID id) {
        return bars.get(id);
    }

    public boolean isGlobal(UUID id) {
        return globalBars.contains(id);
    }

    public void updateViewers(UUID id) {
        BossBar bar = bars.get(id);
        if (bar == null) return;

        if (!globalBars.contains(id)) {
            // для индивидуальных просто не трогаем
            return;
        }

        // убрать отключившихся
        Set<UUID> online = new HashSet<>();
        // Viewers are matched against online players by UUID.
        for (Player p : Bukkit.getOnlinePlayers()) online.add(p.getUniqueId());

        // Walks a copy of the viewer list, so removePlayer cannot change the list being iterated.
        for (Player p : new ArrayList<>(bar.getPlayers())) {
            if (!online.contains(p.getUniqueId())) {
                bar.removePlayer(p);
            }
        }
        // Then adds every online player not yet viewing, so afterwards the viewers are exactly the
        // players online.
        for (Player p : Bukkit.getOnlinePlayers()) {
            if (!bar.getPlayers().contains(p)) {
                bar.addPlayer(p);
            }
        }
    }

    public void updateAllGlobalViewers() {
        for (UUID id : globalBars) {
            updateViewers(id);
        }
    }

    public void onPlayerJoin(Player player) {
        // Adds the player to each global bar that is still in bars.
        for (UUID id : globalBars) {
            BossBar bar = bars.get(id);
            if (bar != null) {
                bar.addPlayer(player);
            }
        }
    }

    public void destroy(UUID id) {
        // A null id returns early because ConcurrentHashMap.remove throws on a null key; each
        // later step skips what is already gone, so repeated calls do nothing.
        if (id == null) return;

        BukkitTask task = tasks.remove(id);
        if (task != null) task.cancel();

        BossBar bar = bars.remove(id);
        if (bar != null) {
            bar.removeAll();
        }

        globalBars.remove(id);
        dbg("Destroyed BossBar: " + id);
    }

    public void shutdown() {
        tasks.values().forEach(BukkitTask::cancel);
        tasks.clear();

        bars.values().forEach(BossBar::removeAll);
        bars.clear();

        globalBars.clear();
    }


    private UUID createInternal(BossBarOptions opt, Collection<? extends Player> viewers) {
        // Title, duration, color and style were already normalized by BossBarOptions.
        Objects.requireNonNull(opt, "options");

        UUID id = UUID.randomUUID();
        BossBar bar = Bukkit.createBossBar(opt.titleColored(), opt.color(), opt.style());
        bar.setProgress(1.0);

        // Null viewers are skipped, and viewers are added before the bar is stored in bars.
        for (Player p : viewers) {
            if (p != null) bar.addPlayer(p);
        }
        bars.put(id, bar);

        // Infinite bars get no timer and no tasks entry, so destroy finds no task for them.
        if (opt.infinite()) {
            bar.setTitle(opt.titleColored());
            dbg("Created INFINITE BossBar: " + id + " title=" + opt.titleRaw());
            return id;
        }

        final int duration = opt.durationSeconds();
        // total is at least 1 so the ratio never divides by zero. With duration 0 the first run
        // sees secondsRemaining 0 and destroys the bar; with 5, progress goes 1.0, 0.8, 0.6, 0.4
        // and 0.2, and the sixth run destroys it.
        final int total = Math.max(1, duration);

        BukkitTask task = Bukkit.getScheduler().runTaskTimer(plugin, new Runnable() {
            int secondsRemaining = duration;

            @Override
            public void run() {
                BossBar current = bars.get(id);
                // If the bar is gone from bars, the task removes and cancels its own entry instead
                // of calling destroy.
                if (current == null) {
                    BukkitTask t = tasks.remove(id);
                    if (t != null) t.cancel();
                    return;
                }

                if (secondsRemaining <= 0) {
                    destroy(id);
                    return;
                }

                double progress = clamp01((double) secondsRemaining / total);
                current.setProgress(progress);

                // The suffix is added to the raw title before coloring, so the color codes in the
                // suffix are translated too.
                String title = buildTitle(opt.titleRaw(), opt.showTimeInTitle(), secondsRemaining);
                current.setTitle(Hex.color(title));

                secondsRemaining--;
            }
        }, 0L, TICK_PERIOD);

        tasks.put(id, task);
        dbg("Created BossBar: " + id + " title=" + opt.titleRaw() + " duration=" + opt.durationSeconds() + "s viewers=" + viewers.size());
        return id;
    }

    private static double clamp01(double v) {
        return Math.max(0.0, Math.min(1.0, v));
    }

    private static String buildTitle(String baseTitle, boolean showTime, int secondsRemaining) {
        if (!showTime) return baseTitle;
        return baseTitle + " &7(через &3" + TimeUtil.getTime(secondsRemaining) + "&7)";
    }

    private void dbg(String msg) {
        if (!debug) return;
        ManLogger.info("&8[&6A&7|&eBossBar&8] &7" + msg);
    }
}
