// Stand-in for the Paper server API, which no registry here serves: a boss bar with its title, colour, style, progress and players.
package org.bukkit.boss;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.bukkit.entity.Player;

public class BossBar {
    private final CopyOnWriteArrayList<Player> players = new CopyOnWriteArrayList<>();
    /**
     * Colour and style cannot change here, while Bukkit's boss bar has setters for both.
     */
    private final BarColor color;
    private final BarStyle style;
    private volatile String title;
    private volatile double progress = 1.0;

    public BossBar(String title, BarColor color, BarStyle style) {
        this.title = title;
        this.color = color;
        this.style = style;
    }

    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public BarColor getColor() { return color; }
    public BarStyle getStyle() { return style; }
    public double getProgress() { return progress; }

    public void setProgress(double progress) {
        if (!(progress >= 0.0 && progress <= 1.0)) {
            throw new IllegalArgumentException("Progress must be between 0.0 and 1.0 (" + progress + ")");
        }
        this.progress = progress;
    }

    public void addPlayer(Player player) { players.addIfAbsent(player); }
    public void removePlayer(Player player) { players.remove(player); }
    public void removeAll() { players.clear(); }
    public List<Player> getPlayers() { return List.copyOf(players); }
}
