// Stand-in for the game server's API (not the real one): runs a plugin's task on the server thread,
// at once or after a delay in ticks of 50 ms.
package org.bukkit.scheduler;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.bukkit.plugin.Plugin;

public class BukkitScheduler {
    private final ScheduledExecutorService timer = Executors.newSingleThreadScheduledExecutor(task -> {
        Thread thread = new Thread(task, "Server thread");
        thread.setDaemon(true);
        return thread;
    });

    /**
     * Plugin ignored; Bukkit rejects a null one.
     */
    public void runTask(Plugin plugin, Runnable task) {
        timer.execute(task);
    }

    public void runTaskLater(Plugin plugin, Runnable task, long ticks) {
        timer.schedule(task, ticks * 50, TimeUnit.MILLISECONDS);
    }
}
