/*
 * Turns pressure plates listed in the jump pad settings into launchers. loadJumpPads reads each
 * configured pad into a JumpPadData and indexes it by a "world,x,y,z" string. onPlayerInteract
 * builds the same string from a plate a player steps on and passes any match to launchPlayer.
 * launchPlayer either pushes the player along their view direction or computes an arc toward a
 * stored destination, then plays the sound and sends the message. The constructor loads the pads
 * and publishes the listener through a static instance, so other code can call reloadJumpPads
 * after editing the settings file.
 */
package org.Valredex.jumppadsAddon;

import java.util.HashMap;
import java.util.Map;

import org.Valredex.jumppadsAddon.FileManagement.SettingsManager;
import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.util.Vector;
import org.valredex.MoonPillars.PaperMC.API.PublicAPI.MSG;

public class JumpPadListener implements Listener {
    /**
     * Keys use integer block coordinates in the form "world,x,y,z". The key built in loadJumpPads
     * and the key built in onPlayerInteract must stay identical, or no pad will ever match.
     */
    private final Map<String, JumpPadData> jumpPads = new HashMap<>();
    /**
     * Set only by the constructor, so getInstance returns null until a listener has been created,
     * and the most recently constructed listener wins.
     */
    private static JumpPadListener instance;

    public JumpPadListener() {
        // Pads are loaded before the instance is published, so a caller that reaches the listener
        // through getInstance never sees the map before its first load.
        loadJumpPads();
        instance = this;
        Bukkit.getLogger().info("[MoonLab] Loaded " + jumpPads.size() + " jump pads.");
    }
    
    public static JumpPadListener getInstance() {
        return instance;
    }

    public void loadJumpPads() {
        // Clearing first makes a reload drop pads whose entries were deleted from the file,
        // instead of keeping stale ones.
        jumpPads.clear();
        
        FileConfiguration config = SettingsManager.getInstance().getJumpPads();
        ConfigurationSection section = config.getConfigurationSection("JumpPads");
        
        // A file without a JumpPads section leaves the map empty rather than failing.
        if (section == null) return;
        
        for (String key : section.getKeys(false)) {
            ConfigurationSection padSection = section.getConfigurationSection(key);
            if (padSection == null) continue;
            
            String worldName = padSection.getString("World", "world");
            World world = Bukkit.getWorld(worldName);
            // A pad whose world cannot be resolved is skipped and never indexed, so stepping on
            // its plate does nothing.
            if (world == null) {
                Bukkit.getLogger().warning("[MoonLab] Invalid world for jump pad: " + key);
                continue;
            }
            
            int x = padSection.getInt("X");
            int y = padSection.getInt("Y");
            int z = padSection.getInt("Z");
            
            // Unset keys fall back to defaults: power 2.0, vertical velocity 1.2, no message
            // shown, and a firework launch sound.
            double power = padSection.getDouble("Power", 2.0);
            double yVelocity = padSection.getDouble("Y-Velocity", 1.2);
            
            boolean showMessage = padSection.getBoolean("ShowMessage", false);
            String message = padSection.getString("Message", "&aWhoosh!");
            
            String soundEffect = padSection.getString("Sound", "entity.firework_rocket.launch");
            
            // Destination mode is enabled only by the presence of the Destination key. Coordinates
            // missing inside it read as 0, and the destination world defaults to the pad's own
            // world.
            boolean hasDestination = padSection.contains("Destination");
            double destX = padSection.getDouble("Destination.X", 0);
            double destY = padSection.getDouble("Destination.Y", 0);
            double destZ = padSection.getDouble("Destination.Z", 0);
            String destWorldName = padSection.getString("Destination.World", worldName);
            World destWorld = Bukkit.getWorld(destWorldName);
            
            // An unresolvable destination world downgrades the pad to a directional launch instead
            // of dropping it.
            if (hasDestination && destWorld == null) {
                Bukkit.getLogger().warning("[MoonLab] Invalid destination world for jump pad: " + key);
                hasDestination = false;
            }
            
            JumpPadData pad = new JumpPadData(
                    world, x, y, z, power, yVelocity, 
                    showMessage, message, soundEffect,
                    hasDestination, destWorld, destX, destY, destZ
            );
            
            // Two entries that name the same block produce the same key, so the entry read later
            // replaces the earlier one.
            String locationKey = worldName + "," + x + "," + y + "," + z;
            jumpPads.put(locationKey, pad);
        }
    }

