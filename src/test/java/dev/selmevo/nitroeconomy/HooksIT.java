/*
 * Checks the integrations from outside. The vault and papi console lines call the Vault provider
 * and the PlaceholderAPI expansion the way another plugin would, and the results are compared with
 * what the plugin's own commands show. Balances start at 1,000, so each expected number follows
 * from the amounts moved.
 */
package dev.selmevo.nitroeconomy;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.sql.Connection;
import java.util.concurrent.FutureTask;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The Vault economy provider and the PlaceholderAPI expansion, as other plug-ins call them. */
class HooksIT {

    @TempDir
    Path dir;

    @Test
    void vaultMovesTheSameBalanceThatMoneyShows() throws Exception {
        try (Console console = new Console(dir)) {
            console.run("join Alice");
            // 1,000 plus 50 gives 1050.0. Withdrawing 20 then leaves 1030.0.
            assertTrue(console.run("vault deposit Alice 50").contains("success=true amount=50.0 balance=1050.0"));
            assertTrue(console.run("vault withdraw Alice 20").contains("success=true amount=20.0 balance=1030.0"));
            assertTrue(console.run("vault balance Alice").contains("balance of Alice: 1030.0"));
            assertTrue(console.run("as Alice money").contains("Your balance: 1,030.00$"));
            // A failed call moves nothing: amount is 0.0 and the balance stays at 1030.0.
            assertTrue(console.run("vault withdraw Alice 5000").contains("success=false amount=0.0 balance=1030.0 error=Insufficient funds"));
            assertTrue(console.run("vault deposit Alice -5").contains("success=false amount=0.0 balance=1030.0 error=Cannot deposit a negative amount"));
            // 1030 is below 1031, so has gives false.
            assertTrue(console.run("vault has Alice 1031").contains("has 1031.0: false"));
            // A read that fails while another connection locks the database changes nothing.
            console.run("join Bob", "eco set Bob 500", "quit Bob");
            Connection lock = Console.sqlite(dir);
            // BEGIN EXCLUSIVE on a separate connection blocks the plugin's own connections to the
            // same file.
            lock.createStatement().execute("BEGIN EXCLUSIVE");
            // run waits for the command to finish, so the deposit runs on its own thread while the
            // test holds the lock for 4.5 s and then closes it.
            FutureTask<String> deposit = new FutureTask<>(() -> console.run("vault deposit Bob 100"));
            new Thread(deposit).start();
            Thread.sleep(4500);
            lock.close();
            // deposit.get waits for that thread's output, which reports that the command failed.
            assertTrue(deposit.get().contains("Error in \"vault deposit Bob 100\""));
            // The balance still reads 500.0, so no part of the deposit was stored.
            assertTrue(console.run("vault balance Bob").contains("balance of Bob: 500.0"));
        }
    }

    @Test
    void placeholdersGiveBalancesAndLeaveUnknownOnesAsWritten() throws Exception {
        try (Console console = new Console(dir)) {
            console.run("join Alice", "neco create gems G", "eco give Alice 5", "gems give Alice 7");
            // Money is 1,000 plus 5 and gems is 1,000 plus 7. The unknown placeholder and the
            // coins currency, which does not exist, come back exactly as written.
            String out = console.run("papi Alice Money: %nitroeconomy_balance% Gems: %nitroeconomy_balance_gems% %nitroeconomy_foo% %nitroeconomy_balance_coins%");
            assertTrue(out.contains("[PAPI] Money: 1,005.00 Gems: 1,007.00 %nitroeconomy_foo% %nitroeconomy_balance_coins%"), out);
        }
    }
}
