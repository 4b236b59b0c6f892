/*
 * Passes each player join to BossBarManagerV2.onPlayerJoin, which adds the joining player to every
 * global bar; it only receives events once registered with Bukkit.
 */
package net.ch.dev.napi.BossBar.v2;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;

public final class BossBarListener implements Listener {

    private final BossBarManagerV2 bossBars;

    public BossBarListener(BossBarManagerV2 bossBars) {
        this.bossBars = bossBars;
    }

    @EventHandler
    public void onJoin(PlayerJoinEvent e) {
        bossBars.onPlayerJoin(e.getPlayer());
    }

}
