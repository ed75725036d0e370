// Stand-in for the game server's API (not the real one): the type of player a placeholder is
// worked out for.
package org.bukkit;

/**
 * Declares no methods here, and Player does not extend it, unlike Bukkit.
 */
public interface OfflinePlayer {
}
