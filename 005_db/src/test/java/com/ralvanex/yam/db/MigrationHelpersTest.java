/*
 * Tests the migration helpers and the migrator base classes against the test database. Each test
 * starts from YamTestDb.freshSchema and a cleared persistence cache, works through EntityManagers
 * from EmFactory.newTarget or runs migrators directly, and checks the outcome with plain JDBC
 * through queryRow and update. Because those reads use a separate connection, they see only
 * committed rows. Release_1_3_0, Batch and Recorder are small subclasses that let the tests drive
 * AbstractReleaseMigrator, BatchMigrator and AbstractMigrator.
 */
package com.ralvanex.yam.db;

import com.ralvanex.yam.db.docmosis.DocmosisMigrator;
import com.ralvanex.yam.db.helper.YamDmsMigrator;
import com.ralvanex.yam.db.helper.YamDmsTemplateMigrator;
import com.ralvanex.yam.db.helper.YamUserMigrator;
import com.ralvanex.yam.db.jpa.AbstractMigrator;
import com.ralvanex.yam.db.jpa.AbstractReleaseMigrator;
import com.ralvanex.yam.db.jpa.BatchMigrator;
import com.ralvanex.yam.db.jpa.EmFactory;
import com.ralvanex.yam.db.v1_3_0.TemplateMigrator_v1_3_0;
import com.ralvanex.yam.db.v1_5_19.DmsTemplateMigrator_v1_5_19;
import com.ralvanex.yam.model.document.UserMessageEmailDocumentModel;
import com.ralvanex.yam.model.dms.Folder;
import com.ralvanex.yam.model.dms.FolderId;
import com.ralvanex.yam.model.template.TemplateType;
import com.ralvanex.yam.model.template.definitions.TemplateDefinition;
import com.ralvanex.yam.model.user.User;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.persistence.EntityManager;

import liquibase.Contexts;
import liquibase.Liquibase;
import liquibase.database.DatabaseFactory;
import liquibase.database.jvm.JdbcConnection;
import liquibase.resource.ClassLoaderResourceAccessor;

import org.eclipse.persistence.jpa.JpaEntityManager;
import org.eclipse.persistence.sessions.server.ServerSession;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

/**
 * The helpers release migrators call, on a fresh schema each.
 */
class MigrationHelpersTest {

    @BeforeEach
    void freshSchema() throws Exception {
        YamTestDb.freshSchema();
        // This must follow freshSchema: the schema is rebuilt outside JPA, so cached entities and
        // preallocated ids from earlier tests would otherwise refer to rows that no longer exist.
        forgetCachedRows();
    }

    /**
     * Nothing the persistence unit cached or preallocated may outlive rows changed behind its back.
     */
    private static void forgetCachedRows() {
        EntityManager em = EmFactory.newTarget();
        // The identity maps and the sequencing belong to the server session rather than to this
        // EntityManager, so clearing them here also affects EntityManagers created later.
        ServerSession session = em.unwrap(JpaEntityManager.class).getServerSession();
        session.getIdentityMapAccessor().initializeAllIdentityMaps();
        // Drops the ids that were preallocated before the schema was rebuilt.
        session.getSequencingControl().resetSequencing();
        em.close();
    }

