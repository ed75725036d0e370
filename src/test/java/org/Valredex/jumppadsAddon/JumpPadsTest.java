/*
 * Runs the jump-pads addon end to end: each test starts a StandInHost on a JUnit temporary folder,
 * feeds it text lines through run, then checks what the addon left behind. It looks at the
 * player's recorded messages, velocity and sound, the console log, the pads YAML on disk and the
 * configuration SettingsManager holds. Lines beginning with a slash are run by the player and bare
 * command lines by the console, while op, deop, look and step change the player's rights or target
 * or fire a step. State carries from line to line within one test, so the order of lines is the
 * scenario, and start must come first since run needs its host.
 */
package org.Valredex.jumppadsAddon;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.stream.Collectors;

import org.Valredex.jumppadsAddon.FileManagement.SettingsManager;
import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.block.Action;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.util.Vector;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.valredex.MoonPillars.PaperMC.StandInHost;
import org.valredex.MoonPillars.PaperMC.AddonsManager.CommandDefinition;
import org.valredex.MoonPillars.PaperMC.AddonsManager.PermissionDefinition;

/** Each test loads the addon into the stand-in host on a fresh data folder and acts through it. */
class JumpPadsTest {
    /**
     * JUnit fills this with a new empty directory for each test, so no pads file carries over from
     * one test to the next.
     */
    @TempDir
    File dir;
    /**
     * Null until start runs; every helper that touches host or player assumes start came first.
     */
    StandInHost host;
    Player player;

    /**
     * The parent folder of this file is what start hands the host as the addon's data folder.
     */
    File padsFile() {
        return new File(dir, "plugins/JumppadsAddon/Jumppads.yml");
    }

    /**
     * Builds the host before running any line, and keeps its player so tests can read messages,
     * velocity and sound directly.
     */
    void start(String... lines) throws Exception {
        host = new StandInHost(padsFile().getParentFile());
        player = host.player;
        run(lines);
    }

    /**
     * Hands each line to the host in order, so later lines see the pads, rights and target that
     * earlier ones set.
     */
    void run(String... lines) throws Exception {
        for (String line : lines) {
            host.handle(line);
        }
    }

    /**
     * Reads the addon's loaded configuration rather than the file, so it shows edits not yet
     * saved; the reloadFiles test relies on that.
     */
    static FileConfiguration pads() {
        return SettingsManager.getInstance().getJumpPads();
    }

    /**
     * Throws if the player has been sent no message at all.
     */
    String lastMessage() {
        return player.messages.get(player.messages.size() - 1);
    }

    /**
     * Each component must match within 0.001, enough for the square roots in the arc cases; a null
     * velocity fails with a NullPointerException.
     */
    static void assertVelocity(double x, double y, double z, Vector velocity) {
        assertEquals(x, velocity.getX(), 1e-3);
        assertEquals(y, velocity.getY(), 1e-3);
        assertEquals(z, velocity.getZ(), 1e-3);
    }

    /**
     * Polls every 50 ms for up to 30 seconds, for results that arrive after the triggering call
     * has returned, then fails with timed out.
     */
    static void await(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 30_000;
        while (!condition.getAsBoolean()) {
            assertTrue(System.currentTimeMillis() < end, "timed out");
            Thread.sleep(50);
        }
    }

    @Test
    void enableCopiesDefaultFileAndHandsOutCommandsListenerAndPermissions() throws Exception {
        // With no lines run, only enabling is checked, and it has written the default pads file
        // holding an empty JumpPads map.
        start();
        assertEquals("JumpPads: {}\n", Files.readString(padsFile().toPath()));
        JumppadsAddon addon = host.addon;
        Map<String, CommandDefinition> definitions = addon.getCommandDefinitions();
        assertEquals(List.of("jumppad"), definitions.get("setjumppad").getAliases());
        assertEquals("mpa.setjumppad", definitions.get("setjumppad").getPermission());
        assertEquals(List.of("deljumppad"), definitions.get("removejumppad").getAliases());
        assertEquals("mpa.removejumppad", definitions.get("removejumppad").getPermission());
        // Every defined command also has an executor and a tab completer under the same name.
        assertEquals(definitions.keySet(), addon.getCommands().keySet());
        assertEquals(definitions.keySet(), addon.getTabCompleters().keySet());
        assertTrue(addon.getListeners().get(0) instanceof JumpPadListener);
        // Setting and removing pads default to operators, using them defaults to everyone; toMap
        // would throw on a duplicate permission name.
        assertEquals(Map.of("mpa.setjumppad", "op", "mpa.removejumppad", "op", "mpa.usejumppad", "true"),
                addon.getPermissionDefinitions().stream()
                        .collect(Collectors.toMap(PermissionDefinition::getName, PermissionDefinition::getDefault)));
        // Each setjumppad argument needs both a subcommand entry and a description keyed
        // setjumppad.<argument>.
        for (String subcommand : List.of("name", "power", "yvelocity", "destination")) {
            assertTrue(addon.getSubcommands().get("setjumppad").contains(subcommand));
            assertTrue(addon.getSubcommandDescriptions().containsKey("setjumppad." + subcommand));
        }
        assertTrue(addon.getPlaceholders().isEmpty());
    }

