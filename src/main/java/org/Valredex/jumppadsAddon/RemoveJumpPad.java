/*
 * Handles the removejumppad command. A player with permission removes a pad by name or by looking
 * at its pressure plate, while a console sender must give a name. Both paths delete the entry from
 * the jump pad file, save the file, and ask the JumpPadListener instance to reload, so the
 * in-memory pads match the file. Tab completion offers configured pad names for the first
 * argument.
 */
package org.Valredex.jumppadsAddon;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.Valredex.jumppadsAddon.FileManagement.SettingsManager;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;
import org.valredex.MoonPillars.PaperMC.API.PublicAPI.MSG;

public class RemoveJumpPad implements CommandExecutor, TabCompleter {
    private final JumppadsAddon plugin;

    public RemoveJumpPad(JumppadsAddon plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (sender instanceof Player) {
            handlePlayerCommand((Player) sender, args);
        } else {
            handleConsoleCommand(sender, args);
        }
        // Returning true on every path means the server never prints the command's registered
        // usage on its own; each path sends its own messages instead.
        return true;
    }

    private void handlePlayerCommand(Player player, String[] args) {
        // Check permission
        if (!player.hasPermission("mpa.removejumppad")) {
            player.sendMessage(MSG.chatColors("&cYou don't have permission to remove jump pads!"));
            return;
        }
        
        // Get the config
        FileConfiguration config = SettingsManager.getInstance().getJumpPads();
        ConfigurationSection jumpPadsSection = config.getConfigurationSection("JumpPads");
        
        // A missing section and an empty section are treated alike, before any name or block
        // lookup.
        if (jumpPadsSection == null || jumpPadsSection.getKeys(false).isEmpty()) {
            player.sendMessage(MSG.chatColors("&cNo jump pads are configured."));
            return;
        }
        
        if (args.length >= 1) {
            // Remove by name
            String jumpPadName = args[0];
            
            // The name is looked up relative to the JumpPads section, so it must match the stored
            // key exactly.
            if (jumpPadsSection.contains(jumpPadName)) {
                // Remove the jump pad from config
                jumpPadsSection.set(jumpPadName, null);
                
                // Save the config
                SettingsManager.getInstance().saveSettings("JumpPads");
                
                // Reload jump pads in listener
                if (JumpPadListener.getInstance() != null) {
                    // Without this reload, the listener would keep launching players from the
                    // deleted pad until its next load.
                    JumpPadListener.getInstance().reloadJumpPads();
                }
                
                player.sendMessage(MSG.chatColors("&aJump pad '" + jumpPadName + "' has been removed."));
            } else {
                player.sendMessage(MSG.chatColors("&cJump pad '" + jumpPadName + "' does not exist."));
            }
        } else {
            // Try to get the pressure plate the player is looking at
            Block targetBlock = player.getTargetBlockExact(5);
            
            // Check if it's a pressure plate
            if (targetBlock != null && isPressurePlate(targetBlock.getType())) {
                String worldName = targetBlock.getWorld().getName();
                int x = targetBlock.getX();
                int y = targetBlock.getY();
                int z = targetBlock.getZ();
                
                String foundJumpPad = null;
                
                // Search for matching location in config
                for (String jumpPadName : jumpPadsSection.getKeys(false)) {
                    // Matches on the stored world name and integer block coordinates. Coordinate
                    // keys that are missing read as 0, and the first matching entry in key order
                    // wins.
                    if (worldName.equals(jumpPadsSection.getString(jumpPadName + ".World")) &&
                        jumpPadsSection.getInt(jumpPadName + ".X") == x &&
                        jumpPadsSection.getInt(jumpPadName + ".Y") == y &&
                        jumpPadsSection.getInt(jumpPadName + ".Z") == z) {
                        
                        foundJumpPad = jumpPadName;
                        break;
                    }
                }
                
                if (foundJumpPad != null) {
                    // Remove the jump pad
                    jumpPadsSection.set(foundJumpPad, null);
                    // Uses the same save-then-reload order as removal by name, so the file is
                    // written before the listener rereads it.
                    SettingsManager.getInstance().saveSettings("JumpPads");
                    
                    // Reload jump pads in listener
                    if (JumpPadListener.getInstance() != null) {
                        JumpPadListener.getInstance().reloadJumpPads();
                    }
                    
                    player.sendMessage(MSG.chatColors("&aJump pad '" + foundJumpPad + "' has been removed."));
                } else {
                    player.sendMessage(MSG.chatColors("&cNo jump pad found at the targeted pressure plate."));
                }
            } else {
                // Reached when no block is targeted within five blocks or the targeted block is
                // not one of the listed plates.
                player.sendMessage(MSG.chatColors("&cYou must be looking at a pressure plate jump pad or provide a jump pad name."));
                player.sendMessage(MSG.chatColors("&cUsage: /removejumppad [name]"));
            }
        }
    }

    private void handleConsoleCommand(CommandSender sender, String[] args) {
        // A console sender cannot target a block, so a name is required.
        if (args.length < 1) {
            sender.sendMessage("Console usage: /removejumppad <name>");
            return;
        }
        
        String jumpPadName = args[0];
        FileConfiguration config = SettingsManager.getInstance().getJumpPads();
        
        // Uses the full path from the file root rather than the section. An unknown name or a
        // missing JumpPads section therefore just reports that the pad does not exist.
        if (config.contains("JumpPads." + jumpPadName)) {
            // Remove the jump pad
            config.set("JumpPads." + jumpPadName, null);
            SettingsManager.getInstance().saveSettings("JumpPads");
            
            // Reload jump pads in listener
            if (JumpPadListener.getInstance() != null) {
                JumpPadListener.getInstance().reloadJumpPads();
            }
            
            sender.sendMessage("Jump pad '" + jumpPadName + "' has been removed.");
        } else {
            sender.sendMessage("Jump pad '" + jumpPadName + "' does not exist.");
        }
    }
    
    /**
     * Lists the plate types that count as a target for removal by looking. Any other block falls
     * through to the usage messages.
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
               material == Material.PALE_OAK_PRESSURE_PLATE;
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        List<String> completions = new ArrayList<>();
        
        // Only the first argument is completed; other positions get an empty list.
        if (args.length == 1) {
            // Tab complete with jump pad names
            FileConfiguration config = SettingsManager.getInstance().getJumpPads();
            ConfigurationSection jumpPadsSection = config.getConfigurationSection("JumpPads");
            
            if (jumpPadsSection != null) {
                for (String name : jumpPadsSection.getKeys(false)) {
                    // The prefix match ignores case, but names are returned as stored.
                    if (name.toLowerCase().startsWith(args[0].toLowerCase())) {
                        completions.add(name);
                    }
                }
            }
        }
        
        // Sorting gives the suggestions a stable alphabetical order regardless of the key order in
        // the file.
        Collections.sort(completions);
        return completions;
    }
}
