// Stand-in for the Paper server API, which no registry here serves: tasks for the region that
// owns a chunk, run here on the one tick loop.
package io.papermc.paper.threadedregions.scheduler;

import java.util.function.Consumer;

import org.bukkit.World;
import org.bukkit.plugin.Plugin;

public interface RegionScheduler {
    ScheduledTask runAtFixedRate(Plugin plugin, World world, int chunkX, int chunkZ,
            Consumer<ScheduledTask> task, long initialDelayTicks, long periodTicks);
}
