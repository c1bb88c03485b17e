/*
 * Starts the NitroEconomy plug-in in a Console rooted at a temporary folder, feeds it scripted
 * lines such as "join Alice", "as Alice pay Bob 100" or "eco set Alice 500", and asserts on the
 * text each run returns. Some tests also read or change SQLite rows through Console.sql, which
 * shows whether a value comes from memory or from the database. Each player and the ServerBank
 * account start at 1,000.00$ unless config.yml is changed, and the worked sums below begin there.
 * Tests that change config.yml call Console.config before building the Console.
 */
package dev.selmevo.nitroeconomy;

import static dev.selmevo.nitroeconomy.Console.sql;
import static dev.selmevo.nitroeconomy.Console.uuid;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The players' jobs, run from the stand-in server's console. */
class PlayerCommandsIT {

    /**
     * A new folder for every test method, so no config, database or account carries over from one
     * test to the next.
     */
    @TempDir
    Path dir;

    /** No %placeholder% is left unfilled and no & code uncoloured. */
    private static void assertFilled(String out) {
        // (?s) lets the dots cross the line breaks of multi-line output, so one leftover token
        // such as %amount%, or an & followed by a colour or format letter such as &a or &l,
        // anywhere in it fails the test; the whole output is the failure message.
        assertFalse(out.matches("(?s).*(%[a-z_]+%|&[0-9a-fk-or]).*"), out);
    }

    @Test
    void startWritesItsFilesAndTablesAndRegistersCommandsAndHooks() throws Exception {
        Console console = new Console(dir);
        String start = console.run();
        assertTrue(start.contains("v1.0.0"), start);
        assertTrue(start.contains("Registered Vault Economy Provider successfully."));
        assertTrue(start.contains("NitroEconomy PlaceholderAPI expansion registered."));
        for (String file : List.of("config.yml", "messages.yml", "currencies/money.yml")) {
            assertTrue(Files.exists(console.dataFolder.resolve(file)), file);
        }
        // Each underscore in a LIKE pattern matches any one character, so this counts every table
        // whose name fits nitro_economy_ plus anything; StorageIT names the four: accounts,
        // balances, logs and settings.
        assertEquals("4", sql(Console.sqlite(dir), "SELECT COUNT(*) FROM sqlite_master WHERE type = 'table' AND name LIKE ?", "nitro_economy_%"));
        assertTrue(console.run("neco version").contains("NitroEconomy v1.0.0"));
        // Closing comes first because that is what puts the disable message into the next run's
        // output.
        console.close();
        assertTrue(console.run().contains("NitroEconomy disabled."));
    }

    @Test
    void joinLoadsTheAccountAndQuitDropsItFromMemory() throws Exception {
        try (Console console = new Console(dir)) {
            console.run("join Alice", "join Bob", "eco set Alice 500");
            assertEquals("Alice", sql(Console.sqlite(dir), "SELECT player_name FROM nitro_economy_accounts WHERE uuid = ?", uuid("Alice")));
            console.run("quit Alice");
            // Alice has quit, so this edit from outside the plug-in shows up in the next line only
            // if her balance is read from the database again: 500 becomes 70.
            sql(Console.sqlite(dir), "UPDATE nitro_economy_balances SET balance = 70 WHERE uuid = ?", uuid("Alice"));
            assertTrue(console.run("as Bob money Alice").contains("Balance of Alice: 70.00$"));
            // Rejoining loads the stored 70, not the 500 she had before quitting.
            assertTrue(console.run("join Alice", "as Alice money").contains("[Alice] » Your balance: 70.00$"));
        }
    }

    @Test
    void moneyShowsOwnAndOthersBalanceStartingAtTheDefault() throws Exception {
        // Swaps the default_balance line before the Console is created, so both new accounts open
        // with 250.00$.
        Console.config(dir, "default_balance: 1000.0", "default_balance: 250.0");
        try (Console console = new Console(dir)) {
            String out = console.run("join Alice", "join Bob", "as Alice money", "as Alice money Bob", "as Alice money Nobody");
            assertTrue(out.contains("[Alice] » Your balance: 250.00$"), out);
            assertTrue(out.contains("[Alice] » Balance of Bob: 250.00$"));
            assertTrue(out.contains("[Alice] » Player Nobody was not found."));
        }
    }

