/*
 * Entry point that the host loads through the MoonAddon interface. onEnable prepares the settings
 * files, creates the jump pad listener and both command handlers, and fills the collections that
 * the getters hand back. The getters describe the commands, subcommands and permissions for the
 * host to register. The static instance and getPlugin let JumpPadListener schedule its delayed
 * teleports with the host plugin.
 */
package org.Valredex.jumppadsAddon;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import org.Valredex.jumppadsAddon.FileManagement.SettingsManager;
import org.bukkit.OfflinePlayer;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.TabCompleter;
import org.bukkit.event.Listener;
import org.bukkit.plugin.Plugin;
import org.valredex.MoonPillars.PaperMC.AddonsManager.CommandDefinition;
import org.valredex.MoonPillars.PaperMC.AddonsManager.MoonAddon;
import org.valredex.MoonPillars.PaperMC.AddonsManager.PermissionDefinition;

public class JumppadsAddon implements MoonAddon {

    /**
     * Filled only in onEnable, and the getters return these same collections, so their contents
     * depend on onEnable having run.
     */
    private final List<Listener> listeners = new ArrayList<>();
    private final Map<String, CommandExecutor> commands = new HashMap<>();
    private final Map<String, TabCompleter> tabCompleters = new HashMap<>();
    private final Map<String, List<String>> subcommands = new HashMap<>();
    private final Map<String, String> subcommandDescriptions = new HashMap<>();
    private Plugin plugin;
    /**
     * Assigned in onEnable and null before that.
     */
    private static JumppadsAddon instance;
    
    // Getter for the instance (for use by other classes)
    public static JumppadsAddon getInstance() {
        return instance;
    }

    @Override
    public void onEnable(Plugin plugin) {
        JumppadsAddon.instance = this;
        this.plugin = plugin;
        
        // Initialize SettingsManager
        SettingsManager.setup(plugin);
        // SettingsManager must be set up before the listener is created, because the
        // JumpPadListener constructor reads the jump pad file immediately.
        SettingsManager.registerFileChangeListeners();
        
        // Add the jump pad listener - it will load itself in its constructor
        JumpPadListener jumpPadListener = new JumpPadListener();
        listeners.add(jumpPadListener);
        
        // Add the SetJumpPad command
        SetJumpPad setJumpPadCommand = new SetJumpPad(this);
        // Each command object serves as both executor and tab completer, so it is stored in both
        // maps under the same name.
        commands.put("setjumppad", setJumpPadCommand);
        tabCompleters.put("setjumppad", setJumpPadCommand);
        
        // Add the RemoveJumpPad command
        RemoveJumpPad removeJumpPadCommand = new RemoveJumpPad(this);
        commands.put("removejumppad", removeJumpPadCommand);
        tabCompleters.put("removejumppad", removeJumpPadCommand);
        
        // Register subcommands for setjumppad
        List<String> setJumppadSubcommands = new ArrayList<>();
        setJumppadSubcommands.add("name");
        setJumppadSubcommands.add("power");
        setJumppadSubcommands.add("yvelocity");
        setJumppadSubcommands.add("destination");
        
        // The descriptions below are keyed "command.subcommand", using the names in this list.
        subcommands.put("setjumppad", setJumppadSubcommands);
        
        // Register subcommand descriptions
        subcommandDescriptions.put("setjumppad.name", "Set a name for the jump pad");
        subcommandDescriptions.put("setjumppad.power", "Set the horizontal power of the jump pad");
        subcommandDescriptions.put("setjumppad.yvelocity", "Set the vertical velocity of the jump pad");
        subcommandDescriptions.put("setjumppad.destination", "Set a specific destination for the jump pad");
        
        // Log successful enablement
        plugin.getLogger().info("JumppadsAddon has been enabled!");
    }

    @Override
    public void onDisable() {
        // Uses the plugin stored by onEnable, so it expects onEnable to have run first.
        SettingsManager.unregisterFileChangeListeners();
        plugin.getLogger().info("JumppadsAddon has been disabled!");
    }

    @Override
    public String getName() {
        return "JumppadsAddon";
    }

    @Override
    public String getVersion() {
        return "1.0.0";
    }

    @Override
    public List<Listener> getListeners() {
        return listeners;
    }

    @Override
    public Map<String, CommandExecutor> getCommands() {
        return commands;
    }

    @Override
    public Map<String, TabCompleter> getTabCompleters() {
        return tabCompleters;
    }

    @Override
    public Map<String, List<String>> getSubcommands() {
        return subcommands;
    }

    @Override
    public Map<String, String> getSubcommandDescriptions() {
        return subcommandDescriptions;
    }

    @Override
    public Map<String, CommandDefinition> getCommandDefinitions() {
        // Builds a new map and new definitions on every call. The names match the keys of the
        // commands map, so each executor lines up with its definition.
        Map<String, CommandDefinition> commandDefs = new HashMap<>();
        
        // Add command definition for setjumppad
        commandDefs.put("setjumppad", new CommandDefinition.Builder("setjumppad")
                .description("Create and manage jump pads")
                .usage("/setjumppad [name] [power] [y-velocity] [destX] [destY] [destZ]")
                .permission("mpa.setjumppad")
                .permissionMessage("You don't have permission to create jump pads")
                .alias("jumppad")
                .build());
        
        // Add command definition for removejumppad
        commandDefs.put("removejumppad", new CommandDefinition.Builder("removejumppad")
                .description("Remove existing jump pads")
                .usage("/removejumppad [name]")
                .permission("mpa.removejumppad")
                .permissionMessage("You don't have permission to remove jump pads")
                .alias("deljumppad")
                .build());
                
        return commandDefs;
    }

    @Override
    public List<PermissionDefinition> getPermissionDefinitions() {
        // The create and remove nodes default to "op" and are the ones named by the setjumppad and
        // removejumppad definitions.
        List<PermissionDefinition> permissions = new ArrayList<>();
        permissions.add(new PermissionDefinition(
                "mpa.setjumppad", 
                "Allows creating and managing jump pads", 
                "op"
        ));
        permissions.add(new PermissionDefinition(
                "mpa.removejumppad", 
                "Allows removing jump pads", 
                "op"
        ));
        // The "true" default here means every player has this permission; the listener checks it.
        permissions.add(new PermissionDefinition(
                "mpa.usejumppad", 
                "Allows using jump pads", 
                "true"
        ));
        return permissions;
    }

    @Override
    public Map<String, Function<OfflinePlayer, String>> getPlaceholders() {
        // No custom placeholders
        return new HashMap<>();
    }
    
    
    // Allow access to plugin for scheduling tasks
    public Plugin getPlugin() {
        // Returns the host plugin passed to onEnable, or null before that. JumpPadListener uses it
        // as the owner of its delayed teleport task.
        return plugin;
    }
}
