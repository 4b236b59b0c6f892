/*
 * Creates Bukkit boss bars under random UUID keys and counts them down once per second with a
 * scheduler timer. A bar is shown either to everyone online at creation or to a single player.
 * Each bar and its timer are stored in two maps under the same UUID, and destroyBossBar,
 * clearAllBossBars and shutdown use that key to hide bars and cancel timers. A countdown timer
 * destroys its own bar when the remaining seconds reach zero, while infinite bars stay until one
 * of those methods is called. Every creation overload builds the bar at full progress, registers
 * it, adds viewers, then starts and stores the timer.
 */
package net.ch.dev.napi.BossBar;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.ch.dev.napi.Hex;
import net.ch.dev.napi.ManLogger;
import net.ch.dev.napi.TimeUtil;

import org.bukkit.Bukkit;
import org.bukkit.boss.BarColor;
import org.bukkit.boss.BarStyle;
import org.bukkit.boss.BossBar;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitTask;

public final class BossBarManager {

    private final JavaPlugin plugin;
    /**
     * Timer for each bar, keyed by the UUID that createBossBar returns; destroyBossBar checks this
     * map and bossBars separately, so an entry in only one of them is still handled.
     */
    private final Map<UUID, BukkitTask> tasks = new ConcurrentHashMap<>();
    /**
     * Live bars by UUID; the countdowns of the overloads with extra parameters look their bar up
     * here on every run instead of holding it directly.
     */
    private final Map<UUID, BossBar> bossBars = new ConcurrentHashMap<>();

    public BossBarManager(JavaPlugin plugin) {
        this.plugin = plugin;
    }

    // Создание глобального бар бара
    public UUID createBossBar(String title, int durationInSeconds) {
        // This overload always uses a blue ten-segment bar and always appends the remaining time
        // to the title, coloring the title with Hex.color both here and on every tick.
        UUID uuid = UUID.randomUUID();
        BossBar bar = Bukkit.createBossBar(Hex.color(title), BarColor.BLUE, BarStyle.SEGMENTED_10);
        bar.setProgress(1.0);
        bossBars.put(uuid, bar);

        // Only players online at this moment become viewers; nothing in this class adds players
        // who join later.
        Bukkit.getOnlinePlayers().forEach(bar::addPlayer);

        // Runs on the main thread with delay 0 and a period of 20 ticks, so once per second; the
        // counter lives in the anonymous Runnable, so each bar counts separately.
        BukkitTask task = Bukkit.getScheduler().runTaskTimer(plugin, new Runnable() {
            int secondsRemaining = durationInSeconds;

            @Override
            public void run() {
                // With durationInSeconds 3, the runs show 3/3, 2/3 and 1/3 with times 3, 2 and 1,
                // and the fourth run sees 0 and destroys the bar. With 0, the division gives NaN,
                // which fails progress <= 0, but secondsRemaining <= 0 still ends the bar on the
                // first run.
                double progress = (double) secondsRemaining / durationInSeconds;
                if (progress <= 0 || secondsRemaining <= 0) {
                    destroyBossBar(uuid);
                    return;
                }

                // setProgress takes values from 0 to 1, and the clamp keeps the ratio in that
                // range.
                bar.setProgress(Math.max(0.0, Math.min(1.0, progress)));
                bar.setTitle(Hex.color(title + " &7(через &3" + TimeUtil.getTime(secondsRemaining) + "&7)"));
                // Decrementing after drawing means the title shows the full duration first and
                // never shows zero.
                secondsRemaining--;
            }
        }, 0, 20L);

        tasks.put(uuid, task);
        return uuid;
    }