    @Test
    void setJumpPadSavesThePadWhereTheListenerReadsIt() throws Exception {
        // Through the jumppad alias: name arc, power 3, Y-velocity 1.5, then the destination 10,
        // 70, -4.
        start("op", "look 2 64 3 OAK_PRESSURE_PLATE", "/jumppad arc 3 1.5 10 70 -4");
        // Read back from disk rather than through pads(), so this proves the command saved the
        // file and not only its memory.
        FileConfiguration saved = YamlConfiguration.loadConfiguration(padsFile());
        assertEquals("world", saved.getString("JumpPads.arc.World"));
        assertEquals(List.of(2, 64, 3), List.of(saved.getInt("JumpPads.arc.X"), saved.getInt("JumpPads.arc.Y"), saved.getInt("JumpPads.arc.Z")));
        assertEquals(3.0, saved.getDouble("JumpPads.arc.Power", 0));
        assertEquals(1.5, saved.getDouble("JumpPads.arc.Y-Velocity", 0));
        assertTrue(saved.getBoolean("JumpPads.arc.ShowMessage", false));
        assertEquals("world", saved.getString("JumpPads.arc.Destination.World"));
        assertEquals(List.of(10.0, 70.0, -4.0), List.of(saved.getDouble("JumpPads.arc.Destination.X", 0),
                saved.getDouble("JumpPads.arc.Destination.Y", 0), saved.getDouble("JumpPads.arc.Destination.Z", 0)));
        assertEquals("§aJump pad 'arc' set at world 2, 64, 3 with destination: 10.0, 70.0, -4.0", lastMessage());
    }

    @Test
    void setJumpPadFallsBackToDefaults() throws Exception {
        // With no arguments the name is generated as jumppad_ plus eight hex digits, and power and
        // message take their defaults.
        start("op", "look 2 64 3 OAK_PRESSURE_PLATE", "/setjumppad");
        String name = pads().getConfigurationSection("JumpPads").getKeys(false).iterator().next();
        assertTrue(name.matches("jumppad_[0-9a-f]{8}"), name);
        assertEquals(2.0, pads().getDouble("JumpPads." + name + ".Power", 0));
        assertEquals("&aWhoosh!", pads().getString("JumpPads." + name + ".Message"));

        // fast and high can't be parsed, so power and Y-velocity fall back to 2.0 and 1.2; the
        // destination 1 two 3 is dropped whole because its middle part is not a number.
        run("/setjumppad bad fast high 1 two 3");
        assertEquals(2.0, pads().getDouble("JumpPads.bad.Power", 0));
        assertEquals(1.2, pads().getDouble("JumpPads.bad.Y-Velocity", 0));
        assertFalse(pads().contains("JumpPads.bad.Destination"));
        assertTrue(player.messages.contains("§cInvalid power value. Using default: 2.0"));
        assertTrue(player.messages.contains("§cInvalid Y-Velocity value. Using default: 1.2"));
        // The destination warning is the second newest message; the newest is not checked here.
        assertTrue(player.messages.get(player.messages.size() - 2).startsWith("§cInvalid destination coordinates."));
    }

    @Test
    void setJumpPadRefusesWithoutPlateConsoleOrPermission() throws Exception {
        // STONE is not a pressure plate, so nothing is saved.
        start("op", "look 2 64 3 STONE", "/setjumppad pad");
        assertEquals("§cYou must be looking at a pressure plate to set a jump pad!", lastMessage());
        // Without the slash the console runs the command and is turned away for not being a
        // player.
        run("setjumppad pad");
        assertEquals("This command can only be used by players.", Bukkit.consoleMessages.get(Bukkit.consoleMessages.size() - 1));
        run("deop", "look 2 64 3 OAK_PRESSURE_PLATE");
        // Calls the executor directly with the now non-operator player, so the refusal asserted is
        // the one the addon itself sends.
        host.addon.getCommands().get("setjumppad").onCommand(player, null, "setjumppad", new String[] {"pad"});
        assertEquals("§cYou don't have permission to set jump pads!", lastMessage());
        // None of the three attempts left a pad behind.
        assertTrue(pads().getConfigurationSection("JumpPads").getKeys(false).isEmpty());
    }