    @Test
    void moneytopListsTheRichestInOrderAndItsInventoryCancelsClicks() throws Exception {
        try (Console console = new Console(dir)) {
            console.run("join Alice", "join Bob", "join Carol", "eco set Alice 200", "eco set Bob 3000", "eco set Carol 1234.5");
            String text = console.run("moneytop");
            // indexOf gives -1 for a missing line, so requiring bob > 0 and each later index to be
            // larger checks both that all three lines exist and that they come in the order 3,000
            // > 1,234.50 > 200.
            int bob = text.indexOf("#1 Bob - 3,000.00$"), carol = text.indexOf("#2 Carol - 1,234.50$"), alice = text.indexOf("#3 Alice - 200.00$");
            assertTrue(bob > 0 && carol > bob && alice > carol, text);
            // From a player the same command opens an inventory instead of printing lines, one
            // head per rank from slot 0, each with the console line's text.
            String gui = console.run("as Alice moneytop");
            assertTrue(gui.contains("[Alice] opened inventory: Top 10 money"), gui);
            assertTrue(gui.contains("slot 0: PLAYER_HEAD #1 Bob - 3,000.00$"));
            assertTrue(gui.contains("slot 1: PLAYER_HEAD #2 Carol - 1,234.50$"));
            assertTrue(gui.contains("slot 2: PLAYER_HEAD #3 Alice - 200.00$"));
            assertTrue(console.run("click Alice 0").contains("[Alice] click on slot 0 cancelled"));
            // After quitting and rejoining, the same click is no longer cancelled.
            assertTrue(console.run("quit Alice", "join Alice", "click Alice 0").contains("[Alice] click on slot 0 not cancelled"));
        }
    }

    @Test
    void paytoggleRefusesPaymentsAndIsKept() throws Exception {
        try (Console console = new Console(dir)) {
            console.run("join Alice", "join Bob");
            assertTrue(console.run("as Bob paytoggle").contains("[Bob] » You no longer accept payments."));
            // The quit and rejoin show the setting was stored, not only held while Bob was online.
            console.run("quit Bob", "join Bob");
            assertTrue(console.run("as Alice pay Bob 10").contains("[Alice] » Bob does not accept payments."));
            assertTrue(console.run("as Bob money").contains("1,000.00$"));
            assertTrue(console.run("as Bob paytoggle").contains("[Bob] » You now accept payments."));
        }
    }

    @Test
    void payMovesTheTaxToTheBankTellsBothAndLogs() throws Exception {
        try (Console console = new Console(dir)) {
            // Sets a tax of 0.1 of each payment; StorageIT finds it as global_tax in the settings
            // table.
            console.run("join Alice", "join Bob", "neco tax 0.1");
            // Alice is charged 100; the tax is 100 × 0.1 = 10 and goes to ServerBank, and Bob
            // receives 100 − 10 = 90; the words after the amount travel as the message.
            String out = console.run("as Alice pay Bob 100 for lunch");
            assertFilled(out);
            assertTrue(out.contains("[Alice] » You sent 90.00$ to Bob (100.00$ charged)."), out);
            assertTrue(out.contains("[Alice] » Tax paid: 10.00$"));
            assertTrue(out.contains("[Bob] » You received 90.00$ from Alice. Message: for lunch"));
            String balances = console.run("as Alice money", "as Alice money Bob", "as Alice money ServerBank");
            // Alice 1000 − 100 = 900, Bob 1000 + 90 = 1090, ServerBank 1000 + 10 = 1010.
            assertTrue(balances.contains("Your balance: 900.00$"), balances);
            assertTrue(balances.contains("Balance of Bob: 1,090.00$"));
            assertTrue(balances.contains("Balance of ServerBank: 1,010.00$"));
            // The log keeps the gross 100 charged, with the tax and message beside it.
            assertTrue(console.run("neco log Alice").contains("PAY_SENT 100.00 To: Bob | Tax: 10.00 | Msg: for lunch"));
        }
    }

    @Test
    void payRefusesBadAmountsMissingFundsUnknownTargetsAndOneself() throws Exception {
        try (Console console = new Console(dir)) {
            console.run("join Alice", "join Bob");
            // 0.5 is a number but falls below the 1.0 minimum, so it gets its own message.
            assertTrue(console.run("as Alice pay Bob 0.5").contains("The amount must be at least 1.0."));
            assertTrue(console.run("as Alice pay Bob abc").contains("That is not a valid amount."));
            // "NaN" is a valid Java double literal, yet it must be refused like text that is no
            // number at all.
            assertTrue(console.run("as Alice pay Bob NaN").contains("That is not a valid amount."));
            assertTrue(console.run("as Alice pay Bob 5000").contains("You do not have enough money."));
            assertTrue(console.run("as Alice pay Nobody 5").contains("Player Nobody was not found."));
            // The target is matched to the payer ignoring case.
            assertTrue(console.run("as Alice pay alice 5").contains("You cannot pay yourself."));
            assertTrue(console.run("as Alice money", "as Bob money").matches("(?s).*Alice.*1,000.00\\$.*Bob.*1,000.00\\$.*"));
        }
    }

