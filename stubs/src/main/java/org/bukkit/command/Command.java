// Stand-in for Paper's API: a command, its name and usage.
package org.bukkit.command;

import java.util.List;

public abstract class Command {

    private final String name;
    private final String usage;

    protected Command(String name, String usage) {
        this.name = name;
        this.usage = usage;
    }

    public String getName() {
        return name;
    }

    public String getUsage() {
        return usage;
    }

    public abstract boolean execute(CommandSender sender, String label, String[] args);

    /**
     * This is abstract here, whereas Paper's Command has a default that completes the names of
     * online players.
     */
    public abstract List<String> tabComplete(CommandSender sender, String label, String[] args);
}