    @Test
    void tabCompletionOffersValuesByPositionAndPadNamesByPrefix() throws Exception {
        // Three pads give removejumppad names to complete, two starting with a in different case.
        start("op", "look 2 64 3 OAK_PRESSURE_PLATE", "/setjumppad Alpha", "/setjumppad apex", "/setjumppad beta");
        var set = host.addon.getTabCompleters().get("setjumppad");
        // An empty first argument is offered a freshly generated name.
        assertTrue(set.onTabComplete(player, null, "setjumppad", new String[] {""}).get(0).matches("jumppad_[0-9a-f]{8}"));
        // The second argument is power; the expected offers are in string order, so 10.0 comes
        // before 2.0.
        assertEquals(List.of("1.0", "10.0", "2.0", "3.0", "5.0"), set.onTabComplete(player, null, "setjumppad", new String[] {"a", ""}));
        assertEquals(List.of("0.8", "1.2", "1.5", "2.0"), set.onTabComplete(player, null, "setjumppad", new String[] {"a", "2", ""}));
        // The fifth argument, the destination Y, is offered 64.0 alone.
        assertEquals(List.of("64.0"), set.onTabComplete(player, null, "setjumppad", new String[] {"a", "2", "1", "0", ""}));
        // A seventh argument, past the six the command takes, is offered nothing.
        assertEquals(List.of(), set.onTabComplete(player, null, "setjumppad", new String[] {"a", "2", "1", "0", "64", "0", ""}));

        var remove = host.addon.getTabCompleters().get("removejumppad");
        // Names match the typed prefix in any case: a gives Alpha and apex but not beta, in the
        // order they were saved.
        assertEquals(List.of("Alpha", "apex"), remove.onTabComplete(player, null, "removejumppad", new String[] {"a"}));
        assertEquals(List.of("apex"), remove.onTabComplete(player, null, "removejumppad", new String[] {"AP"}));
        // removejumppad takes a single name, so a second argument gets nothing.
        assertEquals(List.of(), remove.onTabComplete(player, null, "removejumppad", new String[] {"apex", ""}));
    }

    @Test
    void steppingOnACherryMangroveOrBambooPlatePadLaunchesForwardWithSoundAndMessage() throws Exception {
        start("op", "look 2 64 3 CHERRY_PRESSURE_PLATE", "/setjumppad pad 3 1.5");
        // Yaw 90 with pitch 0 faces -X, direction (-1, 0, 0), so power 3 gives x = -3, and y is
        // the pad's 1.5.
        player.setLocation(new Location(player.getWorld(), 0, 64, 0, 90, 0));
        PlayerInteractEvent event = host.step();
        assertVelocity(-3, 1.5, 0, player.velocity);
        assertEquals("entity.firework_rocket.launch", player.sound);
        assertEquals("§aWhoosh!", lastMessage());
        assertTrue(event.isCancelled());
        for (String plate : List.of("MANGROVE_PRESSURE_PLATE", "BAMBOO_PRESSURE_PLATE")) {
            // The player keeps yaw 90, so the default power 2 and Y-velocity 1.2 give (-2, 1.2, 0)
            // on each of these plates.
            run("look 4 64 3 " + plate, "/setjumppad " + plate, "step");
            assertVelocity(-2, 1.2, 0, player.velocity);
        }
    }

