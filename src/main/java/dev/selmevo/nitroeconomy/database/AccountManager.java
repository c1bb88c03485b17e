/*
 * Tracks player economy accounts: balances per currency, pay toggles and names are cached in
 * memory and written to SQL tables, with each upsert tried in MySQL syntax first and retried in
 * SQLite syntax when it fails. loadAccount fills the caches on another thread and unloadAccount
 * drops them; balance reads for players not in the cache go straight to the database. Every
 * balance write goes through saveBalance, which chains it after the earlier ones so writes reach
 * the database in call order. A global tax rate kept in sync with a settings table, a transaction
 * log and a short-lived leaderboard cache sit alongside.
 */
package dev.selmevo.nitroeconomy.database;

import dev.selmevo.nitroeconomy.NitroEconomy;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitRunnable;

public class AccountManager {
	private final NitroEconomy plugin;
    private final DatabaseManager db;

    /**
     * Cached balances keyed by player, then by lowercased currency name; a player has an entry
     * only from the end of loadAccount until unloadAccount.
     */
    private final Map<UUID, Map<String, Double>> balances = new ConcurrentHashMap<>();
    private final Map<UUID, Boolean> payToggles = new ConcurrentHashMap<>();
    /**
     * Also filled by getPlayerNameByUUID for any player looked up, including the value Unknown
     * when no row was found.
     */
    private final Map<UUID, String> names = new ConcurrentHashMap<>();

    /**
     * Leaderboards keyed by lowercased currency plus limit, as in money:10; topCacheTime holds
     * when each one was built.
     */
    private final Map<String, Map<String, Double>> topCache = new ConcurrentHashMap<>();
    private final Map<String, Long> topCacheTime = new ConcurrentHashMap<>();
    /**
     * 30 seconds in milliseconds; a cached leaderboard older than this is queried again.
     */
    private static final long CACHE_DURATION = 30000;

    /**
     * Tail of the chain of queued balance writes: each saveBalance appends to it and
     * fetchBalanceSync waits on it. It starts completed, so the first write can run at once.
     */
    private volatile CompletableFuture<Void> balanceWrites = CompletableFuture.completedFuture(null);

    /**
     * Starts from the config value; the sync task or updateGlobalTax replaces it later.
     */
    private double globalTaxRate = 0.0;

    public AccountManager(NitroEconomy plugin, DatabaseManager db) {
        this.plugin = plugin;
        this.db = db;
        this.globalTaxRate = plugin.getConfig().getDouble("tax.percentage", 0.0);
        startTaxSyncTask();
    }

