package net.ch.dev.napi;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeoutException;
import java.util.function.BooleanSupplier;

import org.bukkit.Launcher;
import org.bukkit.Server;
import org.bukkit.entity.Player;

/**
 * The stand-in host as the tests share it: started once through the launcher, which reads
 * plugin.yml and enables Main, then ticked by hand.
 */
public final class Host {

    /**
     * One host is shared by all test classes and started on first use.
     */
    private static Server server;

    private Host() {}

    /**
     * Synchronized so that concurrent first calls start only one host.
     */
    public static synchronized Server server() {
        if (server == null) {
            try {
                server = Launcher.start();
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
        return server;
    }

    public static Main plugin() {
        // Makes sure the host has started and enabled Main before the instance is read.
        server();
        return Main.getInstance();
    }

    public static Player join(String name) {
        return server().join(name);
    }

    /** Quits everyone, so that a test starts with nobody online. */
    public static void quitAll() {
        server().getOnlinePlayers().forEach(server()::quit);
    }

    public static void tick(int ticks) {
        for (int i = 0; i < ticks; i++) server().tick();
    }

    /** Ticks until the condition holds, while async work goes on on its own threads. */
    public static void tickUntil(BooleanSupplier condition) throws Exception {
        // A 10-second limit turns a hung future into a TimeoutException. The 1 ms sleep lets async
        // threads make progress between ticks.
        long deadline = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) throw new TimeoutException();
            server().tick();
            Thread.sleep(1);
        }
    }

    public static <T> T await(CompletableFuture<T> future) throws Exception {
        tickUntil(future::isDone);
        // The future is done by now, so get() does not block; a failure is rethrown wrapped in
        // ExecutionException.
        return future.get();
    }
}
