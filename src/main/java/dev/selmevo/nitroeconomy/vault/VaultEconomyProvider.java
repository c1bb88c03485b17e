/*
 * Implements Vault's Economy over one currency, the one named by economy.default_currency.
 * currency() looks it up again on every call, so balances, formatting and names follow a config
 * reload. Reads and writes go to the AccountManager. withdrawPlayer and depositPlayer check the
 * amount first and report the balance that results in an EconomyResponse.
 */
package dev.selmevo.nitroeconomy.vault;

import dev.selmevo.nitroeconomy.NitroEconomy;
import dev.selmevo.nitroeconomy.currency.Currency;

import net.milkbowl.vault.economy.Economy;
import net.milkbowl.vault.economy.EconomyResponse;

import org.bukkit.OfflinePlayer;

/**
 * Vault's economy, served from the default currency (economy.default_currency), so that other
 * plugins read and move players' money through the AccountManager.
 */
public class VaultEconomyProvider implements Economy {

    private final NitroEconomy plugin;

    public VaultEconomyProvider(NitroEconomy plugin) {
        this.plugin = plugin;
    }

    private Currency currency() {
        // The config key is looked up on each call, so there is no cached currency to go stale.
        return plugin.getCurrencyManager().getCurrency(plugin.getConfig().getString("economy.default_currency", "money"));
    }

    @Override
    public String getName() { return "NitroEconomy"; }

    @Override
    public boolean isEnabled() { return plugin.isEnabled(); }

    @Override
    public boolean hasBankSupport() { return false; }

    /**
     * Two, to match the two decimals of formatBalance.
     */
    @Override
    public int fractionalDigits() { return 2; }

    @Override
    public String format(double amount) {
        // The symbol comes after the number, so 1050 with $ gives 1,050.00$.
        return plugin.getMessageManager().formatBalance(amount) + currency().getSymbol();
    }

    @Override
    public String currencyNameSingular() { return currency().getPrefix(); }

    @Override
    public String currencyNamePlural() { return currency().getPrefix(); }

    @Override
    public boolean hasAccount(OfflinePlayer player) {
        // The account is found by the player's name, not their UUID.
        return plugin.getAccountManager().getUUIDFromName(player.getName()) != null;
    }

    @Override
    public double getBalance(OfflinePlayer player) {
        return plugin.getAccountManager().getBalance(player.getUniqueId(), currency().getName());
    }

    @Override
    public boolean has(OfflinePlayer player, double amount) {
        // The comparison is inclusive, so a balance of 1030 has 1030 but not 1031.
        return getBalance(player) >= amount;
    }

    @Override
    public EconomyResponse withdrawPlayer(OfflinePlayer player, double amount) {
        // The balance is read before the checks so both failure responses can report it. An amount
        // of 0 passes both checks.
        double balance = getBalance(player);
        if (amount < 0) return new EconomyResponse(0, balance, EconomyResponse.ResponseType.FAILURE, "Cannot withdraw a negative amount");
        if (balance < amount) return new EconomyResponse(0, balance, EconomyResponse.ResponseType.FAILURE, "Insufficient funds");
        plugin.getAccountManager().takeBalance(player.getUniqueId(), currency().getName(), amount);
        // The balance is read again after the take, so the response shows the stored result. For
        // example, 1050 minus 20 gives 1030.
        return new EconomyResponse(amount, getBalance(player), EconomyResponse.ResponseType.SUCCESS, null);
    }

    @Override
    public EconomyResponse depositPlayer(OfflinePlayer player, double amount) {
        // A negative amount is refused. Zero succeeds and adds nothing.
        if (amount < 0) return new EconomyResponse(0, getBalance(player), EconomyResponse.ResponseType.FAILURE, "Cannot deposit a negative amount");
        plugin.getAccountManager().addBalance(player.getUniqueId(), currency().getName(), amount);
        return new EconomyResponse(amount, getBalance(player), EconomyResponse.ResponseType.SUCCESS, null);
    }

    /**
     * Makes the account row, as a join does. False when the account exists already.
     */
    @Override
    public boolean createPlayerAccount(OfflinePlayer player) {
        if (hasAccount(player)) return false;
        // The account is created under the player's UUID and current name.
        plugin.getAccountManager().loadAccount(player.getUniqueId(), player.getName());
        return true;
    }
}
