/*
 * Checks one enable, disable and enable cycle of Main on the test host. While Main is enabled, a
 * global boss bar reaches the online player and an incoming channel is registered. Disabling logs
 * the disable line, unregisters the channel, leaves no pending task owned by Main and hides the
 * bar. Re-enabling logs the enable and version lines, sets up the managers and MenuManager's
 * plugin again, and menus once more cancel clicks and run button actions.
 */
package net.ch.dev.napi;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import net.ch.dev.napi.menu.button.MenuButton;
import net.ch.dev.napi.menu.core.AbstractMenu;
import net.ch.dev.napi.menu.manager.MenuManager;

import org.bukkit.Server;
import org.bukkit.boss.BossBar;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.junit.jupiter.api.Test;

/** Job 1: Main enabled by the host sets everything up, and onDisable takes it down. */
class LifecycleTest {

    @Test
    void enableSetsUpAndDisableTakesDown() {
        Server server = Host.server();
        Main main = Host.plugin();
        Host.quitAll();
        Player player = Host.join("Lifecycle");

        // A 60-second bar is still shown when the disable runs, so the hiding seen afterwards
        // comes from the disable.
        BossBar bar = main.getBossBarManager().getBossBar(main.getBossBarManager().createBossBar("&aBar", 60));
        assertEquals(List.of(player), bar.getPlayers());
        main.getChannels().registerIncoming("life:cycle");
        assertTrue(server.getMessenger().isIncomingChannelRegistered(main, "life:cycle"));

        server.getPluginManager().disablePlugin(main);
        assertTrue(server.getConsoleSender().messages.contains("§a[nAPI_5.0/INFO] §fnAPI §cdisabled safely"));
        assertFalse(server.getMessenger().isIncomingChannelRegistered(main, "life:cycle"));
        // No pending scheduler task may still belong to Main once it is disabled.
        assertTrue(server.getScheduler().getPendingTasks().stream().noneMatch(t -> t.getOwner() == main));
        assertTrue(bar.getPlayers().isEmpty());

        server.getConsoleSender().messages.clear();
        server.getPluginManager().enablePlugin(main);
        assertTrue(server.getConsoleSender().messages.contains("§a[nAPI_5.0/INFO] §fnAPI §aenabled safely"));
        assertTrue(server.getConsoleSender().messages.stream().anyMatch(m -> m.contains("nAPI-5.0.0")));
        assertNotNull(main.getChannels());
        assertNotNull(main.getBossBarManagerV2());
        assertSame(main, MenuManager.plugin());
        // A bar made after re-enabling reaches the player, who was already online.
        assertTrue(main.getBossBarManager().getBossBar(main.getBossBarManager().createBossBar("x", 5)).getPlayers().contains(player));

        int[] clicks = {0};
        AbstractMenu menu = new AbstractMenu() {
            @Override public String getTitle() { return "Menu"; }
            @Override public int getSize() { return 9; }
            // The slot 0 button has no item and counts each click it receives.
            @Override public void setup(Player p) { setButton(0, new MenuButton(null, q -> clicks[0]++)); }
        };
        menu.open(player);
        InventoryClickEvent click = new InventoryClickEvent(player, player.getOpenInventory(), player.getOpenInventory(), 0, ClickType.LEFT);
        server.getPluginManager().callEvent(click);
        // The click on the menu slot is cancelled, and the button action ran exactly once.
        assertTrue(click.isCancelled());
        assertEquals(1, clicks[0]);
        // Closes the menu, so the player ends the test with no inventory open.
        player.closeInventory();
    }
}
