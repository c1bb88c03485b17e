/*
 * Runs the player and admin money commands against the configured default currency. Balances are
 * read and changed through AccountManager, and replies are built from MessageManager templates
 * whose placeholders are filled with String.replace. onCommand resolves the currency first and
 * then branches on the command name. Each branch checks permission and parses and validates its
 * arguments, and only after that does it move money, send notices and log a transaction. Pay
 * requests are handed to RequestManager. Payments apply the global tax rate and send the tax to
 * the tax account when one exists. Tab completion offers sub-commands or leaves player names to
 * Bukkit.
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
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;

/**
 * Handles money, moneytop, paytoggle, pay, payall and eco. Every path returns true, so Bukkit
 * never prints the usage text, and a command matching none of these names does nothing.
 */
public class BasicCommands implements CommandExecutor, TabCompleter {

    /**
     * Gives access to the config and to every manager. Settings such as the default currency and
     * the minimum transaction are read from it on each command, not cached here.
     */
    private final NitroEconomy plugin;

    public BasicCommands(NitroEconomy plugin) {
        this.plugin = plugin;
    }

    /**
     * Resolves the name under economy.default_currency, "money" by default, through
     * CurrencyManager. A name with no loaded currency yields null, which onCommand treats as a
     * setup error.
     */
    private Currency defCurrency() {
        return plugin.getCurrencyManager().getCurrency(plugin.getConfig().getString("economy.default_currency", "money"));
    }

    @Override
    public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
        // This runs before dispatch, so with no default currency every command, /eco included,
        // only replies with this error.
        Currency currency = defCurrency();
        if (currency == null) {
            sender.sendMessage("§cDefault currency not configured correctly.");
            return true;
        }

        // Dispatch uses the command's name, so an alias or the "nitroeconomy:" form runs it too.
        String commandName = cmd.getName().toLowerCase();

        // /money
        if (commandName.equals("money")) {
            // Only players are served. From the console, /money returns without a reply.
            if (sender instanceof Player p) {
                if (!p.hasPermission("nitroeconomy.money")) {
                    p.sendMessage(plugin.getMessageManager().get("no-permission"));
                    return true;
                }
                // With no arguments the sender's own balance in the default currency is shown.
                // With one argument, the named player's balance is shown.
                if (args.length == 0) {
                    // View own balance
                    double bal = plugin.getAccountManager().getBalance(p.getUniqueId(), currency.getName());
                    String msg = plugin.getMessageManager().get("money-balance")
                            .replace("%amount%", plugin.getMessageManager().formatBalance(bal))
                            .replace("%symbol%", currency.getSymbol());
                    plugin.getMessageManager().sendMessage(p, msg);
                } else if (args.length == 1) {
                    // View other's balance
                    String targetName = args[0];
                    // null means AccountManager has no player by that name.
                    UUID targetId = plugin.getAccountManager().getUUIDFromName(targetName);
                    if (targetId == null) {
                        plugin.getMessageManager().sendMessage(p, plugin.getMessageManager().get("player-not-found").replace("%player%", targetName));
                        return true;
                    }
                    double bal = plugin.getAccountManager().getBalance(targetId, currency.getName());
                    String msg = plugin.getMessageManager().get("money-balance-other")
                            .replace("%target%", targetName)
                            .replace("%amount%", plugin.getMessageManager().formatBalance(bal))
                            .replace("%symbol%", currency.getSymbol());
                    plugin.getMessageManager().sendMessage(p, msg);
                }
                return true;
            }
            return true;
        }

