/*
 * Every five seconds, fills revisions waiting as copies of another revision, once that master
 * revision is uploaded. Each revision gets its own bean-managed transaction: the master's bytes
 * are read from StorageService, the copy's upload is completed, and on success a modification
 * event for its document is published. Revisions that throw are remembered for the rest of the run
 * so the loop moves past them.
 */
package com.ralvanex.yam.service.dms.storage;

import com.ralvanex.yam.model.dms.Document;
import com.ralvanex.yam.model.dms.Revision;
import com.ralvanex.yam.model.dms.RevisionSynchStatus;
import com.ralvanex.yam.service.dms.YamDms;
import com.ralvanex.yam.service.dms.push.DmsEventPublisher;
import com.ralvanex.yam.tech.ServerConfig;
import com.ralvanex.yam.tech.Yam;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.annotation.Resource;
import javax.ejb.Schedule;
import javax.ejb.Singleton;
import javax.ejb.Timer;
import javax.ejb.TransactionManagement;
import javax.ejb.TransactionManagementType;
import javax.inject.Inject;
import javax.persistence.EntityManager;
import javax.transaction.UserTransaction;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Singleton
@TransactionManagement(TransactionManagementType.BEAN)
public class RevisionCopyBatch {

    private static final Logger log = LoggerFactory.getLogger(RevisionCopyBatch.class);

    @Inject @Yam
    private EntityManager em;
    
    @Inject
    private ServerConfig sc;

    @Resource
    private UserTransaction ut;

    @Inject
    private StorageService storage;

    @Inject @YamDms
    private DmsEventPublisher eventService;

    /**
     * This is a non-persistent timer. It cancels itself on the first tick that finds DMS or batch
     * jobs disabled.
     */
    @Schedule(minute = "*", second = "*/5", dayOfMonth = "*", month = "*", year = "*", hour = "*", dayOfWeek = "*", persistent = false)
    void synch(Timer timer) {
        if (sc.isDmsEnabled() && sc.isBatchJobsEnabled()) {
            try {
                doSync();
            } catch (Throwable e) {
                log.error("Exception syncing revision storage", e);
            }
        } else {
            log.debug("RevisionCopyBatch cancelled as dms or batch jobs not enabled");
            timer.cancel();
        }
    }

    private void doSync() throws Exception {
        boolean more = true;
        // Revisions whose copy failed in this run are skipped until the next run, so a failing
        // revision is not selected again and again.
        Set<String> failed = new HashSet<>();

        while (more) {
            String id = null;
            try {
                ut.begin();
                String query = "Select r From Revision r Where r.synchStatus = :pendingCopy AND r.copyOf.synchStatus = :uploaded ORDER BY r.id";
                // Fetches failed.size() + 1 rows ordered by id. At most failed.size() of them are
                // skipped failures, so an untried revision is found if one exists. For example,
                // with two failures three rows are fetched, and if both failures are among them
                // the third is used.
                List<Revision> l = em.createQuery(query).setParameter("pendingCopy", RevisionSynchStatus.PENDING_COPY).setParameter("uploaded", RevisionSynchStatus.UPLOADED).setMaxResults(failed.size() + 1).getResultList();
                l.removeIf(r -> failed.contains(r.getId()));
                if (!l.isEmpty()) {
                    Revision r = l.get(0);
                    id = r.getId();
                    log.info("Copying revision content of: {}", r);
                    Revision master = r.getCopyOf();
                    byte[] bytes = storage.getRevisionBytes(master);
                    // Only a successful completion publishes an event; the transaction commits
                    // either way.
                    boolean success = r.completeUpload(bytes); //@TODO move this logic to witin the storage service and do via StorageAdapter to at least try to open other streams if this one borks

                    if (success) {
                        eventService.nodesModified(new Document[]{r.getDocument()});
                    }

                } else {
                    log.debug("No Revisions pending copy: ");
                    more = false;
                }
                ut.commit();
            } catch (Exception e) {
                log.error("Exception copying revision content", e);
                // A failure after a revision was chosen only excludes that revision. A failure
                // before one was chosen, such as in the query, ends the run instead of repeating
                // forever.
                if (id != null) {
                    failed.add(id);
                } else {
                    more = false;
                }
                // Rolling back leaves the revision pending copy in the database, so a later run
                // can try it again.
                ut.rollback();
            }
        }
    }
}
