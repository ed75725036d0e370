// Stand-in for the game server's API (not the real one): runs a plugin's task after a delay in
// ticks of 50 ms, on a timer thread of its own.
package org.bukkit.scheduler;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.bukkit.plugin.Plugin;

public class BukkitScheduler {
    private final ScheduledExecutorService timer = Executors.newSingleThreadScheduledExecutor(task -> {
        Thread thread = new Thread(task, "Server scheduler");
        thread.setDaemon(true);
        return thread;
    });

    public void runTaskLater(Plugin plugin, Runnable task, long ticks) {
        timer.schedule(task, ticks * 50, TimeUnit.MILLISECONDS);
    }
}
