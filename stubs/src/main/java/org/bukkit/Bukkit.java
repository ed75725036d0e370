// Stand-in for the game server's API (not the real one): the server's static entry point, holding
// its worlds, its console, its scheduler and its logger.
package org.bukkit;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Logger;

import org.bukkit.command.CommandSender;
import org.bukkit.scheduler.BukkitScheduler;

public final class Bukkit {
    private static final Map<String, World> worlds = new ConcurrentHashMap<>();
    private static final BukkitScheduler scheduler = new BukkitScheduler();
    private static final Logger logger = Logger.getLogger("Server");

    /** What the console printed, in order, for a host or a test to read. */
    public static final List<String> consoleMessages = Collections.synchronizedList(new ArrayList<>());

    private static final CommandSender console = message -> {
        System.out.println(message);
        consoleMessages.add(message);
    };

    private Bukkit() {
    }

    /** Loads the world of that name, or returns it when the server holds it already. */
    public static World createWorld(String name) {
        // Takes a plain name here, where Bukkit's createWorld takes a WorldCreator.
        return worlds.computeIfAbsent(name, World::new);
    }

    public static World getWorld(String name) {
        return worlds.get(name);
    }

    public static CommandSender getConsoleSender() {
        return console;
    }

    public static BukkitScheduler getScheduler() {
        return scheduler;
    }

    public static Logger getLogger() {
        return logger;
    }
}
