/*
 * Drives menus the way a player meets them. Before each test a fresh player joins, then a test
 * opens an AbstractMenu or PaginatedMenu subclass and fires InventoryClickEvents through the
 * server's plugin manager. Checks then read the player's open inventory, the shared events list
 * that button actions and close hooks append to, and Host ticks for the paged menu's asynchronous
 * load and timed refresh. Back navigation is checked as a chain First → Second → back, then again
 * after closing.
 */
package net.ch.dev.napi;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.IntStream;

import net.ch.dev.napi.menu.builder.MenuItemBuilder;
import net.ch.dev.napi.menu.builder.MenuItemManager;
import net.ch.dev.napi.menu.button.MenuButton;
import net.ch.dev.napi.menu.core.AbstractMenu;
import net.ch.dev.napi.menu.manager.MenuManager;
import net.ch.dev.napi.menu.pagination.PaginatedMenu;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Jobs 9, 10 and 11: menus, back navigation and the paged menu, as a player meets them. */
class MenuTest {

    /**
     * JUnit creates a new test instance for each test method by default, so each test starts with
     * an empty list. Entries appear in the order the menu calls actions and hooks.
     */
    private final List<String> events = new ArrayList<>();
    private Player player;

    @BeforeEach
    void join() {
        Host.server();
        Host.quitAll();
        player = Host.join("Viewer");
    }

    private InventoryClickEvent click(Inventory clicked, int slot) {
        // The event's view is always the player's open inventory, while the clicked inventory may
        // differ, as when a test clicks the player's own inventory. RIGHT is the click type that
        // the Shop's two-argument action records.
        InventoryClickEvent event = new InventoryClickEvent(player, player.getOpenInventory(), clicked, slot, ClickType.RIGHT);
        // Dispatching through the plugin manager reaches whatever listener the menu code
        // registered, so clicks take the same path as in play. The event is returned so a caller
        // can check whether it was cancelled.
        Host.server().getPluginManager().callEvent(event);
        return event;
    }

    private InventoryClickEvent click(int slot) {
        return click(player.getOpenInventory(), slot);
    }

    private static String name(Inventory inventory, int slot) {
        ItemStack item = inventory.getItem(slot);
        // An empty slot gives null, so expected lists can hold null for slots left empty.
        return item == null ? null : item.getItemMeta().getDisplayName();
    }

    /**
     * Has two buttons: a two-argument action at slot 11 that logs the player name and click type,
     * and a one-argument action at slot 15. The close and destroy hooks both log, so their order
     * can be asserted.
     */
    private class Shop extends AbstractMenu {
        @Override public String getTitle() { return "&aShop"; }
        @Override public int getSize() { return 27; }
        @Override public void setup(Player p) {
            setButton(11, new MenuButton(MenuItemBuilder.create(Material.DIAMOND).name("&bBuy").build(),
                    (who, type) -> events.add("buy " + who.getName() + " " + type)));
            setButton(15, new MenuButton(MenuItemManager.createItem(Material.PAPER, "&eInfo", "&7line"),
                    who -> events.add("info")));
        }
        @Override public void onClose(Player p) { events.add("close"); }
        @Override public void onDestroy(Player p) { events.add("destroy"); }
    }

    @Test
    void menuOpensClicksAndCloses() {
        new Shop().open(player);
        Inventory inventory = player.getOpenInventory();
        // "&a" in getTitle arrives translated to "§a".
        assertEquals("§aShop", inventory.getTitle());
        assertEquals(27, inventory.getSize());
        assertEquals("§bBuy", name(inventory, 11));
        assertEquals(List.of("§7line"), inventory.getItem(15).getItemMeta().getLore());

        // The button click is cancelled, so the item stays put, and it still runs the action
        // exactly once.
        assertTrue(click(11).isCancelled());
        assertEquals(List.of("buy Viewer RIGHT"), events);

        player.closeInventory();
        // On close, onClose runs before onDestroy, and after that the inventory no longer maps to
        // a menu.
        assertEquals(List.of("buy Viewer RIGHT", "close", "destroy"), events);
        assertNull(MenuManager.getMenu(inventory));
    }

    @Test
    void clicksOffButtonsRunNothingAndAreCancelled() {
        new Shop().open(player);
        assertTrue(click(0).isCancelled());
        // Slot 11 of the player's own inventory does not run the Shop's slot-11 button, although
        // the slot numbers match. The click is still cancelled.
        assertTrue(click(player.getInventory(), 11).isCancelled());
        assertEquals(List.of(), events);
    }

    private class Second extends AbstractMenu {
        @Override public String getTitle() { return "Second"; }
        @Override public int getSize() { return 9; }
        @Override public void setup(Player p) { addBackButton(8); }
    }

