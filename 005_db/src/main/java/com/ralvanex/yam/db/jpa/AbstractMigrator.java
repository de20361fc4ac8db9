package com.ralvanex.yam.db.jpa;

import com.ralvanex.util.cdi.Cdi;
import com.ralvanex.util.config.internal.ApplicationPropertiesFactory;
import com.ralvanex.util.logging.slf4j.ConstraintLogger;
import com.ralvanex.util.props.StructuredProperties;

import java.util.List;

import javax.persistence.EntityManager;
import javax.persistence.EntityTransaction;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 *
 * Base class for progamatic Migrators.
 *
 * @see BatchMigrator
 */
public abstract class AbstractMigrator {

    /**
     * SLF4J
     */
    private static final Logger log = LoggerFactory.getLogger(AbstractMigrator.class);
    /**
     * Source EntityManager to an existing database
     */
    //yes, a hack
    protected final EntityManager sourceEm = EmFactory.newSource();
    /**
     * JPA EntityManager for the database we want to populate.
     */
    //yes, a hack
    protected final EntityManager targetEm = EmFactory.newTarget();
    /**
     * Convenience access to the application properties.
     */
    protected StructuredProperties properties;
    /**
     * JPA transaction for the target database
     */
    private final EntityTransaction targetTx = targetEm.getTransaction();

    /**
     * Loads the application properties restricted to the given prefixes, if
     * they are available.
     *
     * @param prefixes
     */
    protected AbstractMigrator(String... prefixes) {
        // Property loading is optional: any failure in the CDI lookup or in building the
        // properties is logged at debug and swallowed, so properties stays null and subclasses
        // must allow for that.
        try {
            ApplicationPropertiesFactory apf = Cdi.get(ApplicationPropertiesFactory.class);
            properties = new StructuredProperties(apf.getAppProperties(), prefixes);
        } catch (Exception e) {
            log.debug("Application Properties not loaded", e);
        }
    }

    /**
     * Runs this migrator
     *
     * @throws Exception
     */
    public final void run() throws Exception {
        try {
            // clean always runs before migrate; if clean throws, migrate is skipped.
            clean();
            migrate();
        } catch (Exception e) {
            // Logs constraint details first, then rethrows the same exception unchanged so callers
            // still see the original type.
            ConstraintLogger.logConstraints(log, e);
            throw e;
        } finally {
            close();
        }
    }

    /**
     * Closes the source (null without a source-PU) and target EntityManagers once the migrator is
     * done; the batch and release runners call it after migrate.
     */
    public final void close() {
        try {
            if (sourceEm != null) {
                sourceEm.close();
            }
        } finally {
            targetEm.close();
        }
    }

    /**
     * Convenience method to start the target transaction
     */
    public final void begin() {
        // All transaction helpers act on the single transaction taken from targetEm at
        // construction; per JPA, calling begin while it is already active throws
        // IllegalStateException.
        targetTx.begin();
    }

    /**
     * Convenience method to commit the target transaction
     */
    public final void commit() {
        targetTx.commit();
    }

    /**
     * Convenience method to rollback the target transaction
     */
    public final void rollback() {
        targetTx.rollback();
    }

    /**
     * Convenience method to persist to the target database
     *
     * @param obj
     */
    public final void persist(Object obj) {
        targetEm.persist(obj);
    }

    /**
     * Convenience method to merge to the target database
     *
     * @param <T>
     * @param entity
     * @return
     */
    public final <T> T merge(T entity) {
        return targetEm.merge(entity);
    }

    /**
     * Convenience method to flush the target database
     *
     */
    public final void flush() {
        targetEm.flush();
    }

    /**
     * Convenience method to search for iotm on the target database
     *
     * @param <T>
     * @param entityClass
     * @param primaryKey
     * @return
     */
    public final <T> T find(Class<T> entityClass, Object primaryKey) {
        return targetEm.find(entityClass, primaryKey);
    }

    /**
     * Convenience method to search for iotm on the target database
     *
     * @param <T>
     * @param entityClass
     * @param primaryKey
     * @return
     */
    public final <T> T find(Class<T> entityClass, Enum primaryKey) {
        // The enum is looked up by name(), so this only finds entities whose id is the String name
        // of the constant.
        return targetEm.find(entityClass, primaryKey.name());
    }

    /**
     * Convenience method to get a single value from the target database
     *
     * @param <T>
     * @param query
     * @param resultClass
     * @return
     */
    public final <T> T querySingle(String query, Class<T> resultClass) {
        // Per JPA, this throws NoResultException on zero rows and NonUniqueResultException on more
        // than one.
        return targetEm.createQuery(query, resultClass).getSingleResult();
    }

    /**
     * Convenience method to run any JPQL query on the target database
     *
     * @param <T>
     * @param query
     * @param resultClass
     * @return
     */
    public final <T> List<T> query(String query, Class<T> resultClass) {
        return targetEm.createQuery(query, resultClass).getResultList();
    }

    /**
     * Convenience method to excecute any JPQL insert/update statement
     *
     * @param query
     * @return number of records impacted
     */
    public final int update(String query) {
        // Per JPA, bulk statements need an active transaction (begin first) and bypass the
        // persistence context, so managed entities are not refreshed.
        return targetEm.createQuery(query).executeUpdate();
    }

    /**
     * Convenience method to truncate a table
     *
     * @param entity
     * @return
     */
    public final int truncate(Class entity) {
        // The JPQL entity name is taken from the simple class name, so this only works when the
        // entity keeps its default name; being a bulk delete, it does not cascade.
        return targetEm.createQuery("delete from " + entity.getSimpleName()).executeUpdate();
    }

    /**
     * Override this method to implement clean strategy. The default behaviour
     * does nothing.
     *
     *
     * @throws Exception
     */
    public void clean() throws Exception {
        //no op
    }

    /**
     * Override this method to implement your migrator migrate, with the source
     * and target databases at your disposal.
     *
     * @throws Exception
     */
    public abstract void migrate() throws Exception;

    /**
     * @return the properties
     */
    public StructuredProperties getProperties() {
        // Null when the application properties could not be loaded in the constructor.
        return properties;
    }
}
