package com.ralvanex.yam.db.jpa;

import com.ralvanex.util.cdi.Cdi;
import com.ralvanex.yam.db.LiquibaseMigrator;

import java.util.ArrayList;
import java.util.List;

import liquibase.change.custom.CustomTaskChange;
import liquibase.database.Database;
import liquibase.exception.CustomChangeException;
import liquibase.exception.SetupException;
import liquibase.exception.ValidationErrors;
import liquibase.resource.ResourceAccessor;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A Release Migrator is passed a list of AbstractMigrator classes that it
 * executes in sequence. The instance of the migrator is obtained using CDI.
 *
 */
public abstract class AbstractReleaseMigrator implements CustomTaskChange {

    private static final Logger log = LoggerFactory.getLogger(AbstractReleaseMigrator.class);

    @Override
    public String getConfirmationMessage() {
        // For example, a migrator in com.ralvanex.yam.db.v1_3_0 reports "com.ralvanex.yam.db.v1_3_0
        // completed".
        return getClass().getPackage().getName() + " completed";
    }

    @Override
    public void setUp() throws SetupException {
    }

    @Override
    public void setFileOpener(ResourceAccessor resourceAccessor) {
    }

    @Override
    public ValidationErrors validate(Database database) {
        return null;
    }

    /**
     * Fill the passed list with migrators that need to be executed for this
     * release in the correct sequence
     *
     * @param migrators
     */
    public abstract void listMigrators(List<Class<? extends AbstractMigrator>> migrators);

    @Override
    public void execute(Database database) throws CustomChangeException {
        log.debug("{} begins", getClass().getName());
        // Migrators resolve classes through the loader that loaded LiquibaseMigrator; the thread
        // keeps this loader after execute returns.
        Thread.currentThread().setContextClassLoader(LiquibaseMigrator.class.getClassLoader());

        List<Class<? extends AbstractMigrator>> migrators = new ArrayList<>();
        listMigrators(migrators);

        try {
            for (Class<? extends AbstractMigrator> migrator : migrators) {
                log.debug("{} begins", migrator.getName());
                // Only migrate() is called, not run(), so a migrator's clean() never runs on this
                // path; instances come from CDI, not from new.
                AbstractMigrator m = Cdi.get(migrator);
                try {
                    m.migrate();
                } finally {
                    m.close();
                }
                log.debug("{} ends", migrator.getName());
            }
        } catch (Exception e) {
            // The first failure stops the loop, so later migrators in the list do not run;
            // wrapping it lets Liquibase fail the change.
            log.error(e.toString());
            throw new CustomChangeException(e);
        }
        log.debug("{} ends", getClass().getName());
    }
}
