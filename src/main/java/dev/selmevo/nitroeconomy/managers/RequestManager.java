/*
 * Keeps payment requests in memory only, so they are gone after a restart. createRequest checks a
 * request, stores it under the target and tells both players. acceptRequest and declineRequest
 * look the request up through find and remove it. Accepting also moves the money from target to
 * requester through the AccountManager and logs it as a REQUEST transaction.
 */
package dev.selmevo.nitroeconomy.managers;

import dev.selmevo.nitroeconomy.NitroEconomy;
import dev.selmevo.nitroeconomy.currency.Currency;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

/**
 * Pending payment requests of /pay request, kept in memory until accepted or declined.
 */
public class RequestManager {

    private final NitroEconomy plugin;
    /**
     * Keyed by the target's UUID, then by the requester's lowercased name. A newer request from the
     * same requester replaces the older one.
     */
    private final Map<UUID, Map<String, Request>> requests = new HashMap<>();

    /**
     * requesterName keeps the original spelling for messages, while the map key is the lowercased
     * form.
     */
    private record Request(UUID requester, String requesterName, Currency currency, double amount) {}

    public RequestManager(NitroEconomy plugin) {
        this.plugin = plugin;
    }

    public void createRequest(Player requester, Player target, Currency currency, double amount) {
        MessageManager messages = plugin.getMessageManager();
        // Players are compared by UUID, not by name.
        if (requester.getUniqueId().equals(target.getUniqueId())) {
            messages.sendMessage(requester, messages.get("cannot-pay-self"));
            return;
        }
        // The minimum is read from config on every call and defaults to 1.0. With that default, an
        // amount of 0.5 is refused and %min% shows as 1.0.
        double min = plugin.getConfig().getDouble("economy.min_transaction", 1.0);
        if (amount < min) {
            messages.sendMessage(requester, messages.get("amount-too-small").replace("%min%", String.valueOf(min)));
            return;
        }
        // computeIfAbsent creates the target's inner map on their first request.
        requests.computeIfAbsent(target.getUniqueId(), k -> new HashMap<>())
                .put(requester.getName().toLowerCase(), new Request(requester.getUniqueId(), requester.getName(), currency, amount));
        // The amount is formatted once and used in both messages.
        String amountText = messages.formatBalance(amount);
        messages.sendMessage(requester, messages.get("request-sent")
                .replace("%target%", target.getName())
                .replace("%amount%", amountText)
                .replace("%symbol%", currency.getSymbol()));
        messages.sendMessage(target, messages.get("request-received")
                .replace("%player%", requester.getName())
                .replace("%amount%", amountText)
                .replace("%symbol%", currency.getSymbol()));
    }

    /**
     * The accepting player pays the requester the full amount, untaxed. Without the funds, the
     * request stays.
     */
    public void acceptRequest(Player target, String requesterName) {
        MessageManager messages = plugin.getMessageManager();
        Request request = find(target, requesterName);
        if (request == null) return;
        String currency = request.currency().getName();
        // The full amount is compared with the target's balance. For example, a balance of 99.99
        // against a request for 100 is refused.
        if (plugin.getAccountManager().getBalance(target.getUniqueId(), currency) < request.amount()) {
            messages.sendMessage(target, messages.get("not-enough-money").replace("%currency%", currency));
            return;
        }
        // find returned a request, so the target's inner map exists at this point. The entry is
        // removed before any money moves.
        requests.get(target.getUniqueId()).remove(requesterName.toLowerCase());
        // Money is taken and then added, both in the request's currency. Only the requester's UUID
        // is needed, so the requester may be offline.
        plugin.getAccountManager().takeBalance(target.getUniqueId(), currency, request.amount());
        plugin.getAccountManager().addBalance(request.requester(), currency, request.amount());
        plugin.getAccountManager().logTransaction(target.getUniqueId(), request.requester(), "REQUEST", request.amount(), currency, "Payment request");

        String amountText = messages.formatBalance(request.amount());
        messages.sendMessage(target, messages.get("request-accepted")
                .replace("%player%", request.requesterName())
                .replace("%amount%", amountText)
                .replace("%symbol%", request.currency().getSymbol()));
        // Bukkit.getPlayer gives null for an offline requester, who then gets no notice. The
        // payment stands either way.
        Player requester = Bukkit.getPlayer(request.requester());
        if (requester != null) {
            messages.sendMessage(requester, messages.get("request-paid")
                    .replace("%player%", target.getName())
                    .replace("%amount%", amountText)
                    .replace("%symbol%", request.currency().getSymbol()));
        }
    }

    public void declineRequest(Player target, String requesterName) {
        MessageManager messages = plugin.getMessageManager();
        Request request = find(target, requesterName);
        if (request == null) return;
        // Declining removes only the entry. No money moves.
        requests.get(target.getUniqueId()).remove(requesterName.toLowerCase());
        messages.sendMessage(target, messages.get("request-declined").replace("%player%", request.requesterName()));
        Player requester = Bukkit.getPlayer(request.requester());
        if (requester != null) {
            messages.sendMessage(requester, messages.get("request-was-declined").replace("%player%", target.getName()));
        }
    }

    /**
     * The target's pending request from that requester, the name compared ignoring case. When
     * there is none, the target is told and null is returned.
     */
    private Request find(Player target, String requesterName) {
        // Map.of() as the default means a lookup for a target with no requests creates no inner
        // map.
        Request request = requests.getOrDefault(target.getUniqueId(), Map.of()).get(requesterName.toLowerCase());
        if (request == null) {
            // %player% shows the name exactly as the target typed it.
            plugin.getMessageManager().sendMessage(target, plugin.getMessageManager().get("request-not-found").replace("%player%", requesterName));
        }
        return request;
    }
}
