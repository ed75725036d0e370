// Stand-in for the game server's API (not the real one): an online player. It keeps what is done to
// it for a host or a test to read, and prints it as it happens.
package org.bukkit.entity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.command.CommandSender;
import org.bukkit.util.Vector;

public class Player implements CommandSender {
    private final String name;
    private volatile Location location;

    public boolean op;
    /** Permissions set for this player; any other is held by operators only. */
    public final Map<String, Boolean> permissions = new HashMap<>();
    /** The block the player looks at, or null. */
    public Block target;
    public final List<String> messages = new ArrayList<>();
    public Vector velocity;
    public String sound;

    public Player(String name, Location location) {
        this.name = name;
        this.location = location;
    }

    public boolean hasPermission(String permission) {
        // Registered permission defaults are ignored: an unset permission goes by op alone. Bukkit
        // uses the default the permission was registered with.
        return permissions.getOrDefault(permission, op);
    }

    @Override
    public void sendMessage(String message) {
        System.out.println("[" + name + "] " + message);
        messages.add(message);
    }

    /** The block looked at within that many blocks; the stand-in knows of one block only. */
    public Block getTargetBlockExact(int maxDistance) {
        return target;
    }

    public Location getLocation() {
        return location.clone();
    }

    /** Places the player without a teleport, as walking there does. */
    public void setLocation(Location location) {
        this.location = location;
    }

    public World getWorld() {
        return location.getWorld();
    }

    public void playSound(Location location, String sound, float volume, float pitch) {
        System.out.println(name + " hears " + sound);
        this.sound = sound;
    }

    public void setVelocity(Vector velocity) {
        System.out.printf("%s velocity: %.3f, %.3f, %.3f%n", name, velocity.getX(), velocity.getY(), velocity.getZ());
        this.velocity = velocity;
    }

    public void teleport(Location destination) {
        System.out.printf("%s teleported to %s %.1f, %.1f, %.1f%n", name, destination.getWorld().getName(),
                destination.getX(), destination.getY(), destination.getZ());
        location = destination;
    }
}
