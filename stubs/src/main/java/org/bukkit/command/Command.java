// Stand-in for the Bukkit API: a command with its label and aliases.
package org.bukkit.command;

import java.util.List;

public abstract class Command {
    private final String name;
    private final List<String> aliases;

    /**
     * Description and usage are dropped; Bukkit's Command keeps both.
     */
    protected Command(String name, String description, String usageMessage, List<String> aliases) {
        this.name = name;
        this.aliases = aliases;
    }

    public String getName() { return name; }
    public List<String> getAliases() { return aliases; }

    public abstract boolean execute(CommandSender sender, String label, String[] args);

    /** A null list means the online players' names. */
    public abstract List<String> tabComplete(CommandSender sender, String alias, String[] args);
}
