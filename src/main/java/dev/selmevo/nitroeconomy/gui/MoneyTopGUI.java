/*
 * Builds an 18-slot leaderboard inventory for one currency and shows it to a player. Each call to
 * open asks the AccountManager for the top ten again, so the view shows balances as they are when
 * it opens. The holder returns the inventory that open last built, which is how clicks in it are
 * recognised.
 */
package dev.selmevo.nitroeconomy.gui;

import dev.selmevo.nitroeconomy.NitroEconomy;
import dev.selmevo.nitroeconomy.currency.Currency;
import dev.selmevo.nitroeconomy.managers.MessageManager;

import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

/**
 * The top 10 of one currency as an inventory, one head per rank. NitroEconomy.onClick knows it by
 * this holder and cancels every click in it.
 */
public class MoneyTopGUI implements InventoryHolder {

    private final NitroEconomy plugin;
    private final Currency currency;
    private Inventory inventory;

    public MoneyTopGUI(NitroEconomy plugin, Player player, Currency currency) {
        this.plugin = plugin;
        this.currency = currency;
    }

    public void open(Player player) {
        MessageManager messages = plugin.getMessageManager();
        // The title's %currency% is filled with the currency name. The 18 slots leave room for all
        // 10 entries; with fewer accounts, the later slots stay empty.
        inventory = Bukkit.createInventory(this, 18, messages.getNoPrefix("top-gui-title").replace("%currency%", currency.getName()));
        // Slot i holds rank i + 1, in the order of getTopBalances.
        int slot = 0;
        // Iteration follows whatever order getTopBalances gives its map, so the ranks are only as
        // ordered as that map.
        for (Map.Entry<String, Double> entry : plugin.getAccountManager().getTopBalances(currency.getName(), 10).entrySet()) {
            ItemStack item = new ItemStack(Material.PLAYER_HEAD);
            ItemMeta meta = item.getItemMeta();
            // Amounts go through formatBalance, so 1234.5 shows as 1,234.50. The symbol goes
            // wherever the top-entry text places %symbol%.
            meta.setDisplayName(messages.getNoPrefix("top-entry")
                    .replace("%rank%", String.valueOf(slot + 1))
                    .replace("%player%", entry.getKey())
                    .replace("%amount%", messages.formatBalance(entry.getValue()))
                    .replace("%symbol%", currency.getSymbol()));
            item.setItemMeta(meta);
            // slot is incremented after it is used, so the first entry lands in slot 0 and its
            // rank reads 1.
            inventory.setItem(slot++, item);
        }
        player.openInventory(inventory);
    }

    @Override
    public Inventory getInventory() {
        // Null until open has run.
        return inventory;
    }
}