    // Создание глобального бар бара с дополнительными параметрами, включая бесконечный режим
    public UUID createBossBar(String title, int durationInSeconds, boolean showTimeInTitle, boolean isInfinite) {
        // Here the bar is built with the raw title, which is replaced by the colored one at the
        // timer's first run, or just below in infinite mode; durationInSeconds is ignored when
        // isInfinite is true.
        UUID bossBarUUID = UUID.randomUUID();
        BossBar bossBar = Bukkit.createBossBar(title, BarColor.BLUE, BarStyle.SEGMENTED_10);
        bossBar.setProgress(1.0);
        bossBars.put(bossBarUUID, bossBar);

        ManLogger.info("&8[&6A&7|&eBossBar&8] &fCreating BossBar with UUID: " + bossBarUUID + " and title: " + title);

        for (Player player : Bukkit.getOnlinePlayers()) {
            bossBar.addPlayer(player);
        }

        BukkitTask task;
        if (!isInfinite) {
            task = Bukkit.getScheduler().runTaskTimer(plugin, new Runnable() {
                int secondsRemaining = durationInSeconds;

                @Override
                public void run() {
                    // The bar is read from bossBars on each run; if it was removed without its
                    // task being cancelled, each run logs a warning and still counts down.
                    BossBar currentBossBar = bossBars.get(bossBarUUID);

                    if (currentBossBar != null) {
                        double progress = (double) secondsRemaining / durationInSeconds;
                        // The clamp comes before the zero check, so ending depends on
                        // secondsRemaining: 3 seconds gives 1.0, 0.67 and 0.33, then destruction
                        // on the fourth run.
                        progress = Math.max(0, Math.min(1, progress));

                        if (progress <= 0 || secondsRemaining <= 0) {
                            ManLogger.info("&8[&6A&7|&eBossBar&8] &fProgress is 0 or secondsRemaining is <= 0, destroying BossBar with UUID: " + bossBarUUID);
                            destroyBossBar(bossBarUUID);
                            return;
                        }

                        currentBossBar.setProgress(progress);

                        // When showTimeInTitle is false, the plain colored title is rewritten
                        // every second.
                        if (showTimeInTitle) {
                            String formatTime = TimeUtil.getTime(secondsRemaining);
                            currentBossBar.setTitle(Hex.color(title + " &7(через &3" + formatTime + "&7)"));
                        } else {
                            currentBossBar.setTitle(Hex.color(title));
                        }
                    } else {
                        ManLogger.warn("&8[&6A&7|&eBossBar&8] &fBossBar is null for UUID: " + bossBarUUID);
                    }

                    secondsRemaining--;
                }
            }, 0, 20L); // 20 ticks = 1 second
        } else {
            // The timer does nothing, but it gives the infinite bar an entry in tasks, which
            // destroyBossBar and shutdown cancel like any other.
            task = Bukkit.getScheduler().runTaskTimer(plugin, () -> {
                // Бесконечный режим - ничего не делаем, бар будет отображен до ручного удаления
            }, 0, 20L);

            bossBar.setTitle(Hex.color(title));
        }

        tasks.put(bossBarUUID, task);
        return bossBarUUID;
    }

    // Создание персонального бар бара с дополнительными параметрами, включая бесконечный режим
    public UUID createBossBar(Player player, String title, int durationInSeconds, boolean showTimeInTitle, boolean isInfinite) {
        // Same flow as the global overload with extra parameters, except only the given player
        // sees the bar; the player's name is logged, so a null player throws.
        UUID bossBarUUID = UUID.randomUUID();
        BossBar bossBar = Bukkit.createBossBar(title, BarColor.BLUE, BarStyle.SEGMENTED_10);
        bossBar.setProgress(1.0);
        bossBars.put(bossBarUUID, bossBar);

        ManLogger.info("&8[&6A&7|&eBossBar&8] &fCreating Player BossBar with UUID: " + bossBarUUID + " for player: " + player.getName() + " and title: " + title);

        bossBar.addPlayer(player);

        BukkitTask task;
        if (!isInfinite) {
            task = Bukkit.getScheduler().runTaskTimer(plugin, new Runnable() {
                int secondsRemaining = durationInSeconds;

                @Override
                public void run() {
                    BossBar currentBossBar = bossBars.get(bossBarUUID);

                    if (currentBossBar != null) {
                        double progress = (double) secondsRemaining / durationInSeconds;
                        progress = Math.max(0, Math.min(1, progress));

                        if (progress <= 0 || secondsRemaining <= 0) {
                            ManLogger.info("&8[&6A&7|&eBossBar&8] &fProgress is 0 or secondsRemaining is <= 0, destroying Player BossBar with UUID: " + bossBarUUID);
                            destroyBossBar(bossBarUUID);
                            return;
                        }

                        currentBossBar.setProgress(progress);

                        if (showTimeInTitle) {
                            String formatTime = TimeUtil.getTime(secondsRemaining);
                            currentBossBar.setTitle(Hex.color(title + " &7(через &3" + formatTime + "&7)"));
                        } else {
                            currentBossBar.setTitle(Hex.color(title));
                        }
                    } else {
                        ManLogger.warn("&8[&6A&7|&eBossBar&8] &fPlayer BossBar is null for UUID: " + bossBarUUID);
                    }

                    secondsRemaining--;
                }
            }, 0, 20L); // 20 ticks = 1 second
        } else {
            task = Bukkit.getScheduler().runTaskTimer(plugin, () -> {
                // Бесконечный режим - ничего не делаем, бар будет отображен до ручного удаления
            }, 0, 20L);

            bossBar.setTitle(Hex.color(title));
        }

        tasks.put(bossBarUUID, task);
        return bossBarUUID;
    }

