// Stand-in for the game server's API (not the real one): the root section of a configuration that
// is kept in a file.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.InvalidConfigurationException;

public abstract class FileConfiguration extends ConfigurationSection {
    public abstract void save(File file) throws IOException;

    /** Replaces what was loaded with the file's content. */
    public abstract void load(File file) throws IOException, InvalidConfigurationException;
}