    private class First extends AbstractMenu {
        @Override public String getTitle() { return "First"; }
        @Override public int getSize() { return 9; }
        @Override public void setup(Player p) {
            setButton(0, new MenuButton(new ItemStack(Material.STONE), who -> new Second().open(who)));
            addBackButton(8);
        }
    }

    @Test
    void backButtonReturnsToThePreviousMenu() {
        new First().open(player);
        // First was opened with no earlier menu, so addBackButton(8) leaves the slot empty.
        assertNull(player.getOpenInventory().getItem(8));

        click(0);
        assertEquals("Second", player.getOpenInventory().getTitle());
        // Second was opened from First, so its back button is drawn: "Назад" in red.
        assertEquals("§cНазад", name(player.getOpenInventory(), 8));

        click(8);
        assertEquals("First", player.getOpenInventory().getTitle());
        // Going back to First does not count Second as First's previous menu, so First still has
        // no back button.
        assertNull(player.getOpenInventory().getItem(8));

        player.closeInventory();
        new Second().open(player);
        // After the inventory closes, opening Second on its own gives no back button, so
        // navigation history does not outlive the close.
        assertNull(player.getOpenInventory().getItem(8));
    }

    /**
     * Holds 25 numbers shown 10 per page in slots 0–9, with previous at 18, next at 26 and back at
     * 22. It records the thread that ran loadItems and counts refreshes.
     */
    private class Numbers extends PaginatedMenu<Integer> {
        int refreshes;
        Thread loader;

        @Override public String getTitle() { return "Numbers"; }
        @Override public int getSize() { return 27; }
        @Override protected int itemsPerPage() { return 10; }
        @Override protected List<Integer> contentSlots() { return IntStream.range(0, 10).boxed().toList(); }
        @Override protected int prevSlot() { return 18; }
        @Override protected int nextSlot() { return 26; }
        @Override protected int backSlot() { return 22; }
        @Override protected List<Integer> loadItems(Player p) {
            loader = Thread.currentThread();
            return IntStream.rangeClosed(1, 25).boxed().toList();
        }
        @Override protected void drawItem(Player p, Integer item, int slot) {
            inventory.setItem(slot, MenuItemManager.createItem(Material.PAPER, "#" + item));
        }
        @Override public void onRefresh(Player p) { refreshes++; }
    }

    private List<String> page() {
        return IntStream.range(0, 10).mapToObj(i -> name(player.getOpenInventory(), i)).toList();
    }

    private static List<String> numbers(int from, int to) {
        // A short last page leaves content slots empty, so the list is padded with nulls to 10.
        // For example, numbers(21, 25) gives "#21".."#25" followed by five nulls.
        List<String> names = new ArrayList<>(IntStream.rangeClosed(from, to).mapToObj(i -> "#" + i).toList());
        while (names.size() < 10) names.add(null);
        return names;
    }

    @Test
    void pagedMenuLoadsOffTheMainThreadAndPages() throws Exception {
        Numbers menu = new Numbers();
        menu.open(player);
        // The test treats the first onRefresh as the sign that the loaded items have been drawn.
        // The next assert requires that loadItems did not run on the test thread.
        Host.tickUntil(() -> menu.refreshes > 0);
        assertNotSame(Thread.currentThread(), menu.loader);

        assertEquals(numbers(1, 10), page());
        // On page one the previous-page slot stays empty.
        assertNull(player.getOpenInventory().getItem(18));
        assertEquals("§eВперёд ▶", name(player.getOpenInventory(), 26));

        click(26);
        assertEquals(numbers(11, 20), page());
        assertEquals("§e◀ Назад", name(player.getOpenInventory(), 18));
        assertEquals("§eВперёд ▶", name(player.getOpenInventory(), 26));

        click(26);
        // 25 items at 10 per page make three pages, so page three holds 21–25 and has no next
        // arrow.
        assertEquals(numbers(21, 25), page());
        assertNull(player.getOpenInventory().getItem(26));

        click(18);
        assertEquals(numbers(11, 20), page());
    }

    @Test
    void pagedMenuRefreshesWhileOpenAndStopsOnceClosed() throws Exception {
        Numbers menu = new Numbers();
        menu.open(player);
        Host.tickUntil(() -> menu.refreshes > 0);

        int before = menu.refreshes;
        Host.tick(40);
        // 40 ticks give exactly two more refreshes, that is one every 20 ticks. The page stays on
        // 1–10 because refreshing does not change the page.
        assertEquals(before + 2, menu.refreshes);
        assertEquals(numbers(1, 10), page());

        player.closeInventory();
        Host.tick(40);
        // Once the menu is closed the count stops moving, so the repeating refresh ends with it.
        // getOpenInventory is expected to be null.
        assertEquals(before + 2, menu.refreshes);
        assertNull(player.getOpenInventory());
    }
}