    @Test
    void aRequestIsPaidOnAcceptAndDroppedOnDecline() throws Exception {
        try (Console console = new Console(dir)) {
            // This request for 10 is replaced by the one for 25 below: accepting pays 25, and a
            // second accept then finds nothing.
            console.run("join Alice", "join Bob", "as Alice pay request Bob 10");
            String asked = console.run("as Alice pay request Bob 25");
            assertFilled(asked);
            assertTrue(asked.contains("[Alice] » You asked Bob for 25.00$."), asked);
            assertTrue(asked.contains("[Bob] » Alice asks you for 25.00$. Type /pay accept Alice or /pay decline Alice."));
            // No tax was set here, so the 25 moves whole: Bob 1000 − 25 = 975, Alice 1000 + 25 =
            // 1025.
            String paid = console.run("as Bob pay accept alice");
            assertTrue(paid.contains("[Bob] » You paid 25.00$ to Alice."), paid);
            assertTrue(paid.contains("[Alice] » Bob accepted your request and paid you 25.00$."));
            assertTrue(console.run("as Bob money", "as Alice money").matches("(?s).*Bob.*975.00\\$.*Alice.*1,025.00\\$.*"));
            assertTrue(console.run("neco log Bob").contains("REQUEST_SENT 25.00 To: Alice"));
            assertTrue(console.run("as Bob pay accept Alice").contains("[Bob] » You have no request from Alice."));

            console.run("as Alice pay request Bob 5000");
            // Bob has only 975, so the accept fails; the request stays, since the decline below
            // still finds it.
            assertTrue(console.run("as Bob pay accept Alice").contains("You do not have enough money."));
            String declined = console.run("as Bob pay decline Alice");
            assertTrue(declined.contains("[Bob] » You declined the request of Alice."), declined);
            assertTrue(declined.contains("[Alice] » Bob declined your request."));
            assertTrue(console.run("as Bob pay accept Alice").contains("You have no request from Alice."));
            // Neither the failed accept nor the decline moved money.
            assertTrue(console.run("as Bob money").contains("975.00$"));
            assertTrue(console.run("as Alice pay request Bob 0").contains("The amount must be at least 1.0."));
            assertTrue(console.run("as Alice pay request Alice 5").contains("You cannot pay yourself."));
        }
    }

    @Test
    void payallSplitsTheAmountAmongTheOthersWithTax() throws Exception {
        try (Console console = new Console(dir)) {
            // op gives Alice the permission payall needs; Bob, not an op, is refused below.
            console.run("join Alice", "op Alice");
            assertTrue(console.run("as Alice payall 100").contains("No other player is online."));
            console.run("join Bob", "join Carol", "neco tax 0.1");
            assertTrue(console.run("as Bob payall 10").contains("You do not have permission to do that."));
            // Only the others online share: tax 100 × 0.1 = 10 goes to ServerBank and the
            // remaining 90 splits 90 / 2 = 45 each for Bob and Carol; Alice ends at 1000 − 100 =
            // 900.
            String out = console.run("as Alice payall 100 enjoy");
            assertTrue(out.contains("[Bob] » You received 45.00$ from Alice. Message: enjoy"), out);
            assertTrue(out.contains("[Carol] » You received 45.00$ from Alice. Message: enjoy"));
            assertTrue(out.contains("[Alice] » Tax paid: 10.00$"));
            String balances = console.run("as Alice money", "as Alice money ServerBank");
            assertTrue(balances.contains("Your balance: 900.00$"), balances);
            assertTrue(balances.contains("Balance of ServerBank: 1,010.00$"));
            assertTrue(console.run("neco log Carol").contains("PAYALL_RECEIVED 45.00 From: Alice"));
        }
        // Without the check the payer is one of those sharing, and gets that share back.
        Path off = dir.resolve("check-off");
        // A subfolder of dir gives this Console its own config and database, with the online check
        // turned off.
        Console.config(off, "payall_check_online_player: true", "payall_check_online_player: false");
        try (Console console = new Console(off)) {
            // Tax 10 goes to ServerBank and 90 splits between Alice and Bob, 45 each, so Alice has
            // 1000 − 100 + 45 = 945 and Bob 1045.
            console.run("join Alice", "op Alice", "join Bob", "neco tax 0.1", "as Alice payall 100");
            String balances = console.run("as Alice money", "as Alice money Bob", "as Alice money ServerBank");
            assertTrue(balances.contains("Your balance: 945.00$"), balances);
            assertTrue(balances.contains("Balance of Bob: 1,045.00$"));
            assertTrue(balances.contains("Balance of ServerBank: 1,010.00$"));
        }
    }

    @Test
    void aCurrencyAliasShowsPaysListsAndSets() throws Exception {
        try (Console console = new Console(dir)) {
            console.run("join Alice", "join Bob");
            // balance acts as the money currency's own command: alone it shows the balance, and
            // pay, give and top follow as subcommands.
            assertTrue(console.run("as Alice balance").contains("[Alice] » Your balance: 1,000.00$"));
            assertTrue(console.run("as Alice balance pay Bob 10").contains("[Bob] » You received 10.00$ from Alice."));
            assertTrue(console.run("balance give Bob 10").contains("[Console] » Gave 10.00$ to Bob."));
            assertTrue(console.run("as Bob balance give Bob 10").contains("You do not have permission to do that."));
            // Bob's 1000 + 10 paid + 10 given = 1020 puts him first.
            assertTrue(console.run("balance top").contains("#1 Bob - 1,020.00$"));
        }
    }
}