    @Test
    void userAndRootAreFoundOrCreated() throws Exception {
        EntityManager em = EmFactory.newTarget();
        em.getTransaction().begin();
        User admin = YamUserMigrator.findOrCreateUser(em, User.class, "admin");
        // On a fresh schema the first user created gets id 1; the root-folder checks below rely on
        // this.
        assertEquals(1L, admin.getId());
        YamUserMigrator.findOrCreateUser(em, User.class, "guest");
        assertEquals(FolderId.ROOT.getId(), YamDmsMigrator.getOrCreateRoot(em, admin).getId());
        em.getTransaction().commit();
        // The expected row has the new user's user name in the password column and both flags
        // false.
        assertEquals("guest false false", queryRow("SELECT PASSWORD, ACTIVE, CHANGEPASSWORD FROM YAMUSER WHERE USERNAME = 'guest'"));

        // The root row is deleted with SQL behind JPA's back. The cache must then be cleared
        // again, or getOrCreateRoot would find the removed folder in memory.
        update("DELETE FROM DMSNODE WHERE ID = -1");
        forgetCachedRows();
        em = EmFactory.newTarget();
        em.getTransaction().begin();
        // The creator is read again through the new EntityManager, because admin belongs to the
        // earlier one.
        Folder root = YamDmsMigrator.getOrCreateRoot(em, em.find(User.class, 1L));
        em.getTransaction().commit();
        assertEquals(FolderId.ROOT.getId(), root.getId());
        // The recreated root has no parent and was created by user 1; queryRow shows the SQL NULL
        // as "null".
        assertEquals("Documents null 1", queryRow("SELECT TITLE, PARENT_ID, CREATEDBY_ID FROM DMSNODE WHERE ID = -1"));
    }

    @Test
    void dmsTemplateMigratorAddsARevisionOnEachRun() throws Exception {
        List<TemplateDefinition> definitions = Collections.singletonList(UserMessageEmailDocumentModel.TEMPLATE);
        EntityManager em = EmFactory.newTarget();
        em.getTransaction().begin();
        // the built-in yam templates with a file here (three of four) are added too; a missing one is skipped
        new YamDmsTemplateMigrator().migrateAll(em, definitions);
        // Committed between the two runs so that the second run sees the first run's nodes and
        // revisions.
        em.getTransaction().commit();
        em.getTransaction().begin();
        new YamDmsTemplateMigrator().migrate(em, definitions);
        em.getTransaction().commit();

        assertEquals("Templates -1", queryRow("SELECT TITLE, PARENT_ID FROM DMSNODE WHERE ID = -100"));
        // The second run added a revision to the existing node instead of creating a new node, so
        // its working revision is number 2.
        assertEquals("UserMessageEmail.odt -100 2", queryRow("SELECT n.TITLE, n.PARENT_ID, r.NUMBER FROM DMSNODE n"
                + " JOIN DMSREVISION r ON r.ID = n.DOCMOSISWORKINGREVISIONID WHERE n.TEMPLATEID = 'UserMessageEmail'"));
        // Five revisions in all: three for the built-in templates, which only migrateAll adds, and
        // two for UserMessageEmail, one from each run.
        assertEquals("5", queryRow("SELECT COUNT(*) FROM DMSREVISION"));

        TemplateDefinition missing = new TemplateDefinition("Missing", "Missing", "Missing.odt", TemplateType.CONTENT);
        em.getTransaction().begin();
        Exception e = assertThrows(RuntimeException.class,
                () -> new YamDmsTemplateMigrator().migrate(em, Collections.singletonList(missing)));
        // Rolled back so nothing from the failed migration is committed.
        em.getTransaction().rollback();
        assertTrue(e.getMessage().startsWith("Could not find app template: /templates/Missing.odt"), e.getMessage());
    }

    @Test
    void batchMigratorRunsTheMigratorsInOrder() throws Throwable {
        new Batch().migrate();
        // TemplateMigrator_v1_3_0 runs first; DmsTemplateMigrator_v1_5_19 then adds the template's
        // node under the templates folder (-100).
        assertEquals("User Message Email.odt UserMessageEmail",
                queryRow("SELECT TITLE, TEMPLATEID FROM DMSNODE WHERE PARENT_ID = -100"));

        // the template exists now: 1.3.0 fails and the batch stops with it
        Exception e = assertThrows(RuntimeException.class, () -> new Batch().migrate());
        assertTrue(e.getMessage().startsWith("Exception on migrator TemplateMigrator_v1_3_0"), e.getMessage());
    }