        // /moneytop
        if (commandName.equals("moneytop")) {
            if (!sender.hasPermission("nitroeconomy.moneytop")) {
                sender.sendMessage(plugin.getMessageManager().get("no-permission"));
                return true;
            }
            
            // Players get the inventory view. Other senders, such as the console, get the ten
            // highest balances as chat lines.
            if (sender instanceof Player p) {
                // Open GUI for Player
                MoneyTopGUI gui = new MoneyTopGUI(plugin, p, currency);
                gui.open(p);
            } else {
                // Console output
                Map<String, Double> top = plugin.getAccountManager().getTopBalances(currency.getName(), 10);
                sender.sendMessage(plugin.getMessageManager().get("top-header").replace("%currency%", currency.getName().toUpperCase()));
                int rank = 1;
                // Ranks follow the iteration order of the map returned by getTopBalances, so rank
                // 1 is whichever entry that map yields first.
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

        // /paytoggle
        if (commandName.equals("paytoggle")) {
            if (sender instanceof Player p) {
                if (!p.hasPermission("nitroeconomy.paytoggle")) {
                    p.sendMessage(plugin.getMessageManager().get("no-permission"));
                    return true;
                }
                // The state is flipped and the reply follows the new value. If payments were off
                // (false), they are now on and pay-toggled-on is sent.
                boolean current = plugin.getAccountManager().getPayToggle(p.getUniqueId());
                plugin.getAccountManager().setPayToggle(p.getUniqueId(), !current);
                
                String msgKey = !current ? "pay-toggled-on" : "pay-toggled-off";
                plugin.getMessageManager().sendMessage(p, plugin.getMessageManager().get(msgKey));
                return true;
            }
            return true;
        }

        // /pay <player> <amount> [message...]
        if (commandName.equals("pay")) {
            if (sender instanceof Player p) {
                if (!p.hasPermission("nitroeconomy.pay")) {
                    p.sendMessage(plugin.getMessageManager().get("no-permission"));
                    return true;
                }
                // A lone "request" gets the request syntax. Any other call with fewer than two
                // arguments gets the plain pay syntax.
                if (args.length < 2) {
                    // Try 'request' command handling
                    if (args.length == 1 && args[0].equalsIgnoreCase("request")) {
                        plugin.getMessageManager().sendMessage(p, "§cSyntax: /pay request <player> <amount>");
                        return true;
                    }
                    plugin.getMessageManager().sendMessage(p, "§cSyntax: /pay <player> <amount> [message]");
                    return true;
                }
                
                // The sub-command words are tested before args[0] is used as a player name, so a
                // player named request, accept or decline cannot be paid with /pay.
                String targetName = args[0];
                
                // Request sub-command
                if (targetName.equalsIgnoreCase("request")) {
                    if (args.length < 3) {
                        plugin.getMessageManager().sendMessage(p, "§cSyntax: /pay request <player> <amount>");
                        return true;
                    }
                    targetName = args[1];
                    double reqAmount;
                    try {
                        reqAmount = Double.parseDouble(args[2]);
                    } catch (Exception e) {
                        plugin.getMessageManager().sendMessage(p, plugin.getMessageManager().get("invalid-amount"));
                        return true;
                    }
                    // Double.parseDouble accepts "NaN" and "Infinity", so finiteness is checked
                    // separately.
                    if (!Double.isFinite(reqAmount)) {
                        plugin.getMessageManager().sendMessage(p, plugin.getMessageManager().get("invalid-amount"));
                        return true;
                    }
                    UUID targetId = plugin.getAccountManager().getUUIDFromName(targetName);
                    if (targetId == null) {
                        plugin.getMessageManager().sendMessage(p, plugin.getMessageManager().get("player-not-found").replace("%player%", targetName));
                        return true;
                    }
                    // The requested player must be online. A known but offline name gets the same
                    // not-found message.
                    Player tp = Bukkit.getPlayer(targetId);
                    if (tp == null) {
                        plugin.getMessageManager().sendMessage(p, plugin.getMessageManager().get("player-not-found").replace("%player%", targetName));
                        return true;
                    }
                    // Unlike a plain payment, a request only needs a finite amount and an online
                    // target before it is handed on.
                    plugin.getRequestManager().createRequest(p, tp, currency, reqAmount);
                    return true;
                }
                
                // Accept sub-command
                if (targetName.equalsIgnoreCase("accept")) {
                    if (args.length < 2) {
                        return true;
                    }
                    plugin.getRequestManager().acceptRequest(p, args[1]);
                    return true;
                }
                
                // Decline sub-command
                if (targetName.equalsIgnoreCase("decline")) {
                    if (args.length < 2) {
                        return true;
                    }
                    plugin.getRequestManager().declineRequest(p, args[1]);
                    return true;
                }

                double amount;
                try {
                    // For a plain payment the amount is the second argument, so /pay <player> 25
                    // parses to 25.0.
                    amount = Double.parseDouble(args[1]);
                } catch (NumberFormatException e) {
                    plugin.getMessageManager().sendMessage(p, plugin.getMessageManager().get("invalid-amount"));
                    return true;
                }
                // NaN < min and bal < NaN are both false, so without this check "NaN" would get
                // past both tests and reach the transfer.
                if (!Double.isFinite(amount)) {
                    plugin.getMessageManager().sendMessage(p, plugin.getMessageManager().get("invalid-amount"));
                    return true;
                }

                // The minimum is 1.0 unless configured. While it is positive it also rejects zero
                // and negative amounts; with the default, 0.5 gets amount-too-small.
                double min = plugin.getConfig().getDouble("economy.min_transaction", 1.0);
                if (amount < min) {
                    plugin.getMessageManager().sendMessage(p, plugin.getMessageManager().get("amount-too-small").replace("%min%", String.valueOf(min)));
                    return true;
                }

                // Funds are checked before the target is looked up, so a sender who is short sees
                // not-enough-money even for an unknown name.
                double bal = plugin.getAccountManager().getBalance(p.getUniqueId(), currency.getName());
                if (bal < amount) {
                    plugin.getMessageManager().sendMessage(p, plugin.getMessageManager().get("not-enough-money").replace("%currency%", currency.getName()));
                    return true;
                }

                // The target may be offline. Only a known UUID is needed here, unlike /pay
                // request.
                UUID targetId = plugin.getAccountManager().getUUIDFromName(targetName);
                if (targetId == null) {
                    plugin.getMessageManager().sendMessage(p, plugin.getMessageManager().get("player-not-found").replace("%player%", targetName));
                    return true;
                }

                // Self-payment is detected on the resolved UUID rather than on the typed name.
                if (targetId.equals(p.getUniqueId())) {
                    plugin.getMessageManager().sendMessage(p, plugin.getMessageManager().get("cannot-pay-self"));
                    return true;
                }
                
                // false from getPayToggle means the target has turned payments off, so nothing is
                // moved.
                if (!plugin.getAccountManager().getPayToggle(targetId)) {
                    plugin.getMessageManager().sendMessage(p, plugin.getMessageManager().get("target-toggled-off").replace("%target%", targetName));
                    return true;
                }

                // Words after the amount become the note, joined by single spaces with the
                // trailing space trimmed. With no extra words the note is empty and no note text
                // is added.
                StringBuilder messageBuilder = new StringBuilder();
                for (int i = 2; i < args.length; i++) {
                    messageBuilder.append(args[i]).append(" ");
                }
                String message = messageBuilder.toString().trim();

                // Calculate Tax
                double taxRate = plugin.getAccountManager().getGlobalTax();
                // The rate is applied as a fraction of the gross amount. At 0.05, paying 100 gives
                // tax 5.0, and the target gets 95.0.
                double taxAmount = amount * taxRate;
                double actualReceived = amount - taxAmount;

                // Process Payment
                plugin.getAccountManager().takeBalance(p.getUniqueId(), currency.getName(), amount);
                // The sender has just lost the gross amount and the target gains the net amount,
                // so the tax is the difference between the two.
                plugin.getAccountManager().addBalance(targetId, currency.getName(), actualReceived);
                
                // Add tax to the bank account
                if (taxAmount > 0) {
                    // When no tax account UUID is returned, the tax is still withheld from the
                    // target but is credited to no account and not logged.
                    UUID bankId = plugin.getAccountManager().getTaxAccountUUID();
                    if (bankId != null) {
                        plugin.getAccountManager().addBalance(bankId, currency.getName(), taxAmount);
                        plugin.getAccountManager().logTransaction(null, bankId, "TAX_COLLECTION", taxAmount, currency.getName(), "From payment: " + p.getName() + " -> " + targetName);
                    }
                }

                // Notify
                String msgAddon = !message.isEmpty() ? plugin.getMessageManager().getNoPrefix("received-message").replace("%message%", message) : "";
                
                // %amount% is the net sum the target got and %original% is the gross sum taken,
                // for example 95 and 100 at a 0.05 rate.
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

                // Only an online target is told, and only that message carries the note; offline
                // targets are credited silently. Either way, the transfer is then logged with the
                // gross amount, the formatted tax and any note.
                Player targetPlayer = Bukkit.getPlayer(targetId);
                if (targetPlayer != null) {
                    plugin.getMessageManager().sendMessage(targetPlayer, plugin.getMessageManager().get("received-money")
                            .replace("%amount%", plugin.getMessageManager().formatBalance(actualReceived))
                            .replace("%symbol%", currency.getSymbol())
                            .replace("%sender%", p.getName()) + msgAddon);
                }
                
                // Log transaction
                plugin.getAccountManager().logTransaction(p.getUniqueId(), targetId, "PAY", amount, currency.getName(), "Tax: " + plugin.getMessageManager().formatBalance(taxAmount) + (message.isEmpty() ? "" : " | Msg: " + message));
                return true;
            }
            return true;
        }
        
        // /payall <amount> [message...]
        if (commandName.equals("payall")) {
            if (sender instanceof Player p) {
                if (!p.hasPermission("nitroeconomy.pay.all")) {
                    p.sendMessage(plugin.getMessageManager().get("no-permission"));
                    return true;
                }
                if (args.length < 1) {
                    plugin.getMessageManager().sendMessage(p, "§cSyntax: /payall <amount> [message]");
                    return true;
                }
                
                double amount;
                try {
                    amount = Double.parseDouble(args[0]);
                } catch (NumberFormatException e) {
                    plugin.getMessageManager().sendMessage(p, plugin.getMessageManager().get("invalid-amount"));
                    return true;
                }
                if (!Double.isFinite(amount)) {
                    plugin.getMessageManager().sendMessage(p, plugin.getMessageManager().get("invalid-amount"));
                    return true;
                }

                double min = plugin.getConfig().getDouble("economy.min_transaction", 1.0);
                if (amount < min) {
                    plugin.getMessageManager().sendMessage(p, plugin.getMessageManager().get("amount-too-small").replace("%min%", String.valueOf(min)));
                    return true;
                }
                
                StringBuilder messageBuilder = new StringBuilder();
                for (int i = 1; i < args.length; i++) {
                    messageBuilder.append(args[i]).append(" ");
                }
                String message = messageBuilder.toString().trim();

                // The count includes the sending player.
                int onlinePlayers = Bukkit.getOnlinePlayers().size();
                boolean checkOnline = plugin.getConfig().getBoolean("payall_check_online_player", true);
                // others leaves out the sender. With the online check on, only these players share
                // the amount.
                int others = onlinePlayers - 1;
                
                // Stops a lone sender from dividing by zero others. With the check off the divisor
                // is onlinePlayers, which counts the sender and so is at least 1.
                if (checkOnline && others < 1) {
                    plugin.getMessageManager().sendMessage(p, plugin.getMessageManager().get("no-other-online"));
                    return true;
                }
                
                // The balance is checked against the whole amount, not against one share.
                double bal = plugin.getAccountManager().getBalance(p.getUniqueId(), currency.getName());
                if (bal < amount) {
                    plugin.getMessageManager().sendMessage(p, plugin.getMessageManager().get("not-enough-money").replace("%currency%", currency.getName()));
                    return true;
                }
                
                // Example: 90 with 4 players online gives 30 each to the 3 others when checkOnline
                // is true. When it is false, it gives 22.5 each to all 4, the sender included.
                double per = checkOnline ? (amount / others) : (amount / onlinePlayers);
                
                // Calculate total tax (individual tax on each payout)
                double taxRate = plugin.getAccountManager().getGlobalTax();
                // Tax is taken from each share. At 0.1, a share of 30 pays 3 tax and each
                // recipient gets 27, so totalTax for 3 recipients is 9. The full amount is debited
                // once, before any share is paid.
                double taxPerPlayer = per * taxRate;
                double actualReceived = per - taxPerPlayer;
                double totalTax = taxPerPlayer * (checkOnline ? others : onlinePlayers);
                
                // Process payment
                plugin.getAccountManager().takeBalance(p.getUniqueId(), currency.getName(), amount);
                
                // Add all tax to the bank account
                if (totalTax > 0) {
                    // Without a tax account, the tax is removed from every share but credited
                    // nowhere.
                    UUID bankId = plugin.getAccountManager().getTaxAccountUUID();
                    if (bankId != null) {
                        plugin.getAccountManager().addBalance(bankId, currency.getName(), totalTax);
                        plugin.getAccountManager().logTransaction(null, bankId, "TAX_COLLECTION", totalTax, currency.getName(), "From /payall: " + p.getName());
                    }
                }
                
                // The note is built once and appended to every recipient's message.
                String msgAddon = !message.isEmpty() ? plugin.getMessageManager().getNoPrefix("received-message").replace("%message%", message) : "";
                
                // The online list is read again here, so the recipients are whoever is online at
                // this point.
                for (Player target : Bukkit.getOnlinePlayers()) {
                    // With the online check on, the sender receives no share. With it off, the
                    // sender is one of those sharing and gets that share back.
                    if (checkOnline && target.equals(p)) continue;
                    
                    // Pay out the actual (taxed) amount
                    plugin.getAccountManager().addBalance(target.getUniqueId(), currency.getName(), actualReceived);
                    
                    // Each recipient gets the same text: the net share, the sender's name and the
                    // optional note.
                    String sendMsg = plugin.getMessageManager().get("received-money")
                            .replace("%amount%", plugin.getMessageManager().formatBalance(actualReceived))
                            .replace("%symbol%", currency.getSymbol())
                            .replace("%sender%", p.getName()) + msgAddon;
                    
                    plugin.getMessageManager().sendMessage(target, sendMsg);
                    // Each payout is logged with its net share, while the tax record above holds
                    // the combined tax.
                    plugin.getAccountManager().logTransaction(p.getUniqueId(), target.getUniqueId(), "PAYALL", actualReceived, currency.getName(), "Tax: " + plugin.getMessageManager().formatBalance(taxPerPlayer));
                }
                
                // %amount% shows one recipient's net share and %original% the whole amount taken.
                // The target is the fixed text "Alle".
                String success = plugin.getMessageManager().get("transfer-success")
                        .replace("%amount%", plugin.getMessageManager().formatBalance(actualReceived))
                        .replace("%original%", plugin.getMessageManager().formatBalance(amount))
                        .replace("%symbol%", currency.getSymbol())
                        .replace("%target%", "Alle");
                plugin.getMessageManager().sendMessage(p, success);
                
                if (totalTax > 0) {
                    // The tax notice reports the combined tax over all shares.
                    plugin.getMessageManager().sendMessage(p, plugin.getMessageManager().get("transfer-tax")
                            .replace("%amount%", plugin.getMessageManager().formatBalance(totalTax))
                            .replace("%symbol%", currency.getSymbol()));
                }
                
                return true;
            }
            return true;
        }

        // /eco set/give/take <player> <amount> (Admin)
        if (commandName.equals("eco")) {
            // /eco accepts any sender holding nitroeconomy.admin, the console included.
            if (!sender.hasPermission("nitroeconomy.admin")) {
                sender.sendMessage(plugin.getMessageManager().get("no-permission"));
                return true;
            }
            if (args.length < 3) {
                sender.sendMessage("§cSyntax: /eco <set|take|give> <player> <amount>");
                return true;
            }
            // The action is matched case-insensitively. An unknown action passes every check below
            // and then sends no reply.
            String action = args[0].toLowerCase();
            String targetName = args[1];
            
            double amount;
            try {
                amount = Double.parseDouble(args[2]);
            } catch (NumberFormatException e) {
                sender.sendMessage(plugin.getMessageManager().get("invalid-amount"));
                return true;
            }
            // Only finiteness is checked here. economy.min_transaction does not apply to admin
            // amounts.
            if (!Double.isFinite(amount)) {
                sender.sendMessage(plugin.getMessageManager().get("invalid-amount"));
                return true;
            }
            
            UUID targetId = plugin.getAccountManager().getUUIDFromName(targetName);
            if (targetId == null) {
                sender.sendMessage(plugin.getMessageManager().get("player-not-found").replace("%player%", targetName));
                return true;
            }
            
            // Admin changes are logged with a null sender, the same form used for tax collection,
            // and with the admin's name in the detail text.
            if (action.equals("set")) {
                plugin.getAccountManager().setBalance(targetId, currency.getName(), amount);
                sender.sendMessage(plugin.getMessageManager().get("set-success")
                        .replace("%target%", targetName)
                        .replace("%amount%", plugin.getMessageManager().formatBalance(amount))
                        .replace("%symbol%", currency.getSymbol()));
                // Log transaction
                plugin.getAccountManager().logTransaction(null, targetId, "ADMIN_SET", amount, currency.getName(), "Admin: " + sender.getName());
            } else if (action.equals("give")) {
                plugin.getAccountManager().addBalance(targetId, currency.getName(), amount);
                sender.sendMessage(plugin.getMessageManager().get("give-success")
                        .replace("%target%", targetName)
                        .replace("%amount%", plugin.getMessageManager().formatBalance(amount))
                        .replace("%symbol%", currency.getSymbol()));
                // Log transaction
                plugin.getAccountManager().logTransaction(null, targetId, "ADMIN_GIVE", amount, currency.getName(), "Admin: " + sender.getName());
            } else if (action.equals("take")) {
                plugin.getAccountManager().takeBalance(targetId, currency.getName(), amount);
                sender.sendMessage(plugin.getMessageManager().get("take-success")
                        .replace("%target%", targetName)
                        .replace("%amount%", plugin.getMessageManager().formatBalance(amount))
                        .replace("%symbol%", currency.getSymbol()));
                // Log transaction
                plugin.getAccountManager().logTransaction(null, targetId, "ADMIN_TAKE", amount, currency.getName(), "Admin: " + sender.getName());
            }
            return true;
        }
        return true;
    }

    /**
     * Completions depend only on the command name and on how many arguments have been typed. The
     * content of earlier arguments is never examined.
     */
    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String label, String[] args) {
        String cmdName = command.getName().toLowerCase();
        // Completion only covers these commands. Any other command gets an empty list.
        if (cmdName.equals("pay") || cmdName.equals("money") || cmdName.equals("eco") || cmdName.equals("moneytop") || cmdName.equals("paytoggle")) {
            if (cmdName.equals("eco") && args.length == 1) {
                List<String> list = new ArrayList<>();
                list.add("set");
                list.add("give");
                list.add("take");
                return list;
            }
            if (cmdName.equals("eco") && args.length == 2) {
                // Returning null makes Bukkit fall back to its default completion of online player
                // names.
                return null; // Online players
            }
            // For pay, the first argument offers the three sub-commands followed by every online
            // name. The list is not narrowed by what has been typed so far.
            if (cmdName.equals("pay") && args.length == 1) {
                List<String> list = new ArrayList<>();
                list.add("request");
                list.add("accept");
                list.add("decline");
                for (Player p : Bukkit.getOnlinePlayers()) {
                    list.add(p.getName());
                }
                return list;
            }
            // For money, moneytop and paytoggle, the first argument falls to Bukkit's name
            // completion. Any later argument of any listed command gets the empty list below.
            if (args.length == 1) {
                return null; // Online players
            }
        }
        return Collections.emptyList();
    }
}
