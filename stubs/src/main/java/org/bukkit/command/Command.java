// Stand-in for the game server's API (not the real one): the command an executor runs under; the
// addon reads nothing from it.
package org.bukkit.command;

public class Command {
}
