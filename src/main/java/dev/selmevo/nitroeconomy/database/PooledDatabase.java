/*
 * Holds one HikariCP pool from connect until disconnect. connect builds the pool from the
 * subclass's poolConfig and then creates the four tables. getConnection lends connections from
 * that pool, and disconnect closes it. Subclasses supply only the pool settings and the log
 * table's key type, so every other statement here has to be valid SQL in both dialects.
 */
package dev.selmevo.nitroeconomy.database;

import dev.selmevo.nitroeconomy.NitroEconomy;

import com.zaxxer.hikari.HikariConfig;
import com.zaxxer.hikari.HikariDataSource;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * The HikariCP pool and the tables that SQLite and MySQL share. The two differ only where their
 * dialects do: how the pool reaches the database and how an auto-increment key is written.
 */
abstract class PooledDatabase implements DatabaseManager {
    protected final NitroEconomy plugin;
    private HikariDataSource dataSource;

    protected PooledDatabase(NitroEconomy plugin) {
        this.plugin = plugin;
    }

    protected abstract HikariConfig poolConfig();

    protected abstract String autoIncrementKey();

    @Override
    public void connect() {
        // The pool must exist before initTables runs, because initTables borrows its connection
        // from the pool.
        dataSource = new HikariDataSource(poolConfig());
        initTables();
    }

    @Override
    public void disconnect() {
        // The null check lets disconnect run even when connect never built a pool.
        if (dataSource != null) dataSource.close();
    }

    @Override
    public Connection getConnection() throws SQLException {
        // Valid only after connect. Closing the returned connection hands it back to the pool.
        return dataSource.getConnection();
    }

    /**
     * The columns are those AccountManager reads and writes. uuid and currency_name together key
     * a balance, so both upsert forms replace its row.
     */
    @Override
    public void initTables() {
        // Try-with-resources closes the statement first and then the connection, which returns it
        // to the pool.
        try (Connection conn = getConnection(); Statement st = conn.createStatement()) {
            // IF NOT EXISTS lets connect run against a database that already exists. It also
            // leaves existing tables as they are, so a column added here never reaches an older
            // database.
            st.executeUpdate("CREATE TABLE IF NOT EXISTS nitro_economy_accounts (uuid VARCHAR(36) PRIMARY KEY, player_name VARCHAR(64), pay_toggle BOOLEAN DEFAULT 1)");
            st.executeUpdate("CREATE TABLE IF NOT EXISTS nitro_economy_balances (uuid VARCHAR(36), currency_name VARCHAR(64), balance DOUBLE, PRIMARY KEY (uuid, currency_name))");
            // Only the id type comes from autoIncrementKey. The rest of the statement is the same
            // for both dialects.
            st.executeUpdate("CREATE TABLE IF NOT EXISTS nitro_economy_logs (id " + autoIncrementKey() + ", player_uuid VARCHAR(36), action VARCHAR(64), amount DOUBLE, details TEXT, timestamp BIGINT)");
            st.executeUpdate("CREATE TABLE IF NOT EXISTS nitro_economy_settings (setting_key VARCHAR(64) PRIMARY KEY, setting_value TEXT)");
        } catch (SQLException e) {
            // The error is printed and not rethrown, so connect still returns with the pool open.
            e.printStackTrace();
        }
    }
}
