// Stand-in for the game server's API (not the real one): runs a command; true when it was used
// rightly.
package org.bukkit.command;

public interface CommandExecutor {
    boolean onCommand(CommandSender sender, Command command, String label, String[] args);
}
