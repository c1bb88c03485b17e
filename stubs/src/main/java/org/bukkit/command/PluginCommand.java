// Stand-in for the Bukkit API: a command from plugin.yml, run by its executor.
package org.bukkit.command;

import java.util.List;

public class PluginCommand extends Command {
    private CommandExecutor executor;
    private TabCompleter completer;

    public PluginCommand(String name, List<String> aliases) {
        super(name, "", "/" + name, aliases);
    }

    public void setExecutor(CommandExecutor executor) { this.executor = executor; }
    public void setTabCompleter(TabCompleter completer) { this.completer = completer; }

    @Override
    public boolean execute(CommandSender sender, String label, String[] args) {
        // Skips Bukkit's permission test, and sends no usage when onCommand returns false.
        return executor != null && executor.onCommand(sender, this, label, args);
    }

    /** Asks the tab completer, or the executor when that is a TabCompleter. */
    @Override
    public List<String> tabComplete(CommandSender sender, String alias, String[] args) {
        TabCompleter tc = completer != null ? completer : executor instanceof TabCompleter t ? t : null;
        return tc != null ? tc.onTabComplete(sender, this, alias, args) : null;
    }
}
