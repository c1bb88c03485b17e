/*
 * Handles the plugin's admin command. A single admin-permission check guards every path, and the
 * first argument then selects help, reload, version, a full balance reset, currency creation, a
 * global tax change, or a player's transaction log. Reload re-reads configuration, messages and
 * currencies, prepares database tables, then re-registers the per-currency commands. A newly
 * created currency gets its command registered immediately. The balance reset runs on another
 * thread through `CompletableFuture` and replies from there.
 */
package dev.selmevo.nitroeconomy.commands;

import dev.selmevo.nitroeconomy.NitroEconomy;
import dev.selmevo.nitroeconomy.currency.Currency;
import dev.selmevo.nitroeconomy.managers.MessageManager;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;

public class NitroEconomyCommand implements CommandExecutor, TabCompleter {

    private final NitroEconomy plugin;

    public NitroEconomyCommand(NitroEconomy plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // The gate covers everything, including the help text, so without the permission a sender
        // sees only the no-permission message.
        if (!sender.hasPermission("nitroeconomy.admin")) {
            sender.sendMessage(plugin.getMessageManager().get("no-permission"));
            return true;
        }

        // The prefix comes from the `prefix` config key and falls back to a built-in colored
        // default. It is used only for the hard-coded lines in this method.
        String prefix = plugin.getConfig().getString("prefix", "&8» &7");

        if (args.length == 0) {
            sender.sendMessage(MessageManager.color(prefix + "NitroEconomy v&f" + plugin.getDescription().getVersion() + " &7by quillstone"));
            sender.sendMessage(MessageManager.color(prefix + "&f/neco reload &8- &7Reload Configs"));
            sender.sendMessage(MessageManager.color(prefix + "&f/neco version &8- &7Show Version"));
            sender.sendMessage(MessageManager.color(prefix + "&f/neco resetall &8- &7Reset ALL balances"));
            sender.sendMessage(MessageManager.color(prefix + "&f/neco create <name> <symbol> &8- &7Create new currency"));
            sender.sendMessage(MessageManager.color(prefix + "&f/neco log <player> &8- &7View player logs"));
            sender.sendMessage(MessageManager.color(prefix + "&f/neco tax <value> &8- &7Set global tax"));
            return true;
        }

        // Currencies are loaded before `registerCurrencyCommands` runs, so the registered commands
        // match the freshly loaded currency list.
        if (args[0].equalsIgnoreCase("reload")) {
            plugin.reloadConfig();
            plugin.getMessageManager().load();
            plugin.getCurrencyManager().loadCurrencies();
            plugin.getDatabaseManager().initTables(); 
            
           
            plugin.getCommandManager().registerCurrencyCommands();
            
            sender.sendMessage(plugin.getMessageManager().get("reload-success"));
            return true;
        }

        if (args[0].equalsIgnoreCase("version")) {
            sender.sendMessage(MessageManager.color(prefix + "NitroEconomy v&f" + plugin.getDescription().getVersion() + " &7running on &f" + plugin.getServer().getVersion()));
            return true;
        }

        if (args[0].equalsIgnoreCase("resetall")) {
            // The delete removes every row of the balances table for all currencies. The command
            // returns before it finishes, and the reply arrives once the update completes.
            CompletableFuture.runAsync(() -> {
                try (Connection conn = plugin.getDatabaseManager().getConnection();
                     PreparedStatement ps = conn.prepareStatement("DELETE FROM nitro_economy_balances")) {
                    ps.executeUpdate();
                    sender.sendMessage(plugin.getMessageManager().get("reset-all"));
                } catch (SQLException e) {
                    // On a database failure, the stack trace is printed and the sender gets a
                    // fixed error line built from the prefix.
                    e.printStackTrace();
                    sender.sendMessage(MessageManager.color(prefix + "&cDatabase error while resetting."));
                }
            });
            return true;
        }

        if (args[0].equalsIgnoreCase("create")) {
            // `create` needs exactly a name and a symbol. Any other count only shows the usage
            // message.
            if (args.length != 3) {
                sender.sendMessage(plugin.getMessageManager().get("usage-create"));
                return true;
            }
            String name = args[1];
            String symbol = args[2];
            Currency c = plugin.getCurrencyManager().createCurrency(name, symbol);
            // A null result from `createCurrency` is reported as the currency already existing. On
            // success, the reply quotes the first entry of the currency's command aliases.
            if (c != null) {
                plugin.getCommandManager().registerCurrency(c);
                sender.sendMessage(plugin.getMessageManager().get("currency-created").replace("%currency%", c.getName()).replace("%alias%", c.getCommandAliases().get(0)));
            } else {
                sender.sendMessage(plugin.getMessageManager().get("currency-exists"));
            }
            return true;
        }

        // `tax` with any count other than one value falls through to the silent return at the end.
        if (args[0].equalsIgnoreCase("tax") && args.length == 2) {
            try {
                double val = Double.parseDouble(args[1]);
                if (!Double.isFinite(val)) {
                    sender.sendMessage(plugin.getMessageManager().get("invalid-amount"));
                    return true;
                }
                plugin.getAccountManager().updateGlobalTax(val);
                // The value is shown as a percentage with one decimal place. For example, 0.05
                // becomes 5.0.
                sender.sendMessage(plugin.getMessageManager().get("tax-updated").replace("%amount%", String.format("%.1f", val * 100)));
            } catch (Exception e) {
                sender.sendMessage(plugin.getMessageManager().get("invalid-amount"));
            }
            return true;
        }

        if (args[0].equalsIgnoreCase("log") && args.length == 2) {
            String target = args[1];
            UUID targetId = plugin.getAccountManager().getUUIDFromName(target);
            if (targetId == null) {
                sender.sendMessage(plugin.getMessageManager().get("player-not-found").replace("%player%", target));
                return true;
            }
            // At most 15 entries are fetched. Each is sent as the account manager formatted it.
            List<String> logs = plugin.getAccountManager().getLogs(targetId, 15);
            if (logs.isEmpty()) {
                sender.sendMessage(plugin.getMessageManager().get("log-empty"));
                return true;
            }
            sender.sendMessage(plugin.getMessageManager().get("log-header").replace("%player%", target));
            for (String log : logs) {
                sender.sendMessage(log);
            }
            return true;
        }

        // An unknown subcommand gets no reply.
        return true;
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String label, String[] args) {
        List<String> list = new ArrayList<>();
        // First-argument suggestions are the same for every sender, since only admins get past
        // `onCommand` anyway.
        if (args.length == 1) {
            list.add("reload");
            list.add("version");
            list.add("resetall");
            list.add("create");
            list.add("log");
            list.add("tax");
            return list;
        }
        if (args.length == 2 && args[0].equalsIgnoreCase("log")) {
            // null falls back to online player names
            return null;
        }
        // Every other position gets the empty list, which offers no suggestions.
        return list;
    }
}