    @Test
    void steppingOnAPadWithADestinationArcsTowardsIt() throws Exception {
        // The pad at 2, 64, 3 aims at 2, 60, 7, straight along +Z; with t = 0.6 the expected
        // velocity is z = 4 / 0.6 ≈ 6.667 and y ≈ -6.667 + 0.147 + 4.667 ≈ -1.853.
        start("op", "look 2 64 3 OAK_PRESSURE_PLATE", "/setjumppad arc 2 1.2 2 60 7", "step");
        // 4 blocks across and 4 down: time 0.3 * sqrt(4), an arc 0.7 * 4 high.
        assertVelocity(0, -4 / 0.6 + 0.49 * 0.6 / 2 + 2.8 / 0.6, 4 / 0.6, player.velocity);
        // A pad with a destination sends this message instead of its Whoosh! message.
        assertEquals("§b→ §aLaunching to destination!", lastMessage());
        run("/setjumppad arc 2 1.2 10 64 3", "step");
        // A level target 8 blocks along +X: t = 0.3 × √8 ≈ 0.849, so x ≈ 9.43, while y is asserted
        // at 3.
        assertVelocity(8 / (0.3 * Math.sqrt(8)), 3, 0, player.velocity);
        // 200 blocks away: aimed at the point 120 blocks along the way.
        run("/setjumppad arc 2 1.2 202 64 3", "step");
        // 120 / (0.3 × √120) ≈ 36.51 along X, with y again 3.
        assertVelocity(120 / (0.3 * Math.sqrt(120)), 3, 0, player.velocity);
    }

    @Test
    void padsWrittenBeforeStartAreLoadedAndKept() throws Exception {
        // portal has a destination in world_nether, lost sits in a world named nowhere, and stray
        // sits in world but points its destination at nowhere.
        String written = "JumpPads:\n"
                + "  portal: {World: world, X: 2, Y: 64, Z: 3, Destination: {World: world_nether, X: 10, Y: 70, Z: -4}}\n"
                + "  lost: {World: nowhere, X: 4, Y: 64, Z: 3}\n"
                + "  stray: {World: world, X: 6, Y: 64, Z: 3, Destination: {World: nowhere, X: 50, Y: 64, Z: 3}}\n";
        padsFile().getParentFile().mkdirs();
        Files.writeString(padsFile().toPath(), written);
        List<String> log = new ArrayList<>();
        Handler handler = new Handler() {
            public void publish(LogRecord record) {
                log.add(record.getMessage());
            }

            public void flush() {
            }

            public void close() {
            }
        };
        // The server logger is static and shared, so the handler is removed in finally to stop it
        // collecting other tests' messages.
        Bukkit.getLogger().addHandler(handler);
        try {
            start("look 2 64 3 STONE_PRESSURE_PLATE", "step");
        } finally {
            Bukkit.getLogger().removeHandler(handler);
        }
        // Loading leaves the file exactly as it was written.
        assertEquals(written, Files.readString(padsFile().toPath()));
        assertTrue(log.contains("[MoonLab] Invalid world for jump pad: lost"));
        // Only lost is dropped; stray still counts, so 2 of the 3 are loaded.
        assertTrue(log.contains("[MoonLab] Loaded 2 jump pads."));

        // portal launches straight up at 2 first; the teleport only arrives later, hence the
        // await.
        assertVelocity(0, 2, 0, player.velocity);
        await(() -> player.getWorld() == Bukkit.getWorld("world_nether"));
        assertEquals(10, player.getLocation().getX());

        // Faces yaw 0, which is +Z, for the stray pad.
        player.setLocation(new Location(Bukkit.getWorld("world"), 0, 64, 0, 0, 0));
        run("look 6 64 3 STONE_PRESSURE_PLATE", "step");
        // With its destination world missing, stray launches forward like a pad without a
        // destination: default power 2 along +Z and Y-velocity 1.2.
        assertVelocity(0, 1.2, 2, player.velocity);
    }

    @Test
    void stepsThatLaunchNobody() throws Exception {
        start("op", "look 2 64 3 OAK_PRESSURE_PLATE", "/setjumppad pad", "look 4 64 3 OAK_PRESSURE_PLATE");
        // No pad is at 4, 64, 3, so the step is left uncancelled.
        assertFalse(host.step().isCancelled());
        run("look 2 64 3 OAK_PRESSURE_PLATE");
        // A right click on the pad is not a step and launches nothing.
        PlayerInteractEvent click = new PlayerInteractEvent(player, Action.RIGHT_CLICK_BLOCK, player.target);
        host.fire(click);
        assertFalse(click.isCancelled());
        // An explicit false overrides op, so this player may not use the pad.
        player.permissions.put("mpa.usejumppad", false);
        assertFalse(host.step().isCancelled());
        // No line in this test ever set a velocity, so null shows that none of the steps launched
        // the player.
        assertNull(player.velocity);
    }

