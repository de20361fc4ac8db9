/*
 * Runs a fixed list of migrator classes as one batch. Every migrator is built by reflection, all
 * of them are cleaned in reverse order, and then they are migrated in list order. Unlike
 * AbstractMigrator.run, every clean finishes before any migrate starts. Each migrator's entity
 * managers are closed right after its own migrate, and the first failure stops the batch with a
 * RuntimeException.
 */
package com.ralvanex.yam.db.jpa;

import com.ralvanex.util.lang.Nvl;
import com.ralvanex.util.reflect.ReflectionUtils;
import com.ralvanex.util.validation.ValidationUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 *
 * Runs a list of migrators.
 *
 * @see AbstractMigrator
 */
@Deprecated
public abstract class BatchMigrator {

    private static final Logger log = LoggerFactory.getLogger(BatchMigrator.class);

    /**
     * @return set of migrators in the correct order to be executed.
     */
    public abstract Class<AbstractMigrator>[] getMigrators();

    /**
     * Runs all the migrators here in the correct order
     *
     * @throws Throwable
     */
    public void migrate() throws Throwable {
        migrate(getMigrators());
    }

    /**
     * Runs the passed migrators
     *
     * @param migratorTypes
     * @throws Throwable
     */
    protected void migrate(Class<AbstractMigrator>[] migratorTypes) throws Throwable {
        // Every migrator is built before cleaning starts, and each construction opens its own
        // source and target entity managers through its field initialisers.
        AbstractMigrator[] migrators = new AbstractMigrator[migratorTypes.length];
        for (int i = 0; i < migratorTypes.length; i++) {
            migrators[i] = ReflectionUtils.invokeConstructor(migratorTypes[i]);
        }

        log.info("Cleaning data");

        // Reverse order: for [A, B, C], clean runs C, B, A, while the migrate loop below runs A,
        // B, C.
        for (int i = migratorTypes.length - 1; i >= 0; i--) {
            migrators[i].clean();
        }

        log.info("Migrating data");

        for (AbstractMigrator migrator : migrators) {

            log.info("==========================================================================================");
            log.info("COMMENCING MIGRATION: {}", migrator.getClass().getSimpleName());
            log.info("==========================================================================================");
            long ts = System.currentTimeMillis();
            try {
                migrator.migrate();
            } catch (Exception e) {
                // Constraint violation details from the exception, if any, are appended to the
                // message; the thrown RuntimeException carries only that text, so the original
                // stack trace is only in the log.
                String s = ValidationUtils.getConstraintValidationDetails(e);
                s = "Exception on migrator " + migrator.getClass().getSimpleName() + " " + Nvl.nvl(s);
                log.error(s, e);
                throw new RuntimeException(s);
            } finally {
                // Closes this migrator's entity managers whether migrate succeeded or not.
                migrator.close();
            }

            ts = System.currentTimeMillis() - ts;
            log.info("==========================================================================================");
            log.info("COMPLETED MIGRATION: {}. Took {} ms.", migrator.getClass().getSimpleName(), ts);
            log.info("==========================================================================================");
        }
    }
}
