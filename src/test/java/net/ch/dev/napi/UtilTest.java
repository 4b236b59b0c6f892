/*
 * Checks Util's messaging helpers against players joined through Host, whose chat, components,
 * actionBars and titles lists record what each received. Covers & codes turned into §, titles with
 * default or given timings, broadcasts to every online player, null arguments logged to the
 * console with nothing sent, and randomBetween's bounds.
 */
package net.ch.dev.napi;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import net.kyori.adventure.text.Component;

import org.bukkit.entity.Player;
import org.bukkit.entity.Player.Title;
import org.junit.jupiter.api.Test;

/** Job 5: Util messaging and randomBetween. */
class UtilTest {

    @Test
    void messagesReachThePlayerColoured() {
        Host.quitAll();
        Player p = Host.join("Msg");
        Util.sendMessage(p, "&aHi");
        Util.sendMessage(p, Component.text("comp"));
        Util.sendActionBar(p, "&bBar");
        Util.sendTitle(p, "&cTop", "&dSub");
        // A null subtitle arrives as an empty string, with the given timings 1, 2, 3.
        Util.sendTitle(p, "T", null, 1, 2, 3);
        assertEquals(List.of("§aHi"), p.chat);
        assertEquals(List.of(Component.text("comp")), p.components);
        assertEquals(List.of("§bBar"), p.actionBars);
        // The two-argument sendTitle is expected to use timings 10, 70, 20.
        assertEquals(List.of(new Title("§cTop", "§dSub", 10, 70, 20), new Title("T", "", 1, 2, 3)), p.titles);
    }

    @Test
    void sendAllReachesEveryOnlinePlayer() {
        Host.quitAll();
        List<Player> players = List.of(Host.join("A"), Host.join("B"));
        Util.sendAllMessages("&aHi");
        Util.sendAllMessages(Component.text("comp"));
        Util.sendAllActionBar("&bBar");
        Util.sendAllTitle("&cTop", "Sub");
        // "S" has no & code and is expected to arrive unchanged.
        Util.sendAllTitle("T", "S", 1, 2, 3);
        for (Player p : players) {
            assertEquals(List.of("§aHi"), p.chat);
            assertEquals(List.of(Component.text("comp")), p.components);
            assertEquals(List.of("§bBar"), p.actionBars);
            assertEquals(List.of(new Title("§cTop", "Sub", 10, 70, 20), new Title("T", "S", 1, 2, 3)), p.titles);
        }
    }

    @Test
    void nullPlayerOrMessageIsLoggedAndNothingSent() {
        Host.quitAll();
        Player p = Host.join("Nulls");
        List<String> console = Host.server().getConsoleSender().messages;
        // Only console lines written after this index are compared.
        int from = console.size();
        Util.sendMessage(null, "x");
        Util.sendMessage(p, (String) null);
        Util.sendMessage((Player) null, Component.text("x"));
        Util.sendMessage(p, (Component) null);
        Util.sendActionBar(null, "x");
        Util.sendActionBar(p, null);
        Util.sendTitle(null, "x", "y");
        // A null player is logged as ERROR and a null message or component as WARN. Each line
        // names the method and the null argument.
        assertEquals(List.of("§c[nAPI_5.0/ERROR] sendMessage: sender == null",
                "§6[nAPI_5.0/WARN] sendMessage: message == null",
                "§c[nAPI_5.0/ERROR] sendMessage(Component): player == null",
                "§6[nAPI_5.0/WARN] sendMessage(Component): component == null",
                "§c[nAPI_5.0/ERROR] sendActionBar: player == null",
                "§6[nAPI_5.0/WARN] sendActionBar: message == null",
                "§c[nAPI_5.0/ERROR] sendTitle: player == null"), console.subList(from, console.size()));
        assertTrue(p.chat.isEmpty() && p.components.isEmpty() && p.actionBars.isEmpty() && p.titles.isEmpty());
    }

    @Test
    void randomBetweenStaysWithinBounds() {
        for (int i = 0; i < 1000; i++) {
            // Bounds given high first (5, 2) still yield values in [2, 5): the lower bound is
            // included and the upper excluded.
            double r = Util.randomBetween(5, 2);
            assertTrue(r >= 2 && r < 5, "out of bounds: " + r);
        }
        // Equal bounds return that value exactly.
        assertEquals(3.0, Util.randomBetween(3, 3));
        assertThrows(IllegalArgumentException.class, () -> Util.randomBetween(Double.NaN, 1));
        // NaN or infinite bounds throw IllegalArgumentException.
        assertThrows(IllegalArgumentException.class, () -> Util.randomBetween(0, Double.POSITIVE_INFINITY));
    }
}