    @Test
    void removeJumpPadByNameByLookingAndFromTheConsole() throws Exception {
        // Pads a, b and c, then a removed by name through the deljumppad alias.
        start("op", "look 2 64 3 OAK_PRESSURE_PLATE", "/setjumppad a", "look 4 64 3 OAK_PRESSURE_PLATE", "/setjumppad b",
                "look 6 64 3 OAK_PRESSURE_PLATE", "/setjumppad c", "/deljumppad a");
        assertEquals("§aJump pad 'a' has been removed.", lastMessage());
        // With no name, the pad under the targeted plate at 4, 64, 3 is removed, which is b.
        run("look 4 64 3 OAK_PRESSURE_PLATE", "/removejumppad");
        assertEquals("§aJump pad 'b' has been removed.", lastMessage());
        run("removejumppad c");
        // Console replies carry no colour codes.
        assertEquals("Jump pad 'c' has been removed.", Bukkit.consoleMessages.get(Bukkit.consoleMessages.size() - 1));
        // The removals were saved, leaving the file's JumpPads section empty.
        assertTrue(YamlConfiguration.loadConfiguration(padsFile()).getConfigurationSection("JumpPads").getKeys(false).isEmpty());
        run("look 2 64 3 OAK_PRESSURE_PLATE", "step");
        assertNull(player.velocity);
    }

    @Test
    void removeJumpPadRefusals() throws Exception {
        // Before any pad exists, the player removing by name is told none are configured.
        start("op", "/removejumppad a");
        assertEquals("§cNo jump pads are configured.", lastMessage());
        // With still no pads, the console gets the usage line for no name and a does-not-exist
        // reply for zz, not the no-pads message the player got.
        run("removejumppad", "removejumppad zz");
        List<String> console = Bukkit.consoleMessages;
        assertEquals(List.of("Console usage: /removejumppad <name>", "Jump pad 'zz' does not exist."), console.subList(console.size() - 2, console.size()));
        run("look 2 64 3 OAK_PRESSURE_PLATE", "/setjumppad a", "/removejumppad zz");
        assertEquals("§cJump pad 'zz' does not exist.", lastMessage());
        run("look 4 64 3 OAK_PRESSURE_PLATE", "/removejumppad");
        assertEquals("§cNo jump pad found at the targeted pressure plate.", lastMessage());
        // look with no coordinates, then removing without a name, gets the usage line.
        run("look", "/removejumppad");
        assertEquals("§cUsage: /removejumppad [name]", lastMessage());
        run("deop");
        host.addon.getCommands().get("removejumppad").onCommand(player, null, "removejumppad", new String[] {"a"});
        assertEquals("§cYou don't have permission to remove jump pads!", lastMessage());
        // The refusal leaves pad a in place.
        assertTrue(pads().contains("JumpPads.a"));
    }

    @Test
    void editOfThePadsFileIsReloadedOnTheServerThreadWithAConsoleNotice() throws Exception {
        start();
        // Synchronized because the watcher's thread and the test thread may both print.
        List<String> printedBy = Collections.synchronizedList(new ArrayList<>());
        PrintStream out = System.out;
        // Records which thread makes each println(String) call during the edit, while passing the
        // output on to the real stream.
        System.setOut(new PrintStream(out, true) {
            @Override
            public void println(String line) {
                printedBy.add(Thread.currentThread().getName());
                super.println(line);
            }
        });
        try {
            // Written in place with one write and no truncation, so the watcher never reads an empty file.
            Files.writeString(padsFile().toPath(), "JumpPads:\n  edited: {World: world, X: 1, Y: 2, Z: 3}\n", StandardOpenOption.WRITE);
            await(() -> pads().contains("JumpPads.edited"));
            await(() -> Bukkit.consoleMessages.contains("§7[§bMoonPillars§7] §f- §aFound save in §eJumpPads.yml, §aReloading file automatic!"));
        } finally {
            // Restores the real stream even when a wait times out.
            System.setOut(out);
        }
        // Reloaded where the commands and the listener use the config, not beside them on the watcher's thread.
        assertEquals(List.of("Server thread"), printedBy);
    }

    @Test
    void reloadFilesReadsTheFileAgainAndTellsThePlayer() throws Exception {
        // kept is saved to disk by the command; unsaved is then set in memory only.
        start("op", "look 2 64 3 OAK_PRESSURE_PLATE", "/setjumppad kept");
        pads().set("JumpPads.unsaved", 1);
        // Reading the file again drops the memory-only key and keeps the saved pad, and
        // reloadFiles reports true.
        assertTrue(SettingsManager.getInstance().reloadFiles(player));
        assertTrue(pads().contains("JumpPads.kept"));
        assertFalse(pads().contains("JumpPads.unsaved"));
        assertEquals("§aAll configuration files have been reloaded!", lastMessage());
    }
}
