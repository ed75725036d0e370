// Stand-in for the game server's API (not the real one): a section of a configuration, read and
// written by dotted paths. A child section is a live view of its root's data: what is set through
// it changes the root, and it sees what the root loads.
package org.bukkit.configuration;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public class ConfigurationSection {
    /** Nested maps; only the root's is read. */
    protected volatile Map<String, Object> data = new LinkedHashMap<>();
    private final ConfigurationSection root;
    /** The section's path with a dot behind it; empty for the root. */
    private final String prefix;

    protected ConfigurationSection() {
        root = this;
        prefix = "";
    }

    private ConfigurationSection(ConfigurationSection root, String prefix) {
        this.root = root;
        this.prefix = prefix;
    }

    private Object find(String path) {
        Object value = root.data;
        for (String key : path.split("\\.")) {
            if (!key.isEmpty()) {
                value = value instanceof Map ? ((Map<?, ?>) value).get(key) : null;
            }
        }
        return value;
    }

    /** The section's own keys in the order they were written; only these are read, deep or not. */
    @SuppressWarnings("unchecked")
    public Set<String> getKeys(boolean deep) {
        // deep is ignored here, where Bukkit's getKeys(true) also lists nested paths such as a.b.
        Object value = find(prefix);
        return value instanceof Map ? new LinkedHashSet<>(((Map<String, Object>) value).keySet()) : new LinkedHashSet<>();
    }

    public ConfigurationSection getConfigurationSection(String path) {
        return find(prefix + path) instanceof Map ? new ConfigurationSection(root, prefix + path + ".") : null;
    }

    public boolean contains(String path) {
        return find(prefix + path) != null;
    }

    public String getString(String path) {
        return getString(path, null);
    }

    public String getString(String path, String def) {
        Object value = find(prefix + path);
        return value == null ? def : value.toString();
    }

    public int getInt(String path) {
        return find(prefix + path) instanceof Number number ? number.intValue() : 0;
    }

    public double getDouble(String path, double def) {
        return find(prefix + path) instanceof Number number ? number.doubleValue() : def;
    }

    public boolean getBoolean(String path, boolean def) {
        return find(prefix + path) instanceof Boolean value ? value : def;
    }

    /** Sets the value at the path, making the sections on the way; null removes it. */
    @SuppressWarnings("unchecked")
    public void set(String path, Object value) {
        String[] keys = (prefix + path).split("\\.");
        Map<String, Object> map = root.data;
        for (int i = 0; i < keys.length - 1; i++) {
            Object child = map.get(keys[i]);
            if (!(child instanceof Map)) {
                if (value == null) {
                    return;
                }
                child = new LinkedHashMap<String, Object>();
                map.put(keys[i], child);
            }
            map = (Map<String, Object>) child;
        }
        if (value == null) {
            map.remove(keys[keys.length - 1]);
        } else {
            map.put(keys[keys.length - 1], value);
        }
    }
}
