/*
 * Keeps one shared YAML configuration for Jumppads.yml in static fields and keeps it in step with
 * the file on disk. setup has to run before the other methods, because they read JumpPadsFile and
 * JumpPads, which only setup assigns. setup creates the data folder, copies the bundled
 * Jumppads.yml when no file exists yet, and loads it. Edits reach disk through saveSettings. A
 * background thread watches the folder and schedules reloadFile on the server thread, while
 * reloadFiles replaces the configuration on command. Both reload paths record modification times
 * in lastModifiedTimes, so a change that is already loaded is skipped.
 */
package org.Valredex.jumppadsAddon.FileManagement;

import java.io.File;
import java.io.IOException;
import java.nio.file.FileSystems;
import java.nio.file.Path;
import java.nio.file.StandardWatchEventKinds;
import java.nio.file.WatchEvent;
import java.nio.file.WatchKey;
import java.nio.file.WatchService;
import java.util.HashMap;

import org.Valredex.jumppadsAddon.JumppadsAddon;
import org.bukkit.Bukkit;
import org.bukkit.configuration.InvalidConfigurationException;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;
import org.valredex.MoonPillars.PaperMC.API.PublicAPI.FileCopy;
import org.valredex.MoonPillars.PaperMC.API.PublicAPI.MSG;

public class SettingsManager {

    /**
     * Created eagerly; the state it exposes lives in static fields, so every caller sees the same
     * configuration.
     */
    static SettingsManager instance = new SettingsManager();

    static FileConfiguration JumpPads;

    static File JumpPadsFile;

    public static SettingsManager getInstance() {
        return instance;
    }

    public FileConfiguration getJumpPads() {
        return JumpPads;
    }

    /**
     * mkdir creates only the last folder level, and the method returns true whatever mkdir did.
     */
    public static boolean SetupFolders(Plugin p) {
        if (!p.getDataFolder().exists()) {
            p.getDataFolder().mkdir();
        }
        return true;
    }

    /**
     * Order matters: the folder must exist before the bundled default is copied, and the copy must
     * finish before loading, or a first start would load an empty configuration.
     */
    public static boolean setup(Plugin p) {
        SetupFolders(JumppadsAddon.getInstance().getPlugin());
        JumpPadsFile = new File(p.getDataFolder(), "Jumppads.yml");
        if (!JumpPadsFile.exists()) {
            new FileCopy().copy(p.getResource("Jumppads.yml"), JumpPadsFile);
        }
        JumpPads = YamlConfiguration.loadConfiguration(JumpPadsFile);
        return true;
    }

    /**
     * Writes only when the key equals "Jumppads" ignoring case, so "JumpPads" also saves and any
     * other key does nothing. An IOException is rethrown unchecked. When the watcher runs, the
     * write changes the file's modification time, so the watcher then reloads it.
     */
    public static void saveSettings(String Setting) {
        if (Setting.equalsIgnoreCase("Jumppads")) try {
            JumpPads.save(JumpPadsFile);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    private static HashMap<File, Long> lastModifiedTimes = new HashMap<>();

    private static final long MESSAGE_COOLDOWN = 5000;
    private static HashMap<String, Long> lastMessageTime = new HashMap<>();

    /**
     * Each file name has its own 5000 ms window, and the check is strict: a message at t=0 prints,
     * one at t=3000 or t=5000 is dropped, and one at t=5001 prints and restarts the window.
     */
    private static void sendConsoleMessage(String fileName, String message) {
        long currentTime = System.currentTimeMillis();
        if (!lastMessageTime.containsKey(fileName) || (currentTime - lastMessageTime.get(fileName)) > MESSAGE_COOLDOWN) {
            Bukkit.getConsoleSender().sendMessage(message);
            lastMessageTime.put(fileName, currentTime);
        }
    }

    /**
     * The lambda reads the static JumpPads field when it runs, so after reloadFiles swaps in a new
     * object, later changes load into that one.
     */
    public static void registerFileChangeListeners() {

        // Register listener for Jumppads.yml
        registerListener(JumpPadsFile, () -> reloadFile(JumpPadsFile, JumpPads, "JumpPads"));

    }

    /**
     * Loads only when the modification time is newer than the one recorded. One save often raises
     * several modify events, and those carrying the same timestamp do nothing. The first call for
     * a file always loads, because nothing is recorded yet. A load error is printed and the
     * recorded time is left as it was, so the next event tries again.
     */
    private static void reloadFile(File file, FileConfiguration config, String fileName) {
        try {
            long currentLastModified = file.lastModified();
            Long lastModified = lastModifiedTimes.get(file);

            if (lastModified == null || currentLastModified > lastModified) {
                config.load(file);
                sendConsoleMessage(fileName, "§7[§bMoonPillars§7] §f- §aFound save in §e" + fileName + ".yml, §aReloading file automatic!");
                lastModifiedTimes.put(file, currentLastModified);
            }
        } catch (IOException | InvalidConfigurationException e) {
            e.printStackTrace();
        }
    }

    private static Thread watcher;

    /**
     * Interrupting makes watchService.take throw in the watcher, which then closes the service and
     * returns. Without a registered watcher this does nothing.
     */
    public static void unregisterFileChangeListeners() {
        if (watcher != null) {
            watcher.interrupt();
        }
    }

    /**
     * Registers the parent directory, because a WatchService watches directories rather than
     * single files.
     */
    public static void registerListener(File file, Runnable onChange) {
        Path path = file.toPath();
        WatchService watchService;
        try {
            watchService = FileSystems.getDefault().newWatchService();
            path.getParent().register(watchService, StandardWatchEventKinds.ENTRY_MODIFY);

            // Watches the parent folder and fires only for changes to this file, handing each change
            // to the server thread, where the commands and the listener use the same config
            watcher = new Thread(() -> {
                while (true) {
                    try {
                        WatchKey key = watchService.take();
                        for (WatchEvent<?> event : key.pollEvents()) {
                            // The event context is the changed entry's name relative to the
                            // watched folder, so it is compared with the file name alone.
                            if (event.context().equals(path.getFileName())) {
                                // runTask queues onChange for a later server tick instead of
                                // running it on this thread.
                                Bukkit.getScheduler().runTask(JumppadsAddon.getInstance().getPlugin(), onChange);
                            }
                        }
                        // Without reset the key is not queued again, and no further events for the
                        // folder would arrive.
                        key.reset();
                    } catch (InterruptedException e) {
                        // Interrupted by unregisterFileChangeListeners: stop watching
                        try {
                            watchService.close();
                        } catch (IOException ignored) {
                        }
                        return;
                    }
                }
            });
            watcher.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Replaces JumpPads with a fresh object and records the current modification time, so a
     * pending watcher event for that same timestamp does not load the file again. If anything
     * throws, it reports to the console and the player and returns false.
     */
    public boolean reloadFiles(Player player) {
        try {
            // Reload JumpPads file
            JumpPads = YamlConfiguration.loadConfiguration(JumpPadsFile);
            lastModifiedTimes.put(JumpPadsFile, JumpPadsFile.lastModified());

            Bukkit.getConsoleSender().sendMessage("§7[§bMoonPillars§7] §f- §aAll configuration files have been reloaded!");
            player.sendMessage(MSG.chatColors("§aAll configuration files have been reloaded!"));
            return true;
        } catch (Exception e) {
            Bukkit.getConsoleSender().sendMessage("§7[§bMoonPillars§7] §f- §cError reloading configuration files: " + e.getMessage());
            player.sendMessage(MSG.chatColors("§cError reloading configuration files! Check the console for details."));
            e.printStackTrace();
            return false;
        }
    }
}
