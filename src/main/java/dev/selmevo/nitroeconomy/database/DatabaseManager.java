/*
 * Backend contract whose getConnection supplies AccountManager a fresh Connection per operation,
 * which the caller closes.
 */
package dev.selmevo.nitroeconomy.database;

import java.sql.Connection;
import java.sql.SQLException;

public interface DatabaseManager {
	void connect();
    void disconnect();
    Connection getConnection() throws SQLException;
    void initTables();
}