    @EventHandler
    public void onPlayerInteract(PlayerInteractEvent event) {
        // Only react to physically stepping on a pressure plate
        if (event.getAction() != Action.PHYSICAL) return;
        
        Block block = event.getClickedBlock();
        if (block == null || !isPressurePlate(block.getType())) return;
        
        Player player = event.getPlayer();
        // The permission is checked before the lookup, so a player without it gets ordinary plate
        // behavior.
        if (!player.hasPermission("mpa.usejumppad")) return;
        Location loc = block.getLocation();
        // Built from the plate's block coordinates in the same format used in loadJumpPads.
        String locationKey = loc.getWorld().getName() + "," + loc.getBlockX() + "," + loc.getBlockY() + "," + loc.getBlockZ();
        
        JumpPadData pad = jumpPads.get(locationKey);
        if (pad == null) return;
        
        // Launch the player
        launchPlayer(player, pad);
        // Cancelling the physical interaction keeps the plate from being triggered by this step.
        // Plates that are not pads returned earlier and keep working normally.
        event.setCancelled(true);
    }
    
    /**
     * Tests membership in the plate materials the listener reacts to. Any other block type is
     * rejected before the map lookup.
     */
    private boolean isPressurePlate(Material material) {
        return material == Material.STONE_PRESSURE_PLATE ||
               material == Material.OAK_PRESSURE_PLATE ||
               material == Material.SPRUCE_PRESSURE_PLATE ||
               material == Material.BIRCH_PRESSURE_PLATE ||
               material == Material.JUNGLE_PRESSURE_PLATE ||
               material == Material.ACACIA_PRESSURE_PLATE ||
               material == Material.DARK_OAK_PRESSURE_PLATE ||
               material == Material.LIGHT_WEIGHTED_PRESSURE_PLATE ||
               material == Material.HEAVY_WEIGHTED_PRESSURE_PLATE ||
               material == Material.CRIMSON_PRESSURE_PLATE ||
               material == Material.WARPED_PRESSURE_PLATE ||
               material == Material.POLISHED_BLACKSTONE_PRESSURE_PLATE ||
               material == Material.CHERRY_PRESSURE_PLATE ||
               material == Material.PALE_OAK_PRESSURE_PLATE ||
               material == Material.MANGROVE_PRESSURE_PLATE ||
               material == Material.BAMBOO_PRESSURE_PLATE;
    }
    
    private void launchPlayer(Player player, JumpPadData pad) {
        // Destination pads and directional pads share the sound and message handling below.
        if (pad.hasDestination()) {
            launchToDestination(player, pad);
        } else {
            launchInDirection(player, pad);
        }
        
        // Play sound if configured
        if (pad.getSoundEffect() != null && !pad.getSoundEffect().isEmpty()) {
            // The sound key comes straight from the file, so a rejected key is logged instead of
            // letting the exception escape the event handler.
            try {
                player.playSound(player.getLocation(), pad.getSoundEffect(), 1.0f, 1.0f);
            } catch (Exception e) {
                Bukkit.getLogger().warning("[MoonLab] Invalid sound effect for jump pad: " + pad.getSoundEffect());
            }
        }
        
        // Show message if enabled
        if (pad.isShowMessage() && pad.getMessage() != null) {
            player.sendMessage(MSG.chatColors(pad.getMessage()));
        }
    }
    
    /**
     * Takes the look direction as a unit vector, scales its horizontal parts by power, and
     * replaces its vertical part with the configured Y velocity. Looking level along +Z gives (0,
     * 0, 1); with power 2.0 and Y velocity 1.2 that becomes (0, 1.2, 2.0). Looking steeply up or
     * down shrinks the horizontal parts, so the throw gets shorter.
     */
    private void launchInDirection(Player player, JumpPadData pad) {
        // Get direction player is facing
        Vector direction = player.getLocation().getDirection().normalize();
        
        // Apply power for horizontal movement
        direction.setX(direction.getX() * pad.getPower());
        direction.setZ(direction.getZ() * pad.getPower());
        
        // Apply Y velocity
        direction.setY(pad.getYVelocity());
        
        // Launch the player
        player.setVelocity(direction);
    }
    
