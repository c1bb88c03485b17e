/*
 * Implements the command for one currency. Each instance is bound to a single Currency, and the
 * first argument picks the action: show a balance, show a leaderboard, pay another player, or run
 * an admin set/give/take. Every branch reads and writes balances through the plugin's account
 * manager, using the currency's name as the key. Replies are built by filling placeholders in
 * message-manager templates. A payment passes a fixed chain of checks before any balance changes,
 * then moves the money and routes any tax. `execute` returns true on every path, so Bukkit never
 * prints the usage text.
 */
package dev.selmevo.nitroeconomy.commands;

import dev.selmevo.nitroeconomy.NitroEconomy;
import dev.selmevo.nitroeconomy.currency.Currency;
import dev.selmevo.nitroeconomy.gui.MoneyTopGUI;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class CurrencyCommand extends Command {

    private final NitroEconomy plugin;
    /**
     * Every subcommand acts on this currency: its name is the key passed to the account manager,
     * and its symbol fills each `%symbol%` placeholder.
     */
    private final Currency currency;

    public CurrencyCommand(NitroEconomy plugin, String name, String description, String usageMessage, List<String> aliases, Currency currency) {
        super(name, description, usageMessage, aliases);
        this.plugin = plugin;
        this.currency = currency;
    }

    @Override
    public boolean execute(CommandSender sender, String label, String[] args) {
        
        // With no arguments, only a player gets a reply, showing their own balance. Any other
        // sender gets nothing, but the command still counts as handled.
        if (args.length == 0) {
            String msg = plugin.getMessageManager().get("money-balance");
            if (sender instanceof Player p) {
                double bal = plugin.getAccountManager().getBalance(p.getUniqueId(), currency.getName());
                msg = msg.replace("%amount%", plugin.getMessageManager().formatBalance(bal))
                         .replace("%symbol%", currency.getSymbol());
                plugin.getMessageManager().sendMessage(p, msg);
            }
            return true;
        }

        // The word "top" works only as the sole argument. It checks the moneytop permission, then
        // opens a GUI for players or prints text for other senders.
        if (args.length == 1 && args[0].equalsIgnoreCase("top")) {
            if (!sender.hasPermission("nitroeconomy.moneytop")) {
                sender.sendMessage(plugin.getMessageManager().get("no-permission"));
                return true;
            }
            if (sender instanceof Player p) {
                MoneyTopGUI gui = new MoneyTopGUI(plugin, p, currency);
                gui.open(p);
            } else {
                
                Map<String, Double> top = plugin.getAccountManager().getTopBalances(currency.getName(), 10);
                sender.sendMessage(plugin.getMessageManager().get("top-header").replace("%currency%", currency.getName().toUpperCase()));
                // Ranks start at 1 and follow the map's iteration order, so the first entry
                // `getTopBalances` returns is printed as rank 1. At most ten entries are
                // requested.
                int rank = 1;
                for (Map.Entry<String, Double> entry : top.entrySet()) {
                    String line = plugin.getMessageManager().getNoPrefix("top-entry")
                            .replace("%rank%", String.valueOf(rank))
                            .replace("%player%", entry.getKey())
                            .replace("%amount%", plugin.getMessageManager().formatBalance(entry.getValue()))
                            .replace("%symbol%", currency.getSymbol());
                    sender.sendMessage(line);
                    rank++;
                }
            }
            return true;
        }

        // A payment needs at least three arguments, and any beyond the third are ignored. A sender
        // that is not a player is dropped without a message.
        if (args.length >= 3 && args[0].equalsIgnoreCase("pay")) {
            if (!(sender instanceof Player p)) return true;
            String targetName = args[1];
            double amount;
            
            try {
                amount = Double.parseDouble(args[2]);
            } catch (NumberFormatException e) {
                plugin.getMessageManager().sendMessage(p, plugin.getMessageManager().get("invalid-amount"));
                return true;
            }
            // `parseDouble` accepts "NaN" and "Infinity" without throwing. This check rejects them
            // before the comparisons below; NaN would otherwise pass `amount < min`, because every
            // comparison with NaN is false.
            if (!Double.isFinite(amount)) {
                plugin.getMessageManager().sendMessage(p, plugin.getMessageManager().get("invalid-amount"));
                return true;
            }

            // The minimum comes from `economy.min_transaction` and defaults to 1.0. While it is
            // positive, it also turns away zero and negative payments.
            double min = plugin.getConfig().getDouble("economy.min_transaction", 1.0);
            if (amount < min) {
                plugin.getMessageManager().sendMessage(p, plugin.getMessageManager().get("amount-too-small").replace("%min%", String.valueOf(min)));
                return true;
            }

            // The sender's balance is compared with the full amount, because the sender pays the
            // gross sum. The tax is taken from what the target receives, not added on top.
            double bal = plugin.getAccountManager().getBalance(p.getUniqueId(), currency.getName());
            if (bal < amount) {
                plugin.getMessageManager().sendMessage(p, plugin.getMessageManager().get("not-enough-money").replace("%currency%", currency.getName()));
                return true;
            }

            // The target name is resolved to a UUID only after the amount and balance checks pass.
            // A null result means no known account matches that name.
            UUID targetId = plugin.getAccountManager().getUUIDFromName(targetName);
            if (targetId == null) {
                plugin.getMessageManager().sendMessage(p, plugin.getMessageManager().get("player-not-found").replace("%player%", targetName));
                return true;
            }
            if (targetId.equals(p.getUniqueId())) {
                plugin.getMessageManager().sendMessage(p, plugin.getMessageManager().get("cannot-pay-self"));
                return true;
            }
            // A false pay toggle means the target refuses payments, so no balance is touched.
            if (!plugin.getAccountManager().getPayToggle(targetId)) {
                plugin.getMessageManager().sendMessage(p, plugin.getMessageManager().get("target-toggled-off").replace("%target%", targetName));
                return true;
            }

            // The rate is multiplied straight into the amount. For example, paying 100 at a rate
            // of 0.05 gives a tax of 5, and the target receives 95.
            double taxRate = plugin.getAccountManager().getGlobalTax();
            double taxAmount = amount * taxRate;
            double actualReceived = amount - taxAmount;

            // The sender is debited the gross amount and the target is credited the net amount.
            // The difference is the tax handled below.
            plugin.getAccountManager().takeBalance(p.getUniqueId(), currency.getName(), amount);
            plugin.getAccountManager().addBalance(targetId, currency.getName(), actualReceived);

            // Tax goes to the tax account only when `getTaxAccountUUID` returns one. With no such
            // account, the taxed part is debited from the sender but credited to no one.
            if (taxAmount > 0) {
                UUID bankId = plugin.getAccountManager().getTaxAccountUUID();
                if(bankId != null) {
                    plugin.getAccountManager().addBalance(bankId, currency.getName(), taxAmount);
                    // The collection is logged with no source UUID. The note records the payer's
                    // and target's names.
                    plugin.getAccountManager().logTransaction(null, bankId, "TAX_COLLECTION", taxAmount, currency.getName(), "From payment: " + p.getName() + " -> " + targetName);
                }
            }

            // `%amount%` shows the net sum the target received, and `%original%` shows the gross
            // sum debited.
            plugin.getMessageManager().sendMessage(p, plugin.getMessageManager().get("transfer-success")
                    .replace("%amount%", plugin.getMessageManager().formatBalance(actualReceived))
                    .replace("%original%", plugin.getMessageManager().formatBalance(amount))
                    .replace("%symbol%", currency.getSymbol())
                    .replace("%target%", targetName));
            
            if (taxAmount > 0) {
                plugin.getMessageManager().sendMessage(p, plugin.getMessageManager().get("transfer-tax")
                        .replace("%amount%", plugin.getMessageManager().formatBalance(taxAmount))
                        .replace("%symbol%", currency.getSymbol()));
            }

            // `Bukkit.getPlayer` returns null for an offline player. An offline target is still
            // credited, but gets no notice.
            Player targetPlayer = Bukkit.getPlayer(targetId);
            if (targetPlayer != null) {
                plugin.getMessageManager().sendMessage(targetPlayer, plugin.getMessageManager().get("received-money")
                        .replace("%amount%", plugin.getMessageManager().formatBalance(actualReceived))
                        .replace("%symbol%", currency.getSymbol())
                        .replace("%sender%", p.getName()));
            }
            // The PAY entry records the gross amount. The formatted tax is kept in the note, so
            // the net amount can be worked out from the log.
            plugin.getAccountManager().logTransaction(p.getUniqueId(), targetId, "PAY", amount, currency.getName(), "Tax: " + plugin.getMessageManager().formatBalance(taxAmount));
            return true;
        }

        // Admin actions need at least three arguments and the admin permission. The permission is
        // checked before the amount is parsed.
        if (args.length >= 3 && (args[0].equalsIgnoreCase("set") || args[0].equalsIgnoreCase("give") || args[0].equalsIgnoreCase("take"))) {
            if (!sender.hasPermission("nitroeconomy.admin")) {
                sender.sendMessage(plugin.getMessageManager().get("no-permission"));
                return true;
            }

            String action = args[0].toLowerCase();
            String targetName = args[1];
            double amount;
            
            try {
                amount = Double.parseDouble(args[2]);
            } catch (NumberFormatException e) {
                sender.sendMessage(plugin.getMessageManager().get("invalid-amount"));
                return true;
            }
            // The same finiteness guard as in pay. Here no minimum or sign check follows, so the
            // parsed value goes straight to the account manager.
            if (!Double.isFinite(amount)) {
                sender.sendMessage(plugin.getMessageManager().get("invalid-amount"));
                return true;
            }

            UUID targetId = plugin.getAccountManager().getUUIDFromName(targetName);
            if (targetId == null) {
                sender.sendMessage(plugin.getMessageManager().get("player-not-found").replace("%player%", targetName));
                return true;
            }

            // `set` replaces the stored balance, `give` adds to it and `take` subtracts from it.
            // Each reply echoes the parsed amount.
            if (action.equals("set")) {
                plugin.getAccountManager().setBalance(targetId, currency.getName(), amount);
                sender.sendMessage(plugin.getMessageManager().get("set-success").replace("%target%", targetName).replace("%amount%", plugin.getMessageManager().formatBalance(amount)).replace("%symbol%", currency.getSymbol()));
            } else if (action.equals("give")) {
                plugin.getAccountManager().addBalance(targetId, currency.getName(), amount);
                sender.sendMessage(plugin.getMessageManager().get("give-success").replace("%target%", targetName).replace("%amount%", plugin.getMessageManager().formatBalance(amount)).replace("%symbol%", currency.getSymbol()));
            } else if (action.equals("take")) {
                plugin.getAccountManager().takeBalance(targetId, currency.getName(), amount);
                sender.sendMessage(plugin.getMessageManager().get("take-success").replace("%target%", targetName).replace("%amount%", plugin.getMessageManager().formatBalance(amount)).replace("%symbol%", currency.getSymbol()));
            }
            return true;
        }

        // Any other argument shape, such as "pay" with only a target name, ends here with no
        // reply.
        return true;
    }

    @Override
    public List<String> tabComplete(CommandSender sender, String alias, String[] args) throws IllegalArgumentException {
        // The first argument offers "top" and "pay" to everyone. The admin actions are offered
        // only to senders with `nitroeconomy.admin`.
        if (args.length == 1) {
            List<String> list = new ArrayList<>();
            list.add("top");
            list.add("pay");
            if (sender.hasPermission("nitroeconomy.admin")) {
                list.add("set");
                list.add("give");
                list.add("take");
            }
            return list;
        }
        if (args.length == 2) {
            String act = args[0].toLowerCase();
            // Admin actions get player-name completion only for permitted senders. Everyone else
            // falls through to the empty list.
            if (act.equals("pay") || ((act.equals("set") || act.equals("give") || act.equals("take")) && sender.hasPermission("nitroeconomy.admin"))) {
                // null falls back to online player names
                return null; 
            }
        }
        return Collections.emptyList();
    }
}
