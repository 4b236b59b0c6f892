package net.ch.dev.napi;

import org.bukkit.Bukkit;
import org.bukkit.plugin.Plugin;

/**
 * Simple colored logger for plugins with log-level tags and optional caller context.
 * Supports '&' color codes via {@link Hex#color(String)}.
 */
public final class ManLogger {

    /**
     * Read once at class load, so ManLogger must not be touched before Main.onEnable sets the
     * instance or the name lookup fails.
     */
    private static final Plugin PLUGIN = Main.getInstance();
    private static final String NAME = PLUGIN.getName();
    private static final String VERSION = extractMajorMinor(PLUGIN.getDescription().getVersion());

    private ManLogger() {} // no instances

    /** Debug message with caller context (method:line). */
    public static void debug(String message) {
        log(Level.DEBUG, message, true);
    }

    /** Info message. */
    public static void info(String message) {
        log(Level.INFO, message, false);
    }

    /** Warning message. */
    public static void warn(String message) {
        log(Level.WARN, message, false);
    }

    /** Error message. */
    public static void error(String message) {
        log(Level.ERROR, message, false);
    }

    /** Error with throwable. Logs message with caller context, then prints the stacktrace. */
    public static void error(String message, Throwable throwable) {
        // getMessage may be null, giving "null" in the text.
        log(Level.ERROR, message + " | " + throwable.getMessage(), true);
        throwable.printStackTrace();
    }

    /** Core log implementation. */
    private static void log(Level level, String message, boolean includeCaller) {
        StringBuilder sb = new StringBuilder()
                .append(level.color).append("[")
                .append(NAME).append("_").append(VERSION)
                .append("/").append(level.name()).append("] ");

        if (includeCaller) {
            // Index 3 holds only when called through debug or error directly; a deeper wrapper
            // reports the wrong frame.
            StackTraceElement caller = Thread.currentThread().getStackTrace()[3]; // [1]=log, [2]=debug/error, [3]=caller
            sb.append("(")
                    .append(caller.getClassName()).append("#").append(caller.getMethodName()).append(":").append(caller.getLineNumber())
                    .append(" | ").append(Thread.currentThread().getName())
                    .append(") ");
        }

        sb.append(message);
        // The level color is '§' so Hex.color leaves it, while '&' codes in the message are
        // translated.
        Bukkit.getConsoleSender().sendMessage(Hex.color(sb.toString()));
    }

    /** Extracts major.minor version (e.g. "1.2.3" -> "1.2"). */
    private static String extractMajorMinor(String version) {
        String[] parts = version.split("\\.");
        // A version without a dot is shown whole, e.g. "2" stays "2".
        return parts.length >= 2 ? parts[0] + "." + parts[1] : version;
    }

    /** Log levels with their color codes. */
    private enum Level {
        DEBUG("§e"),
        INFO("§a"),
        WARN("§6"),
        ERROR("§c");

        private final String color;
        Level(String color) { this.color = color; }
    }
}
