/*
 * Each test starts a fresh server in an empty temporary folder and drives it with console lines.
 * It then checks the printed output and, through Console.sql, rows in the plugin's SQLite
 * database. A line starting with "as <name>" runs a command as that player, so permission and
 * prefix behaviour can be compared with the console's. New players start at 1,000.00 in each
 * currency, and the expected balances build on that.
 */
package dev.selmevo.nitroeconomy;

import static dev.selmevo.nitroeconomy.Console.sql;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The admin jobs of /eco and /neco, and tab completion, run from the stand-in server's console. */
class AdminCommandsIT {

    /**
     * JUnit gives each test a new empty folder, so no database or config carries over from one
     * test to the next.
     */
    @TempDir
    Path dir;

    @Test
    void ecoSetsGivesAndTakesWithinTheLimitsForConsoleAndOps() throws Exception {
        try (Console console = new Console(dir)) {
            console.run("join Alice", "join Bob");
            // Console output is tagged [Console], with the default prefix » in front of the
            // message.
            assertTrue(console.run("eco give Alice 100").contains("[Console] » Gave 100.00$ to Alice."));
            assertTrue(console.run("as Alice money").contains("1,100.00$"));
            // Taking 5000 from a balance of 1,100 is expected to leave 0, not a negative balance.
            console.run("eco take Alice 5000");
            assertTrue(console.run("as Alice money").contains("Your balance: 0.00$"));
            // Setting 2,000,000,000 is expected to read back as 1,000,000,000.
            console.run("eco set Alice 2000000000");
            assertTrue(console.run("as Alice money").contains("Your balance: 1,000,000,000.00$"));
            assertTrue(console.run("eco give Nobody 5").contains("Player Nobody was not found."));
            // A player without op is refused even when they are the target. After "op Bob", the
            // same line succeeds.
            assertTrue(console.run("as Bob eco give Bob 5").contains("You do not have permission to do that."));
            assertTrue(console.run("op Bob", "as Bob eco give Bob 5").contains("[Bob] » Gave 5.00$ to Bob."));
            // Each admin action on a player leaves an entry ending in _RECEIVED, and neco log
            // lists those entries.
            String log = console.run("neco log Alice");
            for (String action : List.of("ADMIN_SET_RECEIVED", "ADMIN_TAKE_RECEIVED", "ADMIN_GIVE_RECEIVED")) {
                assertTrue(log.contains(action), log);
            }
        }
    }

    @Test
    void necoShowsHelpAndVersionToAdminsOnly() throws Exception {
        try (Console console = new Console(dir)) {
            String help = console.run("neco");
            assertTrue(help.contains("NitroEconomy v1.0.0 by quillstone"), help);
            // The help lists the admin subcommands with their descriptions.
            assertTrue(help.contains("/neco tax <value> - Set global tax"));
            assertTrue(console.run("neco version").contains("NitroEconomy v1.0.0 running on Stand-in"));
            // Without op, even the bare neco command is refused.
            assertTrue(console.run("join Bob", "as Bob neco").contains("[Bob] » You do not have permission to do that."));
        }
    }

    @Test
    void reloadReadsConfigMessagesAndCurrenciesAgain() throws Exception {
        try (Console console = new Console(dir)) {
            console.run("join Alice");
            Path messages = console.dataFolder.resolve("messages.yml");
            // Edits the messages.yml in the data folder, which MessageManager.load reads again on
            // reload.
            Files.writeString(messages, Files.readString(messages).replace("Your balance:", "Wallet:"));
            // A new file dropped into currencies/ has to be picked up by reload, since coins then
            // answers as a command.
            Files.writeString(console.dataFolder.resolve("currencies/coins.yml"), "Name: coins\nSymbol: C\n");
            // Rewrites config.yml from the jar's copy with a new prefix. The running plugin only
            // sees it after neco reload.
            Console.config(dir, "prefix: '&8» &7'", "prefix: '&7[Eco] '");
            String out = console.run("neco reload", "as Alice money", "as Alice coins");
            assertTrue(out.contains("Configuration, messages and currencies reloaded."), out);
            assertTrue(out.contains("[Alice] [Eco] Wallet: 1,000.00$"));
            // The new coins currency also starts at 1,000 and shows its symbol C.
            assertTrue(out.contains("[Alice] [Eco] Wallet: 1,000.00C"));
        }
    }

    @Test
    void resetallDeletesEveryBalanceRow() throws Exception {
        try (Console console = new Console(dir)) {
            console.run("join Alice", "join Bob", "eco give Alice 5", "eco give Bob 5");
            // Two rows, one per player in the default currency. sql closes the connection it is
            // given.
            assertEquals("2", sql(Console.sqlite(dir), "SELECT COUNT(*) FROM nitro_economy_balances"));
            assertTrue(console.run("neco resetall").contains("All balances have been reset."));
            // The count drops to 0, so resetall deletes the rows rather than setting them to zero.
            assertEquals("0", sql(Console.sqlite(dir), "SELECT COUNT(*) FROM nitro_economy_balances"));
        }
    }

