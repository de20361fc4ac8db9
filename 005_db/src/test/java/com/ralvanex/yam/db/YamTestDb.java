package com.ralvanex.yam.db;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * The tests' PostgreSQL database: settings from the system properties yam.db.url, yam.db.user and
 * yam.db.password (localhost defaults); the tests work in their own schema (yam.db.schema, default
 * yam_test), loaded afresh from yam-schema.sql and yam-data.sql.
 */
public final class YamTestDb {

    public static final String URL = System.getProperty("yam.db.url", "jdbc:postgresql://localhost:5432/yam");
    public static final String USER = System.getProperty("yam.db.user", "yam");
    public static final String PASSWORD = System.getProperty("yam.db.password", "yam");
    public static final String SCHEMA = System.getProperty("yam.db.schema", "yam_test");

    /**
     * The URL the tool runs on: the test schema is the connection's current schema.
     */
    public static final String SCHEMA_URL = URL + (URL.contains("?") ? "&" : "?") + "currentSchema=" + SCHEMA;

    static {
        // EclipseLink reads the connection of the persistence units from these
        System.setProperty("javax.persistence.jdbc.url", SCHEMA_URL);
        System.setProperty("javax.persistence.jdbc.user", USER);
        System.setProperty("javax.persistence.jdbc.password", PASSWORD);
    }

    private YamTestDb() {
    }

    public static Connection connect() throws SQLException {
        return DriverManager.getConnection(SCHEMA_URL, USER, PASSWORD);
    }

    /**
     * Drops the test schema and creates it again with the schema and first data of a fresh install.
     */
    public static void freshSchema() throws SQLException, IOException {
        try (Connection c = DriverManager.getConnection(URL, USER, PASSWORD); Statement s = c.createStatement()) {
            s.execute("DROP SCHEMA IF EXISTS " + SCHEMA + " CASCADE");
            s.execute("CREATE SCHEMA " + SCHEMA);
        }
        try (Connection c = connect(); Statement s = c.createStatement()) {
            for (String script : new String[]{"/db/yam-schema.sql", "/db/yam-data.sql"}) {
                for (String sql : read(script).split(";\\s*\\n")) {
                    String statement = sql.replaceAll("(?m)^--.*$", "").trim();
                    if (!statement.isEmpty()) {
                        s.execute(statement);
                    }
                }
            }
        }
    }

    public static String read(String resource) throws IOException {
        return new String(bytes(resource), StandardCharsets.UTF_8);
    }

    public static byte[] bytes(String resource) throws IOException {
        try (InputStream in = YamTestDb.class.getResourceAsStream(resource)) {
            if (in == null) {
                throw new IOException(resource + " not found");
            }
            return in.readAllBytes();
        }
    }
}
