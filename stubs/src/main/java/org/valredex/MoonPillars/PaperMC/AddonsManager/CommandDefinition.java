// Stand-in for the host plugin's addon API (not the real one): how the host registers one of an
// addon's commands.
package org.valredex.MoonPillars.PaperMC.AddonsManager;

import java.util.ArrayList;
import java.util.List;

public class CommandDefinition {
    private final String name;
    private final String description;
    private final String usage;
    private final String permission;
    private final String permissionMessage;
    private final List<String> aliases;

    private CommandDefinition(Builder builder) {
        name = builder.name;
        description = builder.description;
        usage = builder.usage;
        permission = builder.permission;
        permissionMessage = builder.permissionMessage;
        aliases = builder.aliases;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public String getUsage() {
        return usage;
    }

    /** Needed to run the command, or null. */
    public String getPermission() {
        return permission;
    }

    /** Sent to whoever lacks the permission. */
    public String getPermissionMessage() {
        return permissionMessage;
    }

    public List<String> getAliases() {
        return aliases;
    }

    public static class Builder {
        private final String name;
        private String description = "";
        private String usage = "";
        private String permission;
        private String permissionMessage;
        private final List<String> aliases = new ArrayList<>();

        public Builder(String name) {
            this.name = name;
        }

        public Builder description(String description) {
            this.description = description;
            return this;
        }

        public Builder usage(String usage) {
            this.usage = usage;
            return this;
        }

        public Builder permission(String permission) {
            this.permission = permission;
            return this;
        }

        public Builder permissionMessage(String permissionMessage) {
            this.permissionMessage = permissionMessage;
            return this;
        }

        /** Adds one more name the command answers to. */
        public Builder alias(String alias) {
            aliases.add(alias);
            return this;
        }

        public CommandDefinition build() {
            return new CommandDefinition(this);
        }
    }
}