    @Test
    void createWritesTheCurrencyWhoseCommandWorksAtOnceAndAfterReload() throws Exception {
        try (Console console = new Console(dir)) {
            console.run("join Alice");
            assertTrue(console.run("neco create gems G").contains("Currency gems created. Use /gems."));
            assertTrue(Files.readString(console.dataFolder.resolve("currencies/gems.yml")).contains("Symbol: G"));
            // The command works straight away, because registerCurrency adds it to the command map
            // when the currency is created.
            assertTrue(console.run("gems give Alice 5").contains("Gave 5.00G to Alice."));
            // The duplicate check ignores case, so Gems clashes with gems.
            assertTrue(console.run("neco create Gems X").contains("That currency already exists."));
            // With the symbol missing, the usage line is shown instead.
            assertTrue(console.run("neco create gems").contains("Usage: /neco create <name> <symbol>"));
            // After reload, 1,000 plus the 5 given earlier reads 1,005.00G, so the currency file
            // and the balance row both survive.
            assertTrue(console.run("neco reload", "as Alice gems").contains("[Alice] » Your balance: 1,005.00G"));
        }
    }

    @Test
    void taxIsStoredShownAsPercentAndReadBackFromTheDatabase() throws Exception {
        try (Console console = new Console(dir)) {
            // 0.05 is a fraction and is shown multiplied by 100, as 5.0%.
            assertTrue(console.run("neco tax 0.05").contains("Tax set to 5.0%."));
            // Text that is not a number is refused.
            assertTrue(console.run("neco tax abc").contains("That is not a valid amount."));
            // The rate is written both to config.yml and to the settings table.
            assertTrue(Files.readString(console.dataFolder.resolve("config.yml")).contains("percentage: 0.05"));
            assertEquals("0.05", sql(Console.sqlite(dir), "SELECT setting_value FROM nitro_economy_settings WHERE setting_key = ?", "global_tax"));
            // Changes only the database row. config.yml still says 0.05, so the next server can
            // only find 0.2 by reading the database.
            sql(Console.sqlite(dir), "UPDATE nitro_economy_settings SET setting_value = ? WHERE setting_key = ?", "0.2", "global_tax");
        }
        // A second server on the same folder, started to read the settings row back.
        try (Console console = new Console(dir)) {
            // The rate is read back 60 ticks (3 s) after the start, then every 15 s.
            Thread.sleep(3500);
            // At a rate of 0.2, a payment of 100 carries 20.00 in tax.
            assertTrue(console.run("join Alice", "join Bob", "as Alice pay Bob 100").contains("Tax paid: 20.00$"));
        }
    }

    @Test
    void logListsTheLastFifteenNewestFirst() throws Exception {
        try (Console console = new Console(dir)) {
            console.run("join Alice", "join Bob");
            // Sixteen gives of 1 through 16, each a separate log entry.
            for (int i = 1; i <= 16; i++) {
                console.run("eco give Alice " + i);
                // The pause spaces the gives out in time, so ordering by time follows the order in
                // which they were given.
                Thread.sleep(2);
            }
            List<String> lines = console.run("neco log Alice").lines().filter(l -> l.contains("ADMIN_GIVE_RECEIVED")).toList();
            assertEquals(15, lines.size());
            // Only 15 entries are listed, newest first: 16.00 comes first, 2.00 last, and 1.00
            // drops out.
            assertTrue(lines.get(0).contains(" 16.00 ") && lines.get(14).contains(" 2.00 "), lines.toString());
            // A known player with no entries gets a different message from an unknown name.
            assertTrue(console.run("neco log Bob").contains("No transactions found."));
            assertTrue(console.run("neco log Nobody").contains("Player Nobody was not found."));
        }
    }

    @Test
    void tabCompletesEachCommand() throws Exception {
        try (Console console = new Console(dir)) {
            console.run("join Alice", "join Bob");
            // The console is offered every neco subcommand.
            assertTrue(console.run("tab neco ").contains("[Tab] reload, version, resetall, create, log, tax"));
            // After its subcommands, pay offers the names of online players.
            assertTrue(console.run("tab as Alice pay ").contains("[Tab] request, accept, decline, Alice, Bob"));
            assertTrue(console.run("tab eco ").contains("[Tab] set, give, take"));
            // Names are filtered by the typed prefix, so B gives only Bob.
            assertTrue(console.run("tab eco give B").contains("[Tab] Bob"));
            // The trailing newline checks that a player without op is offered only top and pay,
            // while the console on the next line also gets the admin subcommands.
            assertTrue(console.run("tab as Alice balance ").contains("[Tab] top, pay\n"));
            assertTrue(console.run("tab balance ").contains("[Tab] top, pay, set, give, take"));
        }
    }
}
