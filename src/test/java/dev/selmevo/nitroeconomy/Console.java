/*
 * Wraps one StandInServer running in-process on a working folder and captures everything it prints
 * into a byte buffer, which run drains after each batch of lines. Static helpers prepare
 * config.yml, open the plugin's SQLite file directly and run single statements against it, so
 * tests can check stored state alongside printed output. close stops the server, which is why
 * tests use try-with-resources.
 */
package dev.selmevo.nitroeconomy;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.UUID;

import standin.StandInServer;

/**
 * The stand-in server, run in-process on a folder with the built plug-in jar, fed console lines
 * as a user types them.
 */
final class Console implements AutoCloseable {
    /**
     * Everything the server prints collects here until run resets the buffer.
     */
    private final ByteArrayOutputStream buffer = new ByteArrayOutputStream();
    private final StandInServer server;
    final Path dataFolder;

    Console(Path work) throws Exception {
        dataFolder = work.resolve("plugins/NitroEconomy");
        // The PrintStream flushes automatically, so output reaches the buffer with no explicit
        // flush. The jar path is relative to the build's working directory.
        server = new StandInServer(work.toFile(), new File("target/NitroEconomy.jar"), new PrintStream(buffer, true, StandardCharsets.UTF_8));
        server.start();
    }

    /** Runs the lines and returns all printed since the last call, colour codes left out. */
    String run(String... lines) {
        for (String line : lines) server.run(line);
        // The pattern removes § together with whatever single character follows it.
        String out = buffer.toString(StandardCharsets.UTF_8).replaceAll("§.", "");
        buffer.reset();
        return out;
    }

    @Override
    public void close() {
        server.stop();
    }

    /** Writes the jar's config.yml with each pair of texts replaced, before the plug-in starts. */
    static void config(Path work, String... replacements) throws IOException {
        String config = Files.readString(Path.of("src/main/resources/config.yml"));
        // Replacements are read as (old, new) pairs and applied in order to the whole text, so the
        // count must be even.
        for (int i = 0; i < replacements.length; i += 2) config = config.replace(replacements[i], replacements[i + 1]);
        Files.createDirectories(work.resolve("plugins/NitroEconomy"));
        Files.writeString(work.resolve("plugins/NitroEconomy/config.yml"), config);
    }

    /** The plug-in's SQLite database in that working folder. */
    static Connection sqlite(Path work) throws SQLException {
        // A separate DriverManager connection, outside the plugin's pool. Whoever receives it, or
        // sql, closes it.
        return DriverManager.getConnection("jdbc:sqlite:" + work.resolve("plugins/NitroEconomy/database.db"));
    }

    /** Runs one statement and closes the connection; a query gives its first value, or null. */
    static String sql(Connection conn, String sql, Object... params) throws SQLException {
        // Naming conn in the try closes the connection that was passed in.
        try (conn; PreparedStatement ps = conn.prepareStatement(sql)) {
            // JDBC parameters are numbered from 1.
            for (int i = 0; i < params.length; i++) ps.setObject(i + 1, params[i]);
            // execute returns false for an update, and the method then returns null.
            if (!ps.execute()) return null;
            try (ResultSet rs = ps.getResultSet()) {
                return rs.next() ? rs.getString(1) : null;
            }
        }
    }

    /** The UUID that offline mode gives a name, as the stand-in server does. */
    static String uuid(String name) {
        // nameUUIDFromBytes builds a type 3 UUID from the MD5 of the bytes, so the same name
        // always gives the same UUID.
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)).toString();
    }
}
