/*
 * Runs the database tool's jobs as separate java processes against a schema rebuilt once before
 * all tests, then checks each job's exit code, its console output and the rows it leaves in the
 * database. All tests share that one schema, so the declared order matters: the migrator test
 * looks for the same UserMessageEmail template content that the Main 1.3.0 test checks was stored.
 * Each job is started by run, which reuses the test JVM's java binary and class path, hands over
 * the connection settings as system properties and returns the exit code and combined output as a
 * Run.
 */
package com.ralvanex.yam.db;

import com.ralvanex.yam.db.v1_5_19.DmsTemplateMigrator_v1_5_19;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.zip.CRC32;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import static org.junit.jupiter.api.Assertions.*;

/**
 * The tool's jobs run as a user runs them, each in its own JVM, on a fresh schema: Main 1.3.0,
 * then DmsTemplateMigrator_v1_5_19.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class MigrationJobsTest {

    /**
     * Runs once for the whole class rather than before each test, so every test after the first
     * works on the rows the earlier jobs wrote.
     */
    @BeforeAll
    static void freshSchema() throws Exception {
        YamTestDb.freshSchema();
    }

    @Test
    @Order(1)
    void main130StoresTheUserMessageEmailTemplateAndExits() throws Exception {
        Run run = run(Main.class, "1.3.0");
        assertEquals(0, run.exit, run.output);

        byte[] odt = YamTestDb.bytes("/templates/UserMessageEmail.odt");
        // getValue gives the CRC32 as an unsigned value in a long, which is compared directly with
        // the CHECKSUM column.
        CRC32 crc = new CRC32();
        crc.update(odt);
        try (Connection c = YamTestDb.connect(); Statement s = c.createStatement();
                ResultSet rs = s.executeQuery("SELECT * FROM TEMPLATE")) {
            // Exactly one TEMPLATE row must exist: this first next() must succeed, and the final
            // next() must find no second row.
            assertTrue(rs.next());
            assertEquals("UserMessageEmail", rs.getString("ID"));
            assertEquals("User Message Email", rs.getString("NAME"));
            assertEquals("CONTENT", rs.getString("TYPE"));
            assertTrue(rs.getBoolean("ACTIVE"));
            assertArrayEquals(odt, rs.getBytes("CONTENT"));
            assertEquals(crc.getValue(), rs.getLong("CHECKSUM"));
            // These three columns are only checked for presence; their contents are not compared
            // with anything.
            assertNotNull(rs.getBytes("WORKINGCOPY"));
            assertNotNull(rs.getBytes("ANALYSIS"));
            assertNotNull(rs.getBytes("THUMBNAIL"));
            assertFalse(rs.next());
        }
    }

    @Test
    @Order(2)
    void mainFailsOnAnUnknownVersion() throws Exception {
        Run run = run(Main.class, "9.9.9");
        // Any non-zero exit code passes; the message check passes the whole output so a failure
        // shows what the job printed.
        assertNotEquals(0, run.exit);
        assertTrue(run.output.contains("Version 9.9.9 not supported"), run.output);
    }

    @Test
    @Order(3)
    void dmsTemplateMigratorMovesTheTemplatesIntoTheTemplatesFolder() throws Exception {
        Run run = run(DmsTemplateMigrator_v1_5_19.class);
        assertEquals(0, run.exit, run.output);

        try (Connection c = YamTestDb.connect(); Statement s = c.createStatement()) {
            // The migrator is expected to create the folder under the fixed id -100, which the
            // next query uses to find the folder's children.
            try (ResultSet rs = s.executeQuery("SELECT * FROM DMSNODE WHERE ID = -100")) {
                assertTrue(rs.next());
                assertEquals("FOL", rs.getString("DTYPE"));
                assertEquals("Templates", rs.getString("TITLE"));
                assertEquals(-1, rs.getLong("PARENT_ID"));
                assertEquals(1, rs.getLong("CREATEDBY_ID"));
            }
            // Joins each template node in that folder to its revision and to the revision's data,
            // so one row holds node, revision and stored bytes; the getters below use positions 1
            // to 8 of this select list.
            try (ResultSet rs = s.executeQuery("SELECT n.TITLE, n.TEMPLATEID, n.DOCMOSISWORKINGREVISIONID, r.ID, r.NUMBER,"
                    + " r.SYNCHSTATUS, r.ADDEDBY_ID, d.BYTES FROM DMSNODE n JOIN DMSREVISION r ON r.DOCUMENT_ID = n.ID"
                    + " JOIN DMSREVISIONDATA d ON d.ID = r.DATA_ID WHERE n.PARENT_ID = -100 AND n.DTYPE = 'TEMPLATE'")) {
                assertTrue(rs.next());
                assertEquals("User Message Email.odt", rs.getString(1));
                assertEquals("UserMessageEmail", rs.getString(2));
                // The node's working revision id must equal the joined revision's id, so the
                // revision it points to is the one holding the bytes compared below.
                assertEquals(rs.getString(4), rs.getString(3));
                assertEquals(1, rs.getInt(5));
                assertEquals("UPLOADED", rs.getString(6));
                assertEquals(1, rs.getLong(7));
                assertArrayEquals(YamTestDb.bytes("/templates/UserMessageEmail.odt"), rs.getBytes(8));
                assertFalse(rs.next());
            }
        }
    }

    /**
     * The child JVM does not inherit the system properties YamTestDb sets in this one, so the
     * javax.persistence.jdbc settings are passed on its command line to point the job at the test
     * schema.
     */
    private static Run run(Class<?> main, String... args) throws Exception {
        List<String> command = new ArrayList<>(Arrays.asList(
                System.getProperty("java.home") + File.separator + "bin" + File.separator + "java",
                "-cp", System.getProperty("java.class.path"),
                "-Djavax.persistence.jdbc.url=" + YamTestDb.SCHEMA_URL,
                "-Djavax.persistence.jdbc.user=" + YamTestDb.USER,
                "-Djavax.persistence.jdbc.password=" + YamTestDb.PASSWORD,
                main.getName()));
        command.addAll(Arrays.asList(args));
        File log = File.createTempFile("yam-db", ".log");
        log.deleteOnExit();
        // Output goes to a temp file rather than a pipe, so a job that prints a lot cannot stall
        // on a full pipe; merging stderr puts its stack traces into Run.output as well.
        Process p = new ProcessBuilder(command).redirectErrorStream(true).redirectOutput(log).start();
        boolean exited = p.waitFor(120, TimeUnit.SECONDS);
        if (!exited) {
            // Killing and waiting here leaves no job still running against the schema when the
            // assertion below fails.
            p.destroyForcibly().waitFor();
        }
        String output = new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8);
        // Asserting only after the log is read puts the job's output into the failure message.
        assertTrue(exited, "did not exit: " + output);
        return new Run(p.exitValue(), output);
    }

    private static final class Run {

        final int exit;
        final String output;

        Run(int exit, String output) {
            this.exit = exit;
            this.output = output;
        }
    }
}
