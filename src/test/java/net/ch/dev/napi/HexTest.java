/*
 * Tests Hex.color. Legacy & codes and the hex forms &#rrggbb, #rrggbb, <#rrggbb> and
 * [COLOR=#rrggbb]...[/COLOR] become §x codes with one § per digit. Gradients colour each visible
 * character and repeat active formats after each colour, null or empty input gives an empty
 * result, and null list entries are dropped.
 */
package net.ch.dev.napi;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

/** Job 2: Hex.color. */
class HexTest {

    static final String GREEN = "§x§0§0§f§f§0§0";
    static final String RED = "§x§f§f§0§0§0§0";
    static final String PURPLE = "§x§8§0§0§0§8§0";
    static final String BLUE = "§x§0§0§0§0§f§f";

    @Test
    void colorTurnsEveryCodeFormIntoSectionCodes() {
        assertEquals("§aa" + GREEN + "b" + GREEN + "c" + GREEN + "d" + GREEN + "e§bf",
                Hex.color("&aa&#00ff00b#00ff00c<#00ff00>d[COLOR=#00ff00]e[/COLOR]&bf"));
    }

    @Test
    void gradientColoursVisibleCharactersAndRepeatsFormats() {
        // For three characters, red to blue passes the midpoint 80 0 80 on the middle character.
        assertEquals(RED + "a" + PURPLE + "b" + BLUE + "c", Hex.color("<gradient:#ff0000:#0000ff>abc</gradient>"));
        assertEquals("§l" + RED + "§la" + BLUE + "§lb", Hex.color("<gradient:#ff0000:#0000ff>&lab</gradient>"));
        // After an &c inside the gradient, the bold is no longer repeated before the next colour.
        assertEquals("§l" + RED + "§la§c" + BLUE + "b", Hex.color("<gradient:#ff0000:#0000ff>&la&cb</gradient>"));
    }

    @Test
    void nullEmptyAndLists() {
        assertEquals("", Hex.color((String) null));
        assertEquals("", Hex.color(""));
        assertEquals(List.of("§aa", "b"), Hex.color(Arrays.asList("&aa", null, "b")));
        assertEquals(List.of(), Hex.color((List<String>) null));
    }
}