    // Создание персонального бар бара с дополнительными параметрами, включая бесконечный режим и цвет
    public UUID createBossBar(Player player, String title, int durationInSeconds, boolean showTimeInTitle, boolean isInfinite, BarColor color) {
        // Same as the personal overload above, except the bar color comes from the color argument
        // instead of blue.
        UUID bossBarUUID = UUID.randomUUID();
        BossBar bossBar = Bukkit.createBossBar(title, color, BarStyle.SEGMENTED_10);
        bossBar.setProgress(1.0);
        bossBars.put(bossBarUUID, bossBar);

        ManLogger.info("&8[&6A&7|&eBossBar&8] &fCreating Player BossBar with UUID: " + bossBarUUID + " for player: " + player.getName() + " and title: " + title);

        bossBar.addPlayer(player);

        BukkitTask task;
        if (!isInfinite) {
            task = Bukkit.getScheduler().runTaskTimer(plugin, new Runnable() {
                int secondsRemaining = durationInSeconds;

                @Override
                public void run() {
                    BossBar currentBossBar = bossBars.get(bossBarUUID);

                    if (currentBossBar != null) {
                        double progress = (double) secondsRemaining / durationInSeconds;
                        progress = Math.max(0, Math.min(1, progress));

                        if (progress <= 0 || secondsRemaining <= 0) {
                            ManLogger.info("&8[&6A&7|&eBossBar&8] &fProgress is 0 or secondsRemaining is <= 0, destroying Player BossBar with UUID: " + bossBarUUID);
                            destroyBossBar(bossBarUUID);
                            return;
                        }

                        currentBossBar.setProgress(progress);

                        if (showTimeInTitle) {
                            String formatTime = TimeUtil.getTime(secondsRemaining);
                            currentBossBar.setTitle(Hex.color(title + " &7(через &3" + formatTime + "&7)"));
                        } else {
                            currentBossBar.setTitle(Hex.color(title));
                        }
                    } else {
                        ManLogger.warn("&8[&6A&7|&eBossBar&8] &fPlayer BossBar is null for UUID: " + bossBarUUID);
                    }

                    secondsRemaining--;
                }
            }, 0, 20L); // 20 ticks = 1 second
        } else {
            task = Bukkit.getScheduler().runTaskTimer(plugin, () -> {
                // Бесконечный режим - ничего не делаем, бар будет отображен до ручного удаления
            }, 0, 20L);

            bossBar.setTitle(Hex.color(title));
        }

        tasks.put(bossBarUUID, task);
        return bossBarUUID;
    }


    // Удаление бар бара
    public void destroyBossBar(UUID bossBarUUID) {
        // Both maps are read first and handled separately, so a missing bar or task is skipped,
        // and a second call for the same UUID finds nothing and does nothing.
        BossBar bossBar = bossBars.get(bossBarUUID);
        BukkitTask task = tasks.get(bossBarUUID);

        if (bossBar != null) {
            // removeAll hides the bar from every viewer before the entry is dropped.
            bossBar.removeAll();
            bossBars.remove(bossBarUUID);
            ManLogger.info("&8[&6E&7|&eSurvival&8] &fBossBar removed with UUID: " + bossBarUUID);
        }

        if (task != null) {
            // Cancelling here also stops the timer when the call comes from inside that timer's
            // own run.
            task.cancel();
            tasks.remove(bossBarUUID);
            ManLogger.info("&8[&6E&7|&eSurvival&8] &fTask cancelled for BossBar with UUID: " + bossBarUUID);
        }
    }

    // Получение бар бара по UUID
    public BossBar getBossBar(UUID uuid) {
        return bossBars.get(uuid);
    }

    // Удаление всех бар баров
    public void clearAllBossBars() {
        // The ConcurrentHashMap key set is weakly consistent, so destroyBossBar can remove entries
        // during this loop; only UUIDs still in bossBars are visited, so a task without a bar
        // entry is not cancelled here.
        for (UUID bossBarUUID : bossBars.keySet()) {
            destroyBossBar(bossBarUUID);
        }
    }

    // Удаление записей, у которых бар бар отсутствует
    public void clearInvalidBossBars() {
        // Only the bossBars map is filtered; tasks under the same UUIDs stay in place.
        bossBars.entrySet().removeIf(entry -> {
            UUID uuid = entry.getKey();
            BossBar bossBar = entry.getValue();
            if (bossBar == null) {
                ManLogger.warn("&8[&6E&7|&eSurvival&8] &fRemoving invalid BossBar with UUID: " + uuid);
                return true;
            }
            return false;
        });
    }

    public void shutdown() {
        // Timers are cancelled before the bars are hidden and both maps are emptied; unlike
        // destroyBossBar, this logs nothing.
        tasks.values().forEach(BukkitTask::cancel);
        tasks.clear();
        bossBars.values().forEach(BossBar::removeAll);
        bossBars.clear();

    }
}
