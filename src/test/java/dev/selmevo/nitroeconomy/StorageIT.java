/*
 * Runs one payment sequence against SQLite and again against MySQL, chosen by rewriting the
 * storage type in config.yml, and reads the resulting rows straight from the database rather than
 * through the plug-in. A second Console on the same folder then checks that the balances survive a
 * restart. The MySQL run connects to the server the config names, with the database name changed
 * to test.
 */
package dev.selmevo.nitroeconomy;

import static dev.selmevo.nitroeconomy.Console.sql;
import static dev.selmevo.nitroeconomy.Console.uuid;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

/** The same rows on SQLite and on MySQL: the config's server, in its database test. */
class StorageIT {

    /**
     * A new folder for each parameter's run, so the SQLite file and config start fresh both times.
     */
    @TempDir
    Path dir;

    /** The database that the plug-in's config names. */
    private Connection db(String type) throws SQLException {
        if (type.equals("SQLITE")) return Console.sqlite(dir);
        // Reads the config.yml that Console.config edited, so the connection goes to the host,
        // port and database the plug-in uses; a missing username or password is passed as null.
        FileConfiguration config = YamlConfiguration.loadConfiguration(dir.resolve("plugins/NitroEconomy/config.yml").toFile());
        return DriverManager.getConnection("jdbc:mysql://" + config.get("database.mysql.host") + ":" + config.get("database.mysql.port") + "/" + config.get("database.mysql.database"),
                config.getString("database.mysql.username", null), config.getString("database.mysql.password", null));
    }

    @ParameterizedTest
    @ValueSource(strings = {"SQLITE", "MYSQL"})
    void paymentsLeaveTheRightRowsThatOutlastARestart(String type) throws Exception {
        // For SQLITE the type line stays as it was; the database name becomes test, which db reads
        // back from database.mysql.database.
        Console.config(dir, "type: SQLITE", "type: " + type, "database: nitroeconomy", "database: test");
        if (type.equals("MYSQL")) {
            // The MySQL database outlives the test, so tables from an earlier run are dropped
            // first and the counts below start from nothing.
            sql(db(type), "DROP TABLE IF EXISTS nitro_economy_accounts, nitro_economy_balances, nitro_economy_logs, nitro_economy_settings");
        }
        try (Console console = new Console(dir)) {
            // Alice 1000 + 100 = 1100, then pays 100 at tax 0.1: Alice 1000, Bob 1000 + 90 = 1090,
            // ServerBank 1000 + 10 = 1010.
            console.run("join Alice", "join Bob", "eco give Alice 100", "neco tax 0.1", "as Alice pay Bob 100");
            String balance = "SELECT balance FROM nitro_economy_balances WHERE uuid = ? AND currency_name = ?";
            // Compared as numbers, since each database may print the stored value in its own form.
            assertEquals(1000.0, Double.parseDouble(sql(db(type), balance, uuid("Alice"), "money")));
            assertEquals(1090.0, Double.parseDouble(sql(db(type), balance, uuid("Bob"), "money")));
            assertEquals(1010.0, Double.parseDouble(sql(db(type), balance, uuid("ServerBank"), "money")));
            // Alice, Bob and ServerBank.
            assertEquals("3", sql(db(type), "SELECT COUNT(*) FROM nitro_economy_accounts"));
            assertEquals("4", sql(db(type), "SELECT COUNT(*) FROM nitro_economy_logs"));
            assertEquals("0.1", sql(db(type), "SELECT setting_value FROM nitro_economy_settings WHERE setting_key = ?", "global_tax"));
            String log = console.run("neco log Bob");
            assertTrue(log.contains("PAY_RECEIVED 100.00 From: Alice | Tax: 10.00"), log);
        }
        // A second Console on the same folder reads what the first stored; Bob never rejoins, yet
        // his balance is still 1,090.00$.
        try (Console console = new Console(dir)) {
            String out = console.run("join Alice", "as Alice money", "as Alice money Bob");
            assertTrue(out.contains("Your balance: 1,000.00$"), out);
            assertTrue(out.contains("Balance of Bob: 1,090.00$"));
        }
    }
}
