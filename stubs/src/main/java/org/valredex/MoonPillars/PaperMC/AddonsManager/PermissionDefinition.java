// Stand-in for the host plugin's addon API (not the real one): a permission an addon declares, and
// who has it by default: "true" every player, "op" operators only.
package org.valredex.MoonPillars.PaperMC.AddonsManager;

public class PermissionDefinition {
    private final String name;
    private final String description;
    private final String defaultValue;

    public PermissionDefinition(String name, String description, String defaultValue) {
        this.name = name;
        this.description = description;
        this.defaultValue = defaultValue;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public String getDefault() {
        return defaultValue;
    }
}