    /**
     * The destination keeps the player's current yaw and pitch, so the later teleport does not
     * change where they are facing.
     */
    private void launchToDestination(Player player, JumpPadData pad) {
        Location playerLoc = player.getLocation();
        Location destLoc = new Location(
                pad.getDestWorld(),
                pad.getDestX(),
                pad.getDestY(),
                pad.getDestZ(),
                playerLoc.getYaw(),
                playerLoc.getPitch()
        );
        
        // If the destination is in a different world, launch upwards and teleport after a delay
        if (!player.getWorld().equals(pad.getDestWorld())) {
            Vector trajectory = new Vector(0, 2, 0);
            player.setVelocity(trajectory);
            
            // After a delay, teleport them
            Bukkit.getScheduler().runTaskLater(JumppadsAddon.getInstance().getPlugin(), () -> {	
                // destLoc was fixed when the pad fired, so the teleport uses that destination even
                // if the pads are reloaded during the delay.
                player.teleport(destLoc);
            }, 20); // 1 second delay
            
            // Returning here is required, because Location.distance and the vector subtraction
            // below need both locations in the same world.
            return;
        }
        
        // Compute distance
        double distance = playerLoc.distance(destLoc);
        
        // If distance is greater than 120 blocks, launch player toward the max distance
        Vector trajectory;
        // Beyond 120 blocks the arc aims at a point 120 blocks along the straight line to the
        // destination, so a far destination is approached rather than reached in one launch.
        if (distance > 120) {
            // Direction vector normalized
            Vector direction = destLoc.toVector().subtract(playerLoc.toVector()).normalize();
            
            // Create a temporary location 120 blocks in that direction
            Location midPoint = playerLoc.clone().add(direction.multiply(120));
            
            // Calculate initial velocity to reach the midpoint
            trajectory = calculateTrajectory(playerLoc, midPoint, 0.7);
        } else {
            // Normal trajectory calculation
            trajectory = calculateTrajectory(playerLoc, destLoc, 0.7);
        }
        
        // Launch the player with the calculated trajectory
        player.setVelocity(trajectory);
    }
    
    // Helper method to calculate the trajectory for a projectile to reach a target
    private Vector calculateTrajectory(Location from, Location to, double heightFactor) {
        // Flight time grows with the square root of horizontal distance, and horizontal speed is
        // distance divided by time. Vertical speed adds a gravity term and an arc-height term to
        // the height difference divided by time. For a level target 25 blocks away horizontally:
        // time = 5 × 0.3 = 1.5, height = min(17.5, 40) = 17.5, horizontal speed = 25 / 1.5 ≈ 16.7,
        // and vy = 0 + 0.3675 + 11.67 ≈ 12.0, which the cap below lowers to 3.0.
        Vector direction = to.clone().subtract(from).toVector();
        double horizontalDistance = Math.sqrt(direction.getX() * direction.getX() + direction.getZ() * direction.getZ());
        
        // Calculate height of the arc based on distance, capped at 40
        double height = Math.min(horizontalDistance * heightFactor, 40);
        
        // Calculate the component velocities needed
        double time = Math.sqrt(horizontalDistance) * 0.3;
        
        // X and Z velocity
        double vx = direction.getX() / time;
        double vz = direction.getZ() / time;
        
        // Y velocity accounting for gravity
        double gravity = 0.49000000000000005;
        double vy = (direction.getY() / time) + (gravity * time / 2) + (height / time);
        
        // Cap the vertical velocity
        vy = Math.min(vy, 3.0);
        
        return new Vector(vx, vy, vz);
    }

    /**
     * Holds the settings of one pad and is built once per load and never changed. The launch
     * methods read its power, Y velocity, sound, message and destination fields.
     */
    public static class JumpPadData {
        private final World world;
        private final int x, y, z;
        private final double power;
        private final double yVelocity;
        private final boolean showMessage;
        private final String message;
        private final String soundEffect;
        /**
         * When false, launchPlayer ignores destWorld and the destination coordinates.
         */
        private final boolean hasDestination;
        private final World destWorld;
        private final double destX, destY, destZ;

        public JumpPadData(World world, int x, int y, int z, double power, double yVelocity,
                          boolean showMessage, String message, String soundEffect,
                          boolean hasDestination, World destWorld, double destX, double destY, double destZ) {
            this.world = world;
            this.x = x;
            this.y = y;
            this.z = z;
            this.power = power;
            this.yVelocity = yVelocity;
            this.showMessage = showMessage;
            this.message = message;
            this.soundEffect = soundEffect;
            this.hasDestination = hasDestination;
            this.destWorld = destWorld;
            this.destX = destX;
            this.destY = destY;
            this.destZ = destZ;
        }

        public World getWorld() {
            return world;
        }

        public int getX() {
            return x;
        }

        public int getY() {
            return y;
        }

        public int getZ() {
            return z;
        }

        public double getPower() {
            return power;
        }

        public double getYVelocity() {
            return yVelocity;
        }

        public boolean isShowMessage() {
            return showMessage;
        }

        public String getMessage() {
            return message;
        }

        public String getSoundEffect() {
            return soundEffect;
        }

        public boolean hasDestination() {
            return hasDestination;
        }

        public World getDestWorld() {
            return destWorld;
        }

        public double getDestX() {
            return destX;
        }

        public double getDestY() {
            return destY;
        }

        public double getDestZ() {
            return destZ;
        }
    }
    
    // Reload method for external use
    public void reloadJumpPads() {
        // Reloads the same map in place, so the already registered listener picks up the new pads
        // without being registered again.
        loadJumpPads();
        Bukkit.getLogger().info("[MoonLab] Reloaded " + jumpPads.size() + " jump pads.");
    }
}
