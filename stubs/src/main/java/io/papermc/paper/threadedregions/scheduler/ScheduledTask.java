// Stand-in for the Paper server API, which no registry here serves.
package io.papermc.paper.threadedregions.scheduler;

public interface ScheduledTask {
    void cancel();
}
