/*
 * Wires up commands at two levels. The fixed plugin.yml commands all share one BasicCommands
 * instance as executor and tab completer. Each currency gets its own CurrencyCommand, added to the
 * server's command map while the server runs. registerCurrency can also be called alone, for a
 * currency created later.
 */
package dev.selmevo.nitroeconomy.managers;

import dev.selmevo.nitroeconomy.NitroEconomy;
import dev.selmevo.nitroeconomy.commands.BasicCommands;
import dev.selmevo.nitroeconomy.commands.CurrencyCommand;
import dev.selmevo.nitroeconomy.currency.Currency;

import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.command.PluginCommand;

/**
 * Binds BasicCommands to the plugin.yml commands and registers one command per currency in the
 * server's command map.
 */
public class CommandManager {

    private final NitroEconomy plugin;

    public CommandManager(NitroEconomy plugin) {
        this.plugin = plugin;
    }

    public void registerBaseCommands() {
        BasicCommands basicCommands = new BasicCommands(plugin);
        // Each name must be declared in plugin.yml, because getCommand looks it up there.
        for (String name : List.of("money", "moneytop", "paytoggle", "pay", "payall", "eco")) {
            PluginCommand command = plugin.getCommand(name);
            command.setExecutor(basicCommands);
            command.setTabCompleter(basicCommands);
        }
    }

    public void registerCurrencyCommands() {
        plugin.getCurrencyManager().getCurrencies().forEach(this::registerCurrency);
    }

    /**
     * Registered at once, without a restart. A label or alias that another command already holds,
     * such as money, stays with that command.
     */
    public void registerCurrency(Currency currency) {
        // The label is the lowercased currency name, so a currency named Gems answers to /gems.
        String label = currency.getName().toLowerCase();
        // The aliases come from the currency itself. The usage text lists the subcommands that
        // CurrencyCommand accepts.
        CurrencyCommand command = new CurrencyCommand(plugin, label, "Balance, top and payments in " + currency.getName(),
                "/" + label + " [top | pay <player> <amount> | set|give|take <player> <amount>]", currency.getCommandAliases(), currency);
        // The fallback prefix nitroeconomy also makes the command reachable as
        // /nitroeconomy:<label>.
        Bukkit.getCommandMap().register("nitroeconomy", command);
    }
}