    @Test
    void docmosisMigratorRegeneratesTheAnalyses() throws Exception {
        new TemplateMigrator_v1_3_0().migrate();
        new DocmosisMigrator().migrate();
        // Each column is an IS NOT NULL test, so "true true true" means that the working copy, the
        // analysis and the thumbnail of the first template row are all set.
        assertEquals("true true true", queryRow("SELECT WORKINGCOPY IS NOT NULL, ANALYSIS IS NOT NULL, THUMBNAIL IS NOT NULL FROM TEMPLATE"));
    }

    @Test
    void releaseMigratorRunsItsMigratorsFromLiquibase() throws Exception {
        try (Connection c = YamTestDb.connect()) {
            // The changelog is read from the classpath and run on this connection; the connection
            // is closed once update returns.
            new Liquibase("db/release-changelog.xml", new ClassLoaderResourceAccessor(),
                    DatabaseFactory.getInstance().findCorrectDatabaseImplementation(new JdbcConnection(c)))
                    .update(new Contexts());
        }
        assertEquals("UserMessageEmail", queryRow("SELECT ID FROM TEMPLATE"));
        // The change set of release 1.3.0 is recorded in the changelog table, so Liquibase counts
        // it as applied.
        assertEquals("1.3.0", queryRow("SELECT ID FROM DATABASECHANGELOG"));
    }

    @Test
    void runCleansThenMigratesAndRethrows() throws Exception {
        Recorder ok = new Recorder(null);
        ok.run();
        // run calls clean before migrate.
        assertEquals(List.of("clean", "migrate"), ok.calls);

        IllegalStateException failure = new IllegalStateException("failed");
        Recorder failing = new Recorder(failure);
        // The failure is rethrown as the same instance, not wrapped in another exception.
        assertSame(failure, assertThrows(IllegalStateException.class, failing::run));
    }

    /**
     * Release 1.3.0 as a Liquibase custom change (db/release-changelog.xml).
     */
    public static class Release_1_3_0 extends AbstractReleaseMigrator {

        /**
         * Only the 1.3.0 template migrator belongs to this release.
         */
        @Override
        public void listMigrators(List<Class<? extends AbstractMigrator>> migrators) {
            migrators.add(TemplateMigrator_v1_3_0.class);
        }
    }

    /**
     * The unchecked warning comes from returning a raw Class array typed as
     * Class<AbstractMigrator>[].
     */
    @SuppressWarnings({"deprecation", "unchecked"})
    private static class Batch extends BatchMigrator {

        @Override
        public Class<AbstractMigrator>[] getMigrators() {
            // The array order is the order in which the batch runs the migrators.
            return new Class[]{TemplateMigrator_v1_3_0.class, DmsTemplateMigrator_v1_5_19.class};
        }
    }

    /**
     * Records each call so a test can check the order that run uses; migrate throws the given
     * failure, if any, after recording the call.
     */
    private static class Recorder extends AbstractMigrator {

        final List<String> calls = new ArrayList<>();
        final Exception failure;

        Recorder(Exception failure) {
            this.failure = failure;
        }

        @Override
        public void clean() {
            calls.add("clean");
        }

        @Override
        public void migrate() throws Exception {
            calls.add("migrate");
            if (failure != null) {
                throw failure;
            }
        }
    }

    /**
     * The first row's columns, separated by spaces.
     */
    private static String queryRow(String sql) throws Exception {
        try (Connection c = YamTestDb.connect(); Statement s = c.createStatement(); ResultSet rs = s.executeQuery(sql)) {
            // Fails with the SQL as its message when there is no row; any rows after the first are
            // ignored.
            assertTrue(rs.next(), sql);
            List<String> values = new ArrayList<>();
            for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++) {
                // String.valueOf turns SQL NULL into "null" and booleans into "true" or "false".
                values.add(String.valueOf(rs.getObject(i)));
            }
            return String.join(" ", values);
        }
    }

    private static void update(String sql) throws Exception {
        // Runs on its own connection, outside any EntityManager.
        try (Connection c = YamTestDb.connect(); Statement s = c.createStatement()) {
            s.executeUpdate(sql);
        }
    }
}
