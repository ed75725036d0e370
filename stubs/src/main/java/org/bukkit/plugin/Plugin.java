// Stand-in for the game server's API (not the real one): the plugin the host hands to its addons,
// with its data folder, its bundled resources and its logger.
package org.bukkit.plugin;

import java.io.File;
import java.io.InputStream;
import java.util.logging.Logger;

public class Plugin {
    private final File dataFolder;

    public Plugin(File dataFolder) {
        this.dataFolder = dataFolder;
    }

    public File getDataFolder() {
        return dataFolder;
    }

    /** A resource from the class path, or null. */
    public InputStream getResource(String name) {
        return getClass().getClassLoader().getResourceAsStream(name);
    }

    public Logger getLogger() {
        return Logger.getLogger(dataFolder.getName());
    }
}
