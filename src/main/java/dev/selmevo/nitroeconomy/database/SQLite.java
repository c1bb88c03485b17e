/*
 * Points the PooledDatabase pool at a single SQLite file and gives SQLite's way of writing an
 * auto-increment key.
 */
package dev.selmevo.nitroeconomy.database;

import dev.selmevo.nitroeconomy.NitroEconomy;

import com.zaxxer.hikari.HikariConfig;

import java.io.File;

/**
 * The file database.db in the plugin's data folder.
 */
public class SQLite extends PooledDatabase {

    public SQLite(NitroEconomy plugin) {
        super(plugin);
    }

    @Override
    protected HikariConfig poolConfig() {
        HikariConfig config = new HikariConfig();
        // The absolute path keeps the URL independent of the server's working directory.
        config.setJdbcUrl("jdbc:sqlite:" + new File(plugin.getDataFolder(), "database.db").getAbsolutePath());
        // SQLite takes one writer at a time, so the pool keeps a single connection.
        config.setMaximumPoolSize(1);
        return config;
    }

    @Override
    protected String autoIncrementKey() {
        // In SQLite, AUTOINCREMENT is only allowed on an INTEGER PRIMARY KEY column, hence this
        // exact form.
        return "INTEGER PRIMARY KEY AUTOINCREMENT";
    }
}
