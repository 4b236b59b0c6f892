/*
 * Checks that ManLogger's info, warn and error lines reach the console with a level colour and the
 * "nAPI_5.0/LEVEL" tag, with & codes translated, and that debug and the two-argument error also
 * name the caller's class, method, line and thread.
 */
package net.ch.dev.napi;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.Test;

/** Job 4: ManLogger. */
class ManLoggerTest {

    @Test
    void levelsReachConsoleWithNameAndVersion() {
        List<String> console = Host.server().getConsoleSender().messages;
        // The console list is shared across tests, so only the lines logged after this index are
        // compared.
        int from = console.size();
        ManLogger.info("&fhello");
        ManLogger.warn("careful");
        ManLogger.error("plain");
        assertEquals(List.of("§a[nAPI_5.0/INFO] §fhello", "§6[nAPI_5.0/WARN] careful", "§c[nAPI_5.0/ERROR] plain"),
                console.subList(from, console.size()));
    }

    @Test
    void debugAndErrorNameTheCaller() {
        List<String> console = Host.server().getConsoleSender().messages;
        int from = console.size();
        // The line number is read on the same line as the debug call, so it matches the line the
        // logger reports; error sits on the next line, hence line + 1.
        int line = new Throwable().getStackTrace()[0].getLineNumber(); ManLogger.debug("dbg");
        ManLogger.error("boom", new IllegalStateException("bad"));
        String at = "(" + getClass().getName() + "#debugAndErrorNameTheCaller:";
        String thread = " | " + Thread.currentThread().getName() + ") ";
        assertEquals(List.of("§e[nAPI_5.0/DEBUG] " + at + line + thread + "dbg",
                "§c[nAPI_5.0/ERROR] " + at + (line + 1) + thread + "boom | bad"), console.subList(from, console.size()));
    }
}