    /**
     * After 60 ticks and then every 300 ticks, reads global_tax from the settings table on an
     * async thread. A stored value replaces the in-memory rate; with no row, the current rate is
     * written so that a row exists on the next run.
     */
    private void startTaxSyncTask() {
        new BukkitRunnable() {
            @Override
            public void run() {
                try (Connection conn = db.getConnection();
                     PreparedStatement ps = conn.prepareStatement("SELECT setting_value FROM nitro_economy_settings WHERE setting_key = 'global_tax'");
                     ResultSet rs = ps.executeQuery()) {
                    if (rs.next()) {
                        try {
                            // A value that does not parse as a number is skipped and the current
                            // rate is kept.
                            globalTaxRate = Double.parseDouble(rs.getString("setting_value"));
                        } catch (Exception ignored) {}
                    } else {
                        updateGlobalTax(globalTaxRate); // Init if missing
                    }
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }
        }.runTaskTimerAsynchronously(plugin, 60L, 300L);
    }

    public double getGlobalTax() {
        return globalTaxRate;
    }

    /**
     * Sets the rate in memory and in the config file right away, then upserts the settings row on
     * another thread.
     */
    public void updateGlobalTax(double rate) {
        this.globalTaxRate = rate;
        plugin.getConfig().set("tax.percentage", rate);
        plugin.saveConfig();
        CompletableFuture.runAsync(() -> {
            try (Connection conn = db.getConnection()) {
                try (PreparedStatement ps = conn.prepareStatement("INSERT INTO nitro_economy_settings (setting_key, setting_value) VALUES ('global_tax', ?) ON DUPLICATE KEY UPDATE setting_value = ?")) {
                    ps.setString(1, String.valueOf(rate));
                    ps.setString(2, String.valueOf(rate));
                    ps.executeUpdate();
                } catch (SQLException ignore) {
                    // Any failure of the MySQL upsert leads to the SQLite INSERT OR REPLACE form;
                    // an error there is printed by the outer catch.
                    try (PreparedStatement ps2 = conn.prepareStatement("INSERT OR REPLACE INTO nitro_economy_settings (setting_key, setting_value) VALUES ('global_tax', ?)")) {
                        ps2.setString(1, String.valueOf(rate));
                        ps2.executeUpdate();
                    }
                }
            } catch (SQLException e) {
                e.printStackTrace();
            }
        });
    }

    /**
     * Inserts one log row on another thread, storing SERVER as the player for a null UUID and an
     * empty string for null details.
     */
    public void logTransaction(UUID player, String action, double amount, String currency, String details) {
        CompletableFuture.runAsync(() -> {
            try (Connection conn = db.getConnection();
                 PreparedStatement ps = conn.prepareStatement(
                         "INSERT INTO nitro_economy_logs (player_uuid, action, amount, details, timestamp) VALUES (?, ?, ?, ?, ?)")) {
                ps.setString(1, player != null ? player.toString() : "SERVER");
                ps.setString(2, action);
                ps.setDouble(3, amount);
                ps.setString(4, details != null ? details : "");
                ps.setLong(5, System.currentTimeMillis());
                ps.executeUpdate();
            } catch (SQLException e) {
                e.printStackTrace();
            }
        });
    }

    /**
     * Writes one row per side, with the action suffixed _SENT or _RECEIVED and details naming the
     * other side. A null side gets no row and is named Server in the other's details. For example,
     * PAY from A to B gives PAY_SENT for A with details starting To: B. Name lookups may query the
     * database on the calling thread.
     */
    public void logTransaction(UUID sender, UUID receiver, String action, double amount, String currency, String details) {
        if (sender != null) logTransaction(sender, action + "_SENT", amount, currency, "To: " + getPlayerNameByUUID(receiver) + " | " + details);
        if (receiver != null) logTransaction(receiver, action + "_RECEIVED", amount, currency, "From: " + getPlayerNameByUUID(sender) + " | " + details);
    }

    /**
     * Uses the names cache when it can, else reads the account row on the calling thread. The
     * result is cached either way, so later calls skip the query; it is Unknown when there is no
     * row or the query fails.
     */
    public String getPlayerNameByUUID(UUID uuid) {
        if (uuid == null) return "Server";
        if (names.containsKey(uuid)) return names.get(uuid);
        String name = "Unknown";
        try (Connection conn = db.getConnection();
             PreparedStatement ps = conn.prepareStatement("SELECT player_name FROM nitro_economy_accounts WHERE uuid = ?")) {
            ps.setString(1, uuid.toString());
            try (ResultSet rs = ps.executeQuery()) {
                if (rs.next()) name = rs.getString("player_name");
            }
        } catch (SQLException ignored) {}
        names.put(uuid, name);
        return name;
    }

    /**
     * Returns up to limit lines, newest first, each built from the log-entry message with %time%,
     * %action%, %amount% and %details% filled in. On a database error it returns whatever lines
     * were read before the failure.
     */
    public List<String> getLogs(UUID uuid, int limit) {
        List<String> logs = new ArrayList<>();
        try (Connection conn = db.getConnection();
             PreparedStatement ps = conn.prepareStatement(
                     "SELECT action, amount, details, timestamp FROM nitro_economy_logs WHERE player_uuid = ? ORDER BY timestamp DESC LIMIT ?")) {
            ps.setString(1, uuid.toString());
            ps.setInt(2, limit);
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    long ts = rs.getLong("timestamp");
                    // Uses the server's default time zone and shows month/day and hour:minute
                    // without the year.
                    String time = new SimpleDateFormat("MM/dd HH:mm").format(new Date(ts));
                    String line = plugin.getMessageManager().getNoPrefix("log-entry")
                            .replace("%time%", time)
                            .replace("%action%", rs.getString("action"))
                            .replace("%amount%", plugin.getMessageManager().formatBalance(rs.getDouble("amount")))
                            .replace("%details%", rs.getString("details"));
                    logs.add(line);
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return logs;
    }

    /**
     * Returns null when the tax account is disabled in config. Otherwise it resolves the
     * configured name, ServerBank by default, through getUUIDFromName. When no account matches, it
     * returns a UUID derived from the name and creates the account row on another thread.
     */
    public UUID getTaxAccountUUID() {
        if (!plugin.getConfig().getBoolean("tax.account.enabled", true)) return null;
        String name = plugin.getConfig().getString("tax.account.name", "ServerBank");
        UUID id = getUUIDFromName(name);
        if (id == null) {
            // nameUUIDFromBytes is deterministic, so the same name always yields the same id, and
            // repeated calls before the row exists agree.
            id = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes());
            UUID finalId = id;
            CompletableFuture.runAsync(() -> {
                try (Connection conn = db.getConnection()) {
                    try (PreparedStatement ps = conn.prepareStatement("INSERT INTO nitro_economy_accounts (uuid, player_name, pay_toggle) VALUES (?, ?, 1) ON DUPLICATE KEY UPDATE player_name = ?")) {
                        ps.setString(1, finalId.toString());
                        ps.setString(2, name);
                        ps.setString(3, name);
                        ps.executeUpdate();
                    } catch (SQLException ignore) {
                        // SQLite fallback, keeping an existing pay toggle
                        try (PreparedStatement ps2 = conn.prepareStatement("INSERT OR REPLACE INTO nitro_economy_accounts (uuid, player_name, pay_toggle) VALUES (?, ?, COALESCE((SELECT pay_toggle FROM nitro_economy_accounts WHERE uuid=?), 1))")) {
                            ps2.setString(1, finalId.toString());
                            ps2.setString(2, name);
                            ps2.setString(3, finalId.toString());
                            ps2.executeUpdate();
                        }
                    }
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            });
        }
        return id;
    }

    /**
     * Runs on another thread. It first upserts the account row with the current name, then reads
     * the pay toggle and all balances, and only then puts them into the caches. Until that
     * finishes, balances has no entry for the player, so getBalance reads the database directly.
     */
    public void loadAccount(UUID uuid, String name) {
        CompletableFuture.runAsync(() -> {
            try (Connection conn = db.getConnection()) {
                // Accounts
                try (PreparedStatement ps = conn.prepareStatement(
                        "INSERT INTO nitro_economy_accounts (uuid, player_name, pay_toggle) VALUES (?, ?, 1) ON DUPLICATE KEY UPDATE player_name = ?")) {
                    ps.setString(1, uuid.toString());
                    ps.setString(2, name);
                    ps.setString(3, name);
                    ps.executeUpdate();
                } catch (SQLException ignore) {
                    // The SQLite form replaces the whole row, so the COALESCE subquery carries
                    // over a stored pay toggle and uses 1 for a new account.
                    try (PreparedStatement ps2 = conn.prepareStatement("INSERT OR REPLACE INTO nitro_economy_accounts (uuid, player_name, pay_toggle) VALUES (?, ?, COALESCE((SELECT pay_toggle FROM nitro_economy_accounts WHERE uuid=?), 1))")) {
                        ps2.setString(1, uuid.toString());
                        ps2.setString(2, name);
                        ps2.setString(3, uuid.toString());
                        ps2.executeUpdate();
                    }
                }

                // Pay toggle
                try (PreparedStatement ps = conn.prepareStatement("SELECT pay_toggle FROM nitro_economy_accounts WHERE uuid = ?")) {
                    ps.setString(1, uuid.toString());
                    try (ResultSet rs = ps.executeQuery()) {
                        if (rs.next()) payToggles.put(uuid, rs.getBoolean("pay_toggle"));
                        else payToggles.put(uuid, true);
                    }
                }

                // Balances
                Map<String, Double> bMap = new ConcurrentHashMap<>();
                // Currency names are lowercased as they are read so they match the keys getBalance
                // and setBalance use.
                try (PreparedStatement ps = conn.prepareStatement("SELECT currency_name, balance FROM nitro_economy_balances WHERE uuid = ?")) {
                    ps.setString(1, uuid.toString());
                    try (ResultSet rs = ps.executeQuery()) {
                        while (rs.next()) bMap.put(rs.getString("currency_name").toLowerCase(), rs.getDouble("balance"));
                    }
                }
                // If any step above throws, no balances or name are cached and the player stays on
                // the uncached path.
                balances.put(uuid, bMap);
                names.put(uuid, name);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        });
    }

    /**
     * Drops only in-memory state; balance writes already queued still run because each carries its
     * own values.
     */
    public void unloadAccount(UUID uuid) {
        balances.remove(uuid);
        payToggles.remove(uuid);
        names.remove(uuid);
    }

    /**
     * A player with no cached toggle counts as accepting payments.
     */
    public boolean getPayToggle(UUID uuid) {
        return payToggles.getOrDefault(uuid, true);
    }

    /**
     * Updates the cache now and the row on another thread; the UPDATE changes nothing if the
     * account row does not exist yet.
     */
    public void setPayToggle(UUID uuid, boolean toggle) {
        payToggles.put(uuid, toggle);
        CompletableFuture.runAsync(() -> {
            try (Connection conn = db.getConnection();
                 PreparedStatement ps = conn.prepareStatement("UPDATE nitro_economy_accounts SET pay_toggle = ? WHERE uuid = ?")) {
                ps.setBoolean(1, toggle);
                ps.setString(2, uuid.toString());
                ps.executeUpdate();
            } catch (SQLException e) {
                e.printStackTrace();
            }
        });
    }

    /**
     * For a cached player, a missing currency entry is created with economy.default_balance (1000
     * unless configured) and saved, so the default is granted once. Uncached players are read from
     * the database on every call through fetchBalanceSync.
     */
    public double getBalance(UUID uuid, String currency) {
        if (!balances.containsKey(uuid)) return fetchBalanceSync(uuid, currency);
        Map<String, Double> bMap = balances.get(uuid);
        if (!bMap.containsKey(currency.toLowerCase())) {
            double def = plugin.getConfig().getDouble("economy.default_balance", 1000.0);
            bMap.put(currency.toLowerCase(), def);
            saveBalance(uuid, currency.toLowerCase(), def);
        }
        return bMap.get(currency.toLowerCase());
    }

    /**
     * Clamps the amount to 0 through economy.max_balance (one billion unless configured), so 1.5e9
     * is stored as 1e9 and -5 as 0. Only loaded players have their cache updated, but the database
     * write is queued in both cases.
     */
    public void setBalance(UUID uuid, String currency, double amount) {
        double max = plugin.getConfig().getDouble("economy.max_balance", 1000000000);
        if (amount > max) amount = max;
        if (amount < 0) amount = 0;
        if (balances.containsKey(uuid)) balances.get(uuid).put(currency.toLowerCase(), amount);
        saveBalance(uuid, currency.toLowerCase(), amount);
    }

    /**
     * The sum goes through setBalance's clamp, so with the default maximum, 999,999,990 plus 50 is
     * stored as 1,000,000,000.
     */
    public void addBalance(UUID uuid, String currency, double amount) {
        setBalance(uuid, currency, getBalance(uuid, currency) + amount);
    }

    /**
     * Taking more than the balance stores 0 instead of a negative value; for example, 30 minus 50
     * gives 0.
     */
    public void takeBalance(UUID uuid, String currency, double amount) {
        setBalance(uuid, currency, getBalance(uuid, currency) - amount);
    }

    /**
     * Expects an already lowercased currency name. The write happens later on another thread,
     * after every earlier balance write, so an older value never lands over a newer one.
     */
    private synchronized void saveBalance(UUID uuid, String currency, double amount) {
        // Being synchronized makes reading and replacing the tail one step, so two callers cannot
        // attach to the same earlier future and run out of order. whenCompleteAsync runs the write
        // even when the earlier one completed with an error.
        balanceWrites = balanceWrites.whenCompleteAsync((ignored, error) -> {
            try (Connection conn = db.getConnection()) {
                try (PreparedStatement ps = conn.prepareStatement(
                        "INSERT INTO nitro_economy_balances (uuid, currency_name, balance) VALUES (?, ?, ?) ON DUPLICATE KEY UPDATE balance = ?")) {
                    ps.setString(1, uuid.toString());
                    ps.setString(2, currency);
                    ps.setDouble(3, amount);
                    ps.setDouble(4, amount);
                    ps.executeUpdate();
                } catch (SQLException ignore) {
                    // Same SQLite fallback as the other upserts; here it replaces the row, which
                    // holds only the key and the balance.
                    try (PreparedStatement ps2 = conn.prepareStatement("INSERT OR REPLACE INTO nitro_economy_balances (uuid, currency_name, balance) VALUES (?, ?, ?)")) {
                        ps2.setString(1, uuid.toString());
                        ps2.setString(2, currency);
                        ps2.setDouble(3, amount);
                        ps2.executeUpdate();
                    }
                }
            } catch (SQLException e) {
                e.printStackTrace();
            }
        });
    }

    /**
     * The result is not cached. It is read once the balance writes still queued have run. When
     * there is no row, the default balance is returned and also written. A failed read throws, so
     * that no default is written over the stored balance.
     */
    private double fetchBalanceSync(UUID uuid, String currency) {
        // Blocks the calling thread until every write queued so far has run, so a balance just set
        // for an uncached player is what gets read.
        balanceWrites.join();
        try (Connection conn = db.getConnection();
             PreparedStatement ps = conn.prepareStatement("SELECT balance FROM nitro_economy_balances WHERE uuid = ? AND currency_name = ?")) {
            ps.setString(1, uuid.toString());
            ps.setString(2, currency.toLowerCase());
            try (ResultSet rs = ps.executeQuery()) {
                if (rs.next()) return rs.getDouble("balance");
            }
        } catch (SQLException e) {
            throw new IllegalStateException("Could not read the balance of " + uuid, e);
        }
        // Reached only when the query returned no row.
        double def = plugin.getConfig().getDouble("economy.default_balance", 1000.0);
        saveBalance(uuid, currency.toLowerCase(), def);
        return def;
    }

    /**
     * Cached per currency and limit for 30 seconds, and even after a query error the empty or
     * partial result is cached for that time. Rows are ordered by balance, highest first. Rows
     * that share a player name collapse into one entry: it keeps the first row's position and
     * takes the later row's balance.
     */
    public Map<String, Double> getTopBalances(String currency, int limit) {
        String key = currency.toLowerCase() + ":" + limit;
        if (topCacheTime.containsKey(key) && System.currentTimeMillis() - topCacheTime.get(key) < CACHE_DURATION) {
            return topCache.get(key);
        }
        Map<String, Double> top = new LinkedHashMap<>();
        try (Connection conn = db.getConnection();
             PreparedStatement ps = conn.prepareStatement("SELECT a.player_name, b.balance FROM nitro_economy_balances b JOIN nitro_economy_accounts a ON b.uuid = a.uuid WHERE b.currency_name = ? ORDER BY b.balance DESC LIMIT ?")) {
            ps.setString(1, currency.toLowerCase());
            ps.setInt(2, limit);
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) top.put(rs.getString("player_name"), rs.getDouble("balance"));
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        topCache.put(key, top);
        topCacheTime.put(key, System.currentTimeMillis());
        return top;
    }

    /**
     * An online player with the exact name wins. Otherwise the accounts table is searched ignoring
     * case, giving the first match or null.
     */
    public UUID getUUIDFromName(String name) {
        Player p = Bukkit.getPlayerExact(name);
        if (p != null) return p.getUniqueId();
        try (Connection conn = db.getConnection();
             PreparedStatement ps = conn.prepareStatement("SELECT uuid FROM nitro_economy_accounts WHERE player_name = ? COLLATE NOCASE")) {
            ps.setString(1, name);
            try (ResultSet rs = ps.executeQuery()) {
                if (rs.next()) return UUID.fromString(rs.getString("uuid"));
            }
            return null;
        } catch (SQLException ignore) {
            // COLLATE NOCASE is SQLite syntax; retry on a new connection with a portable case-insensitive match
            try (Connection conn = db.getConnection();
                 PreparedStatement ps = conn.prepareStatement("SELECT uuid FROM nitro_economy_accounts WHERE LOWER(player_name) = LOWER(?)")) {
                ps.setString(1, name);
                try (ResultSet rs = ps.executeQuery()) {
                    if (rs.next()) return UUID.fromString(rs.getString("uuid"));
                }
                return null;
            } catch (SQLException e) {
                e.printStackTrace();
                return null;
            }
        }
    }
}
