/*
 * Handles the command that turns the pressure plate a player is looking at into a jump pad, and
 * suggests its arguments on tab completion. onCommand checks the sender, the permission and the
 * target block, then reads an optional name, power, Y-velocity and destination from the arguments.
 * It writes one entry under JumpPads.<name> in the configuration held by SettingsManager, saves
 * it, and asks the jump pad listener, when one exists, to reload. onTabComplete offers a generated
 * name, sample numbers and the player's own coordinates, in the same argument order.
 */
package org.Valredex.jumppadsAddon;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import org.Valredex.jumppadsAddon.FileManagement.SettingsManager;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;
import org.valredex.MoonPillars.PaperMC.API.PublicAPI.MSG;

public class SetJumpPad implements CommandExecutor, TabCompleter {

    private final JumppadsAddon plugin;

    public SetJumpPad(JumppadsAddon plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // Check if sender is a player
        if (!(sender instanceof Player)) {
            sender.sendMessage("This command can only be used by players.");
            return true;
        }

        Player player = (Player) sender;
        if (!player.hasPermission("mpa.setjumppad")) {
            player.sendMessage(MSG.chatColors("&cYou don't have permission to set jump pads!"));
            return true;
        }

        // Get the block the player is looking at (within 5 blocks)
        Block targetBlock = player.getTargetBlockExact(5);

        // A null target means no block lies within 5 blocks along the player's line of sight. Both
        // that case and any block that is not a plate end the command with a message.
        if (targetBlock == null || !isPressurePlate(targetBlock.getType())) {
            player.sendMessage(MSG.chatColors("&cYou must be looking at a pressure plate to set a jump pad!"));
            return true;
        }

        // Default values
        double power = 2.0;
        // These defaults stay in force when an argument is missing or doesn't parse. showMessage
        // is always true, since no argument sets it.
        double yVelocity = 1.2;
        boolean showMessage = true; // Default: show message
        String name;
        boolean hasDestination = false;
        double destX = 0, destY = 0, destZ = 0;

        // Parse arguments for name, power and Y-velocity
        if (args.length < 1) {
            // With no arguments, the name is "jumppad_" followed by the first 8 characters of a
            // random UUID, so repeated calls are unlikely to pick the same name.
            name = "jumppad_" + UUID.randomUUID().toString().substring(0, 8);
        } else {
            // The name becomes part of the config path, and the path separator is '.', so a name
            // like "a.b" is stored under JumpPads.a.b. Reusing a name overwrites the keys set
            // below for that entry.
            name = args[0];
        }

        // A bad number only warns and the command goes on with the default, so "/setjumppad pad1
        // fast" still saves a pad with power 2.0.
        if (args.length >= 2) {
            try {
                power = Double.parseDouble(args[1]);
            } catch (NumberFormatException e) {
                player.sendMessage(MSG.chatColors("&cInvalid power value. Using default: 2.0"));
            }
        }

        if (args.length >= 3) {
            try {
                yVelocity = Double.parseDouble(args[2]);
            } catch (NumberFormatException e) {
                player.sendMessage(MSG.chatColors("&cInvalid Y-Velocity value. Using default: 1.2"));
            }
        }

        // Check for destination coordinates
        if (args.length >= 6) {
            // All three coordinates must be given; with 4 or 5 arguments the destination is
            // ignored without a message. Example: "/setjumppad pad1 3 1.5 100 64 -20" gives power
            // 3.0, Y-velocity 1.5 and destination 100, 64, -20. If any coordinate fails to parse,
            // hasDestination stays false and no coordinate is saved, even ones already parsed.
            try {
                destX = Double.parseDouble(args[3]);
                destY = Double.parseDouble(args[4]);
                destZ = Double.parseDouble(args[5]);
                hasDestination = true;
            } catch (NumberFormatException e) {
                player.sendMessage(MSG.chatColors("&cInvalid destination coordinates. Format should be: &e/setjumppad [name] [power] [y-velocity] <destX> <destY> <destZ>"));
                hasDestination = false;
            }
        }

        // Save jump pad to Jumppads.yml
        FileConfiguration config = SettingsManager.getInstance().getJumpPads();
        // The pad is stored as the world name plus whole-number block coordinates, so the entry
        // points at exactly one block.
        String worldName = targetBlock.getWorld().getName();
        int x = targetBlock.getX();
        int y = targetBlock.getY();
        int z = targetBlock.getZ();

        config.set("JumpPads." + name + ".World", worldName);
        config.set("JumpPads." + name + ".X", x);
        config.set("JumpPads." + name + ".Y", y);
        config.set("JumpPads." + name + ".Z", z);
        config.set("JumpPads." + name + ".Power", power);
        config.set("JumpPads." + name + ".Y-Velocity", yVelocity);
        config.set("JumpPads." + name + ".ShowMessage", showMessage);
        config.set("JumpPads." + name + ".Message", "&aWhoosh!");
        config.set("JumpPads." + name + ".Sound", "entity.firework_rocket.launch");

        // Set destination if provided
        if (hasDestination) {
            // The destination always takes the pad's world, since no argument names another. The
            // message is also replaced with a destination-specific one.
            config.set("JumpPads." + name + ".Destination.World", worldName); // Same world as the pad
            config.set("JumpPads." + name + ".Destination.X", destX);
            config.set("JumpPads." + name + ".Destination.Y", destY);
            config.set("JumpPads." + name + ".Destination.Z", destZ);
            config.set("JumpPads." + name + ".Message", "&b→ &aLaunching to destination!");
        }

        // Saving after all the set calls writes the whole entry at once. "JumpPads" matches
        // saveSettings' "Jumppads" check because that comparison ignores case.
        SettingsManager.getInstance().saveSettings("JumpPads");

        // getInstance can return null, so it is checked before the listener is asked to reload its
        // pads and pick up the new one.
        if (JumpPadListener.getInstance() != null) {
            JumpPadListener.getInstance().reloadJumpPads();
        }

        if (hasDestination) {
            player.sendMessage(MSG.chatColors("&aJump pad '" + name + "' set at " + worldName + " " + x + ", " + y + ", " + z +
                    " with destination: " + destX + ", " + destY + ", " + destZ));
        } else {
            player.sendMessage(MSG.chatColors("&aJump pad '" + name + "' set at " + worldName + " " + x + ", " + y + ", " + z +
                    " with power " + power + " and Y-Velocity " + yVelocity));
        }
        return true;
    }

