// Stand-in for Vault's economy service: the player-account members, in their OfflinePlayer form,
// through which other plug-ins read and move money.
package net.milkbowl.vault.economy;

import org.bukkit.OfflinePlayer;

public interface Economy {
    String getName();
    boolean isEnabled();
    boolean hasBankSupport();
    int fractionalDigits();
    String format(double amount);
    String currencyNameSingular();
    String currencyNamePlural();
    boolean hasAccount(OfflinePlayer player);
    double getBalance(OfflinePlayer player);
    boolean has(OfflinePlayer player, double amount);
    EconomyResponse withdrawPlayer(OfflinePlayer player, double amount);
    EconomyResponse depositPlayer(OfflinePlayer player, double amount);
    boolean createPlayerAccount(OfflinePlayer player);
}
