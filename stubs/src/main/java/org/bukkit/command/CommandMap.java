// Stand-in for the Bukkit API: commands by label, in lower case.
package org.bukkit.command;

import java.util.HashMap;
import java.util.Map;

public class CommandMap {
    private final Map<String, Command> known = new HashMap<>();

    /**
     * Registers "fallbackPrefix:label", the label and the aliases. A label already taken keeps its
     * first command. Returns whether the label itself was free.
     */
    public boolean register(String fallbackPrefix, Command command) {
        String label = command.getName().toLowerCase();
        boolean free = known.putIfAbsent(label, command) == null;
        known.putIfAbsent(fallbackPrefix.toLowerCase() + ":" + label, command);
        for (String alias : command.getAliases()) known.putIfAbsent(alias.toLowerCase(), command);
        return free;
    }

    public Command getCommand(String label) {
        return known.get(label.toLowerCase());
    }
}
