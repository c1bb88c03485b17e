/*
 * Gives PooledDatabase a HikariCP setup that reaches a MySQL server, and MySQL's way of writing an
 * auto-increment key.
 */
package dev.selmevo.nitroeconomy.database;

import dev.selmevo.nitroeconomy.NitroEconomy;

import com.zaxxer.hikari.HikariConfig;

/**
 * The server named by the database.mysql keys of the config.
 */
public class MySQL extends PooledDatabase {

    public MySQL(NitroEconomy plugin) {
        super(plugin);
    }

    @Override
    protected HikariConfig poolConfig() {
        HikariConfig config = new HikariConfig();
        config.setJdbcUrl("jdbc:mysql://" + plugin.getConfig().getString("database.mysql.host", "localhost")
                + ":" + plugin.getConfig().getString("database.mysql.port", "3306")
                + "/" + plugin.getConfig().getString("database.mysql.database", "nitroeconomy"));
        // The pool size is not set here, so HikariCP's own default applies.
        config.setUsername(plugin.getConfig().getString("database.mysql.username", "root"));
        config.setPassword(plugin.getConfig().getString("database.mysql.password", ""));
        return config;
    }

    @Override
    protected String autoIncrementKey() {
        return "INT AUTO_INCREMENT PRIMARY KEY";
    }
}
