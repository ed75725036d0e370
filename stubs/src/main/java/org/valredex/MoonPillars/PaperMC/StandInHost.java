// Stand-in for the host plugin and its game server (not the real ones): loads the addon as the host
// does, registers what it hands out, and lets a person act as a player or as the console, one
// line at a time (see the README).
package org.valredex.MoonPillars.PaperMC;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

import org.Valredex.jumppadsAddon.JumppadsAddon;
import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.plugin.Plugin;
import org.valredex.MoonPillars.PaperMC.AddonsManager.CommandDefinition;
import org.valredex.MoonPillars.PaperMC.AddonsManager.PermissionDefinition;

public class StandInHost {
    public final JumppadsAddon addon = new JumppadsAddon();
    public final Player player;
    /** Definitions by command name and by alias. */
    private final Map<String, CommandDefinition> definitions = new HashMap<>();

    public StandInHost(File dataFolder) {
        player = new Player("Player", new Location(Bukkit.createWorld("world"), 0.5, 64, 0.5, 0, 0));
        Bukkit.createWorld("world_nether");
        Bukkit.createWorld("world_the_end");
        // The server makes the plugins folder; the addon makes its own folder in it.
        dataFolder.getAbsoluteFile().getParentFile().mkdirs();
        addon.onEnable(new Plugin(dataFolder));
        Bukkit.getLogger().info("Loaded " + addon.getName() + " " + addon.getVersion());
        for (CommandDefinition definition : addon.getCommandDefinitions().values()) {
            definitions.put(definition.getName(), definition);
            definition.getAliases().forEach(alias -> definitions.put(alias, definition));
        }
        for (PermissionDefinition permission : addon.getPermissionDefinitions()) {
            if (permission.getDefault().equals("true")) {
                player.permissions.put(permission.getName(), true);
            }
        }
    }

    /** Acts out one console line on the server thread, as the server does, and waits for it. */
    public void handle(String line) throws Exception {
        FutureTask<Void> task = new FutureTask<>(() -> {
            act(line);
            return null;
        });
        Bukkit.getScheduler().runTask(null, task);
        try {
            task.get();
        } catch (ExecutionException e) {
            throw e.getCause() instanceof Exception cause ? cause : e;
        }
    }

    private void act(String line) throws ReflectiveOperationException {
        boolean tab = line.startsWith("tab ");
        // A completion keeps a trailing empty argument: the one being typed.
        String[] words = (tab ? line.substring(4) : line).split(" ", tab ? -1 : 0);
        switch (words[0]) {
            case "op", "deop" -> player.op = words[0].equals("op");
            case "look" -> player.target = words.length < 5 ? null : new Block(player.getWorld(),
                    Integer.parseInt(words[1]), Integer.parseInt(words[2]), Integer.parseInt(words[3]),
                    Material.valueOf(words[4]));
            case "step" -> step();
            case "help" -> help();
            default -> runCommand(words, tab);
        }
    }

    private void runCommand(String[] words, boolean tab) {
        CommandSender sender = words[0].startsWith("/") ? player : Bukkit.getConsoleSender();
        String label = words[0].substring(sender == player ? 1 : 0);
        CommandDefinition definition = definitions.get(label);
        if (definition == null) {
            System.out.println("Unknown command: " + label);
            return;
        }
        String[] args = Arrays.copyOfRange(words, 1, words.length);
        if (tab) {
            System.out.println(addon.getTabCompleters().get(definition.getName()).onTabComplete(sender, new Command(), label, args));
        } else if (sender == player && definition.getPermission() != null && !player.hasPermission(definition.getPermission())) {
            // When a command sets no permission message, the server sends its own default text;
            // this stub passes the set message on as it is, even when it is null.
            player.sendMessage(definition.getPermissionMessage());
        } else {
            addon.getCommands().get(definition.getName()).onCommand(sender, new Command(), label, args);
        }
    }

    /** The player walks onto the block looked at, which presses it; the event, or null. */
    public PlayerInteractEvent step() throws ReflectiveOperationException {
        Block block = player.target;
        if (block == null) {
            System.out.println("Look at a block first.");
            return null;
        }
        Location at = player.getLocation();
        player.setLocation(new Location(block.getWorld(), block.getX(), block.getY(), block.getZ(), at.getYaw(), at.getPitch()));
        // The server fires a PHYSICAL interact only for blocks that react to being stepped on,
        // such as pressure plates or farmland, but this stub fires one for any block the player
        // looks at.
        PlayerInteractEvent event = new PlayerInteractEvent(player, Action.PHYSICAL, block);
        fire(event);
        if (event.isCancelled()) {
            System.out.println("The block's own action was cancelled.");
        }
        return event;
    }

    /** Hands the event to each listener method marked @EventHandler that takes its type. */
    public void fire(Object event) throws ReflectiveOperationException {
        for (Listener listener : addon.getListeners()) {
            for (Method method : listener.getClass().getMethods()) {
                // Unlike the server, this stub ignores the handler's priority and ignoreCancelled,
                // so handlers run in reflection order and still run on a cancelled event. It also
                // finds only public methods, while the server registers declared non-public
                // handlers too.
                if (method.isAnnotationPresent(EventHandler.class) && method.getParameterTypes()[0].isInstance(event)) {
                    method.invoke(listener, event);
                }
            }
        }
    }

    private void help() {
        for (CommandDefinition definition : addon.getCommandDefinitions().values()) {
            String name = definition.getName();
            System.out.println("/" + name + ": " + definition.getDescription() + "\n  usage: " + definition.getUsage()
                    + "\n  aliases: " + definition.getAliases() + "\n  permission: " + definition.getPermission());
            for (String subcommand : addon.getSubcommands().getOrDefault(name, List.of())) {
                System.out.println("  " + subcommand + ": " + addon.getSubcommandDescriptions().get(name + "." + subcommand));
            }
        }
        for (PermissionDefinition permission : addon.getPermissionDefinitions()) {
            System.out.println(permission.getName() + ": " + permission.getDescription() + " (default " + permission.getDefault() + ")");
        }
    }

    public static void main(String[] args) throws Exception {
        System.setProperty("java.util.logging.SimpleFormatter.format", "[%4$s] %5$s%n");
        StandInHost host = new StandInHost(new File(args.length > 0 ? args[0] : "target/plugins/JumppadsAddon"));
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = in.readLine()) != null && !line.strip().equals("stop"); ) {
            if (line.isBlank()) {
                continue;
            }
            try {
                host.handle(line.stripLeading());
            } catch (Exception e) {
                System.out.println("Cannot do that: " + e);
            }
        }
        host.addon.onDisable();
        // The server ends its own threads, such as the scheduler's, as it stops.
        System.exit(0);
    }
}
