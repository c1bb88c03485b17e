/*
 * Answers PlaceholderAPI requests for the nitroeconomy identifier. It works out a currency name
 * from the params and returns the player's balance in that currency, formatted. The default
 * currency is read from config on every request, so a change there takes effect without
 * registering the expansion again.
 */
package dev.selmevo.nitroeconomy.managers;

import dev.selmevo.nitroeconomy.NitroEconomy;
import dev.selmevo.nitroeconomy.currency.Currency;

import me.clip.placeholderapi.expansion.PlaceholderExpansion;

import org.bukkit.OfflinePlayer;

/**
 * %nitroeconomy_balance% is the balance in the default currency, %nitroeconomy_balance_<currency>%
 * the balance in that currency.
 */
public class NitroPlaceholderExpansion extends PlaceholderExpansion {

    private final NitroEconomy plugin;

    public NitroPlaceholderExpansion(NitroEconomy plugin) {
        this.plugin = plugin;
    }

    @Override
    public String getIdentifier() { return "nitroeconomy"; }

    @Override
    public String getAuthor() { return "quillstone"; }

    @Override
    public String getVersion() { return plugin.getDescription().getVersion(); }

    /**
     * Any other placeholder, or an unknown currency, gives null, so PlaceholderAPI leaves it as
     * written.
     */
    @Override
    public String onRequest(OfflinePlayer player, String params) {
        String currencyName;
        if (params.equalsIgnoreCase("balance")) {
            currencyName = plugin.getConfig().getString("economy.default_currency", "money");
        } else if (params.toLowerCase().startsWith("balance_")) {
            currencyName = params.substring("balance_".length());
        } else {
            return null;
        }
        Currency currency = plugin.getCurrencyManager().getCurrency(currencyName);
        if (currency == null) return null;
        // The balance is looked up under the currency's own name rather than the text typed in the
        // placeholder. The result has no symbol, for example 1,005.00.
        return plugin.getMessageManager().formatBalance(plugin.getAccountManager().getBalance(player.getUniqueId(), currency.getName()));
    }
}