    /**
     * Returns true only for the 16 materials listed, so onCommand rejects every other block.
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

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        List<String> completions = new ArrayList<>();
        // args.length counts the argument still being typed, so 1 means the name is being entered.
        // Each position follows onCommand's argument order.
        if (args.length == 1) {
            completions.add("jumppad_" + UUID.randomUUID().toString().substring(0, 8));
        } else if (args.length == 2) {
            completions.addAll(Arrays.asList("1.0", "2.0", "3.0", "5.0", "10.0"));
        } else if (args.length == 3) {
            completions.addAll(Arrays.asList("0.8", "1.2", "1.5", "2.0"));
        } else if (args.length >= 4 && args.length <= 6) {
            // Coordinate suggestions come from the sender's location, so a sender that is not a
            // player gets an empty list for arguments 4 to 6. Each suggestion is the full
            // unrounded coordinate.
            if (sender instanceof Player) {
                Player player = (Player) sender;
                if (args.length == 4) {
                    completions.add(String.valueOf(player.getLocation().getX()));
                } else if (args.length == 5) {
                    completions.add(String.valueOf(player.getLocation().getY()));
                } else if (args.length == 6) {
                    completions.add(String.valueOf(player.getLocation().getZ()));
                }
            }
        }
        // The sort compares strings, not numbers, so the power suggestions come out as 1.0, 10.0,
        // 2.0, 3.0, 5.0.
        Collections.sort(completions);
        return completions;
    }
}
