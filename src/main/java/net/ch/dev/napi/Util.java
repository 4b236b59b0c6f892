package net.ch.dev.napi;

import java.util.Objects;
import java.util.concurrent.ThreadLocalRandom;
import java.util.function.Consumer;

import net.kyori.adventure.text.Component;
import net.md_5.bungee.api.ChatMessageType;
import net.md_5.bungee.api.chat.TextComponent;

import org.bukkit.Bukkit;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/** Static utility collection. */
public final class Util {

    private Util() {} // no instances

    /**
     * Returns a random double between a and b (upper bound exclusive unless a == b).
     *
     * @param a first bound
     * @param b second bound
     * @return random double in [min(a,b), max(a,b))
     */
    public static double randomBetween(double a, double b) {
        // NaN or infinite bounds would break ordering in min/max and nextDouble.
        if (!Double.isFinite(a) || !Double.isFinite(b)) {
            throw new IllegalArgumentException("randomBetween: a/b must be finite");
        }
        double min = Math.min(a, b);
        double max = Math.max(a, b);
        // nextDouble requires min < max, so equal bounds return early instead of throwing.
        if (min == max) return min;
        return ThreadLocalRandom.current().nextDouble(min, max);
    }

    // ================= Broadcast helpers =================

    /** Safe broadcast helper for online players (skips null). */
    private static void forEachOnline(Consumer<Player> action) {
        Objects.requireNonNull(action, "action");
        for (Player p : Bukkit.getOnlinePlayers()) {
            // Nulls are skipped so one bad entry does not stop sending to the rest.
            if (p != null) action.accept(p);
        }
    }

    /** Sends action bar to all players. */
    public static void sendAllActionBar(String message) {
        forEachOnline(p -> sendActionBar(p, message));
    }

    /** Sends chat message to all players. */
    public static void sendAllMessages(String message) {
        forEachOnline(p -> sendMessage(p, message));
    }

    /** Sends chat message to all players. */
    public static void sendAllMessages(Component component) {
        forEachOnline(p -> sendMessage(p, component));
    }

    /** Sends title/subtitle to all players with default timings. */
    public static void sendAllTitle(String top, String bottom) {
        forEachOnline(p -> sendTitle(p, top, bottom));
    }

    /** Sends title/subtitle to all players with custom timings (ticks). */
    public static void sendAllTitle(String top, String bottom, int fadeIn, int stay, int fadeOut) {
        forEachOnline(p -> sendTitle(p, top, bottom, fadeIn, stay, fadeOut));
    }

    // ================= Low-level senders =================

    /** Sends action bar message (color codes supported by Hex.color). */
    public static void sendActionBar(Player player, String message) {
        if (player == null) {
            ManLogger.error("sendActionBar: player == null");
            return;
        }
        if (message == null) {
            ManLogger.warn("sendActionBar: message == null");
            return;
        }
        // Colored text is wrapped as one component; codes are carried as legacy section signs.
        player.spigot().sendMessage(ChatMessageType.ACTION_BAR, new TextComponent(Hex.color(message)));
    }

    /** Sends title/subtitle with default timings (10/70/20). */
    public static void sendTitle(Player player, String top, String bottom) {
        // Timings are in ticks: 10 fade in, 70 stay, 20 fade out.
        sendTitle(player, top, bottom, 10, 70, 20);
    }

    /** Sends title/subtitle with custom timings (ticks), nulls are coerced to empty strings. */
    public static void sendTitle(Player player, String top, String bottom, int fadeIn, int stay, int fadeOut) {
        if (player == null) {
            ManLogger.error("sendTitle: player == null");
            return;
        }
        // Null parts become "", so a title alone can be sent without a subtitle.
        String safeTop = (top == null) ? "" : top;
        String safeBottom = (bottom == null) ? "" : bottom;
        player.sendTitle(Hex.color(safeTop), Hex.color(safeBottom), fadeIn, stay, fadeOut);
    }

    /** Sends chat message to a CommandSender (players or console). */
    public static void sendMessage(CommandSender sender, String message) {
        if (sender == null) {
            ManLogger.error("sendMessage: sender == null");
            return;
        }
        if (message == null) {
            ManLogger.warn("sendMessage: message == null");
            return;
        }
        sender.sendMessage(Hex.color(message));
    }

    /** Sends chat message having a component */
    public static void sendMessage(Player player, Component component) {
        if (player == null) {
            ManLogger.error("sendMessage(Component): player == null");
            return;
        }
        if (component == null) {
            ManLogger.warn("sendMessage(Component): component == null");
            return;
        }
        player.sendMessage(component);
    }
}
