// Stand-in for the Paper server API, which no registry here serves: sync and region tasks run in
// order when the server ticks; async tasks run on real background threads.
package org.bukkit.scheduler;

import io.papermc.paper.threadedregions.scheduler.RegionScheduler;
import io.papermc.paper.threadedregions.scheduler.ScheduledTask;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Consumer;

import org.bukkit.World;
import org.bukkit.plugin.Plugin;

/**
 * Runs sync and region tasks from one queue on tick(); the world and chunk given to runAtFixedRate
 * are ignored, where Folia runs the task on that region's thread.
 */
public class BukkitScheduler implements RegionScheduler {
    private final List<Task> tasks = new ArrayList<>();
    private final ExecutorService async = Executors.newCachedThreadPool(r -> {
        Thread thread = new Thread(r, "Server Async Worker");
        thread.setDaemon(true);
        return thread;
    });
    private long currentTick;

    public BukkitTask runTask(Plugin plugin, Runnable task) {
        return schedule(plugin, t -> task.run(), 0, 0);
    }

    public BukkitTask runTaskTimer(Plugin plugin, Runnable task, long delay, long period) {
        return schedule(plugin, t -> task.run(), delay, Math.max(1, period));
    }

    public BukkitTask runTaskAsynchronously(Plugin plugin, Runnable task) {
        // The task starts at once and this handle is kept nowhere, so getPendingTasks and
        // cancelTasks never see it, and cancel does not stop it.
        Task handle = new Task(plugin, null, 0, 0);
        async.execute(task);
        return handle;
    }

    @Override
    public ScheduledTask runAtFixedRate(Plugin plugin, World world, int chunkX, int chunkZ,
            Consumer<ScheduledTask> task, long initialDelayTicks, long periodTicks) {
        return schedule(plugin, task::accept, initialDelayTicks, Math.max(1, periodTicks));
    }

    public synchronized void cancelTasks(Plugin plugin) {
        tasks.stream().filter(t -> t.owner == plugin).forEach(Task::cancel);
    }

    public synchronized List<BukkitTask> getPendingTasks() {
        return tasks.stream().filter(t -> !t.cancelled).map(t -> (BukkitTask) t).toList();
    }

    /** Runs, in the order they were scheduled, the tasks due on the next tick. */
    public void tick() {
        List<Task> due = new ArrayList<>();
        synchronized (this) {
            currentTick++;
            tasks.removeIf(t -> t.cancelled);
            for (Task t : tasks) if (t.nextRun <= currentTick) due.add(t);
        }
        for (Task t : due) {
            if (t.cancelled) continue;
            try {
                t.action.accept(t);
            } catch (Throwable e) {
                e.printStackTrace();
            }
            if (t.period > 0) t.nextRun += t.period; else t.cancel();
        }
    }

    private synchronized Task schedule(Plugin plugin, Consumer<Task> action, long delay, long period) {
        Task task = new Task(plugin, action, currentTick + Math.max(1, delay), period);
        tasks.add(task);
        return task;
    }

    private static final class Task implements BukkitTask, ScheduledTask {
        private final Plugin owner;
        private final Consumer<Task> action;
        private final long period;
        private volatile long nextRun;
        private volatile boolean cancelled;

        private Task(Plugin owner, Consumer<Task> action, long nextRun, long period) {
            this.owner = owner;
            this.action = action;
            this.nextRun = nextRun;
            this.period = period;
        }

        @Override public Plugin getOwner() { return owner; }
        @Override public boolean isCancelled() { return cancelled; }
        @Override public void cancel() { cancelled = true; }
    }
}
