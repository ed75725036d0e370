// Stand-in for the game server's API (not the real one): whoever runs a command, a player or the
// console.
package org.bukkit.command;

public interface CommandSender {
    void sendMessage(String message);
}
