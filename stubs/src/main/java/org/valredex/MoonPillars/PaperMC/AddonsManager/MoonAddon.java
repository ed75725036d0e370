// Stand-in for the host plugin's addon API (not the real one): what an addon hands its host. The
// host calls onEnable first, then reads the rest.
package org.valredex.MoonPillars.PaperMC.AddonsManager;

import java.util.List;
import java.util.Map;
import java.util.function.Function;

import org.bukkit.OfflinePlayer;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.TabCompleter;
import org.bukkit.event.Listener;
import org.bukkit.plugin.Plugin;

public interface MoonAddon {
    void onEnable(Plugin plugin);

    void onDisable();

    String getName();

    String getVersion();

    List<Listener> getListeners();

    /** Executors by command name. */
    Map<String, CommandExecutor> getCommands();

    /** Tab completers by command name. */
    Map<String, TabCompleter> getTabCompleters();

    /** Subcommand names by command name. */
    Map<String, List<String>> getSubcommands();

    /** Descriptions by "command.subcommand". */
    Map<String, String> getSubcommandDescriptions();

    Map<String, CommandDefinition> getCommandDefinitions();

    List<PermissionDefinition> getPermissionDefinitions();

    Map<String, Function<OfflinePlayer, String>> getPlaceholders();
}
