// Stand-in for the game server's API (not the real one): offers completions for the argument
// being typed, the last of args.
package org.bukkit.command;

import java.util.List;

public interface TabCompleter {
    List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args);
}
