/*
 * Plugin entry point whose enable step records a start time, caches name, version and authors from
 * the plugin description, starts the menu API through ApiLifecycle, then creates both boss bar
 * managers and the channels and registers the menu and boss bar listeners before printing a
 * banner. Disable stops the API first, then shuts down channels and both boss bar managers. Static
 * fields hold the singleton and the cached metadata that the banner prints.
 */
package net.ch.dev.napi;

import net.ch.dev.napi.BossBar.BossBarManager;
import net.ch.dev.napi.BossBar.v2.BossBarListener;
import net.ch.dev.napi.BossBar.v2.BossBarManagerV2;
import net.ch.dev.napi.Channel.Channels;
import net.ch.dev.napi.Channel.ChannelsImpl;
import net.ch.dev.napi.menu.listener.MenuListener;

import org.bukkit.Bukkit;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Main plugin class: wires up the API lifecycle, menus, boss bars and channels.
 */
public final class Main extends JavaPlugin {

    /* ============================== Runtime/meta ============================== */

    /** Час останнього виведення стартових повідомлень (для метрики "time elapsed"). */
    public static long lastActionTime;

    /** Кешовані метадані плагіна для інформаційного логу. */
    public static String getVersion;
    public static String getPlugin;
    public static String getDeveloper;

    /* =============================== Managers ================================ */

    private Channels channels;
    private BossBarManager bossBarManager;
    private static Main instance;
    private BossBarManagerV2 bossBars;

    /* ============================= Bukkit hooks ============================== */

    @Override
    public void onEnable() {
        // Must be set before any logging, because ManLogger reads Main.getInstance() and its name
        // and version in its static initializer on first use, and loadInfo makes the first logger
        // call.
        instance = this;
        // messageLoad subtracts this from its own clock reading to report how long enabling took.
        lastActionTime = System.currentTimeMillis();

        // Runs before the subsystems are built, so getPlugin and getVersion are filled in by the
        // time messageLoad prints them.
        loadInfo();

        // 1) Ініціалізуємо API
        ApiLifecycle.enable(this);

        // 2) Інші підсистеми
        bossBarManager = new BossBarManager(this);
        Bukkit.getPluginManager().registerEvents(new MenuListener(), this);
        bossBars = new BossBarManagerV2(this, false);
        getServer().getPluginManager().registerEvents(new BossBarListener(bossBars), this);
        channels = new ChannelsImpl(this);

        // 3) Банер/логінфо
        messageLoad();
        ManLogger.info("&fnAPI &aenabled safely");
    }

    /**
     * The null checks below matter because loadInfo can call this method before channels and the
     * boss bar managers have been created.
     */
    @Override
    public void onDisable() {
        // 1) Пряме вимкнення API
        ApiLifecycle.disable(this);

        // 2) Інші підсистеми
        if (channels != null) { channels.shutdown(); channels = null; }
        if (bossBarManager != null) bossBarManager.shutdown();
        if (bossBars != null) bossBars.shutdown();

        ManLogger.info("&fnAPI &cdisabled safely");
    }

    /* =============================== Accessors =============================== */

    public Channels getChannelManager() { return channels; }
    public Channels getChannels() { return channels; }
    public BossBarManager getBossBarManager() { return bossBarManager; }
    public BossBarManagerV2 getBossBarManagerV2() { return bossBars; }

    /**
     * Безпечний доступ до головного інстансу (для внутрішнього коду).
     */
    public static Main getInstance() {
        return instance;
    }

    /* ============================== Internals ================================ */

    /**
     * Завантажує базову інфу про плагін (версія, назва, автори) і валідовує це.
     */
    private void loadInfo() {
        // On a missing description or version this calls onDisable and returns without caching
        // metadata; it does not itself stop onEnable from continuing.
        if (getDescription() == null || getDescription().getVersion() == null) {
            ManLogger.info("&7| &4Error:&e Description or version is null, disabling plugin...");
            onDisable();
            return;
        }
        getVersion = getDescription().getVersion();
        getPlugin = getDescription().getName();

        if (getDescription() == null || getDescription().getAuthors() == null) {
            ManLogger.info("&7| &4Error:&e Authors are null, disabling plugin...");
            onDisable();
            return;
        }
        // List.toString gives the bracketed form, so authors a and b print as "[a, b]".
        getDeveloper = getDescription().getAuthors().toString();

        ManLogger.info("&7| &aSuccessfully Loaded &2License&a Data!");
        ManLogger.info("&7|");
    }

    /**
     * Банер із невеликими метриками часу.
     */
    private void messageLoad() {
        long currentTime = System.currentTimeMillis();
        long elapsedTime = currentTime - lastActionTime;

        ManLogger.info("         _         _         ____  ");
        ManLogger.info(" _ __   /_\\  _ __ (_) __   _| ___|");
        ManLogger.info("| '_ \\ //_\\\\| '_ \\| | \\ \\ / /___ \\");
        ManLogger.info("| | | /  _  \\ |_) | |  \\ V / ___) |");
        ManLogger.info("|_| |_\\_/ \\_/ .__/|_|   \\_/ |____/ ");
        ManLogger.info("            |_|                    ");
        ManLogger.info("by sampledev <3");
        ManLogger.info("&6" + getPlugin + "-" + getVersion + " &8▹");
        // Integer division drops the remainder: 2500 ms prints as 2 sec followed by (2500 ms.).
        ManLogger.info(" &fTime elapsed&7:&6 " + (elapsedTime / 1000) + " &fsec. &7(" + elapsedTime + " ms.)");
        ManLogger.info(" &fInc ver. &6" + getVersion);
        ManLogger.info(" &fDevelopers &6" + getDeveloper);
        ManLogger.debug("");

        // Resetting the timestamp makes any later call measure from this banner rather than from
        // enable start.
        lastActionTime = currentTime;
    }
}
