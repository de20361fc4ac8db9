/*
 * Once a minute, frees revision content held in the database once every active storage provider
 * also holds it. Each run unlinks the data of up to 20 such revisions, then deletes all
 * RevisionData rows that no revision references. It runs only when DMS, revision data cleanup and
 * batch jobs are all enabled; otherwise the timer cancels itself.
 */
package com.ralvanex.yam.service.dms.storage;

import com.ralvanex.yam.model.dms.Revision;
import com.ralvanex.yam.model.dms.storage.StorageProvider;
import com.ralvanex.yam.tech.ServerConfig;
import com.ralvanex.yam.tech.Yam;

import java.util.List;

import javax.ejb.Schedule;
import javax.ejb.Singleton;
import javax.ejb.Timer;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.inject.Inject;
import javax.persistence.EntityManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Singleton
@TransactionAttribute(TransactionAttributeType.NEVER)
public class RevisionDataCleanupBatch {

    private static final Logger log = LoggerFactory.getLogger(RevisionDataCleanupBatch.class);

    @Inject
    @Yam
    private EntityManager em;

    @Inject
    private ServerConfig serverConfig;

    @Inject
    private StorageProviderService sps;

    @TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
    @Schedule(minute = "*", second = "0", dayOfMonth = "*", month = "*", year = "*", hour = "*", dayOfWeek = "*", persistent = false)
    void deleteRevisionData(Timer timer) {
        try {
            doClean(timer);
        } catch (Throwable e) {
            log.error("Exception cleaning revision data", e);
        }
    }

    private void doClean(Timer timer) {
        log.debug("freeing revision data");

        if (serverConfig.isDmsEnabled() && serverConfig.isDmsRevisionDataCleanupEnabled() && serverConfig.isBatchJobsEnabled()) {

            List<StorageProvider> activeProviders = sps.getActiveProviders();

            // With no active providers both counts would be zero, so every revision with data
            // would qualify; the run stops here instead.
            if (activeProviders.isEmpty()) {
                log.debug("no active providers, returning");
                return;
            } else {
                /*
                 * check if we have any revisions that have had their data offloaded to all active storage adapters
                 */

                String query = "Select r From Revision r "
                        + "WHERE r.data IS NOT NULL AND "
                        + "   (SELECT COUNT(rs) FROM RevisionStorage rs "
                        + "    WHERE rs.revision = r AND rs.provider.active = true)"
                        + "  = (SELECT COUNT(sp) FROM StorageProvider sp "
                        + "    WHERE sp.active = true)";

                long ts = System.currentTimeMillis();
                // A revision qualifies when its storage count on active providers equals the
                // number of active providers. For example, with 3 active providers, a revision
                // stored on 2 of them keeps its data. At most 20 are handled per run.
                List<Revision> revisions = em.createQuery(query).setMaxResults(20).getResultList();
                log.debug("Revisions with data offloaded to all active storage providers: {}", revisions.size());

                for (Revision revision : revisions) {
                    log.debug("Clearing data for revision {}", revision);
                    revision.clearData();
                }
                // Writes the unlinking before the bulk delete, whose NOT EXISTS check reads the
                // database, so the data just cleared counts as unreferenced.
                em.flush();
                ts = System.currentTimeMillis() - ts;
                log.debug("Unlinkging RevisionData from revisions that had been offloaded to all active StorageProviders took {} ms", ts);

                long ts2 = System.currentTimeMillis();
                String deleteRevisionData = "DELETE FROM RevisionData rd WHERE NOT EXISTS "
                        + "(SELECT r.id From Revision r WHERE r.data = rd)";
                // Removes every unreferenced RevisionData row, whether or not it was unlinked in
                // this run.
                int ret = em.createQuery(deleteRevisionData).executeUpdate();
                log.debug("RevisionData objectes deleted from db: {}", ret);
                em.flush();
                ts2 = System.currentTimeMillis() - ts2;
                log.debug("Deleting Revision Data Objects took took {} ms", ts2);
            }

        } else {
            log.debug("dms.revision.data.cleanup.enabled = false in ServerConfig, cancelling timer");
            // Any one of the three settings being off cancels the timer.
            timer.cancel();
        }
    }

}
