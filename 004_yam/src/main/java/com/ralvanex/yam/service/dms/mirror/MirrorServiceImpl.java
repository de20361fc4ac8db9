/*
 * Manages mirrors, each identified by MAC address, OS user home and type, and the upload lifecycle
 * of the revisions linked to them. Lookups find or create a device's local mirror and list active
 * shared mirrors on the same broadcast address. Query methods report recently accessed uploaded
 * revisions, the logged-in user's working copies, and the next pending uploads for a mirror.
 * Upload transitions lock the revision row through lockRevision, let Revision decide whether the
 * step is allowed, and publish a nodes-modified event only when it succeeded. Most results leaving
 * the service pass through JPAUtils.copy with a copy group.
 */
package com.ralvanex.yam.service.dms.mirror;

import com.ralvanex.util.jpa.JPAUtils;
import com.ralvanex.util.logging.Logged;
import com.ralvanex.yam.domain.copy.CopyGroupProducer;
import com.ralvanex.yam.model.Base_;
import com.ralvanex.yam.model.dms.Document;
import com.ralvanex.yam.model.dms.Document_;
import com.ralvanex.yam.model.dms.Revision;
import com.ralvanex.yam.model.dms.RevisionSynchStatus;
import com.ralvanex.yam.model.dms.Revision_;
import com.ralvanex.yam.model.dms.mirror.DeviceInfo;
import com.ralvanex.yam.model.dms.mirror.Mirror;
import com.ralvanex.yam.model.dms.mirror.MirrorLayout;
import com.ralvanex.yam.model.dms.mirror.MirrorType;
import com.ralvanex.yam.model.dms.mirror.Mirror_;
import com.ralvanex.yam.model.dms.mirror.NextUpload;
import com.ralvanex.yam.model.dms.mirror.NextUploads;
import com.ralvanex.yam.model.user.User;
import com.ralvanex.yam.service.dms.YamDms;
import com.ralvanex.yam.service.dms.push.DmsEventPublisher;
import com.ralvanex.yam.service.tracking.NotTracked;
import com.ralvanex.yam.service.tracking.Tracked;
import com.ralvanex.yam.service.user.UserServiceLocal;
import com.ralvanex.yam.tech.ServerConfig;
import com.ralvanex.yam.tech.Yam;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.ejb.EJB;
import javax.ejb.LocalBean;
import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.inject.Inject;
import javax.persistence.EntityManager;
import javax.persistence.LockModeType;
import javax.persistence.criteria.CriteriaBuilder;
import javax.persistence.criteria.CriteriaQuery;
import javax.persistence.criteria.Join;
import javax.persistence.criteria.Predicate;
import javax.persistence.criteria.Root;

import lombok.NonNull;

import org.apache.commons.lang3.Validate;
import org.apache.commons.lang3.time.DateUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Mirror service
 * 
 */
@Logged
@Tracked
@Stateless
@LocalBean
public class MirrorServiceImpl implements MirrorService {
        
    private static final Logger log = LoggerFactory.getLogger(MirrorServiceImpl.class);
    
    @Inject @Yam private EntityManager em;
    
    @EJB private UserServiceLocal userService;
    
    @Inject @YamDms private DmsEventPublisher eventService;
    
    @Inject private CopyGroupProducer copyGroupProducer;
    
    @Inject private ServerConfig config;
    
    @Override
    public MirrorLayout getMirrorLayout(@NonNull DeviceInfo deviceInfo, @NonNull MirrorType type) {
        
        //Extract local mirror from shared
        Mirror local=getLocalMirror(deviceInfo, type);
        List<Mirror> shared = getSharedMirrors(deviceInfo, type);
        // Local and shared come from separate JPAUtils.copy calls, so List.remove drops the local
        // mirror only when Mirror.equals matches the two; shared results exclude type LOCAL, so
        // this matters for other types.
        shared.remove(local);
        
        return new MirrorLayout(local, shared);
    }
    
    @Override
    public List<Mirror> getSharedMirrors(DeviceInfo deviceInfo, MirrorType type) {
        CriteriaBuilder cb = em.getCriteriaBuilder();
        CriteriaQuery<Mirror> cq = cb.createQuery(Mirror.class);
        Root<Mirror> root = cq.from(Mirror.class);
        cq.select(root);

        // Shared mirrors are active, share the device's broadcast address and are not LOCAL; the
        // requested type is not used in this query.
        Predicate broadcastAddress = cb.equal(root.get(Mirror_.broadcastAddress), deviceInfo.getBroadcastAddress());
        Predicate notLocal = cb.notEqual(root.get(Mirror_.type), MirrorType.LOCAL);
        Predicate active = cb.equal(root.get(Mirror_.active), true);
        
        cq.where(broadcastAddress, notLocal, active);
        
        List<Mirror> l = em.createQuery(cq).getResultList();
        return JPAUtils.copy(em, copyGroupProducer.newDefaultCopyGroup(Mirror.class), l);
    }
    
    @Override
    public Mirror getLocalMirror(DeviceInfo deviceInfo, MirrorType type) {
        
        CriteriaBuilder cb = em.getCriteriaBuilder();
        CriteriaQuery<Mirror> cq = cb.createQuery(Mirror.class);
        Root<Mirror> root = cq.from(Mirror.class);
        cq.select(root);

        // MAC address, OS user home and type must all match, so the same machine with another OS
        // user or another type gets a separate mirror.
        Predicate macAddress = cb.equal(root.get(Mirror_.macAddress), deviceInfo.getMacAddress());
        Predicate osUserHome = cb.equal(root.get(Mirror_.osUserHome), deviceInfo.getOsUserHome());
        Predicate mirrorType = cb.equal(root.get(Mirror_.type), type);
        
        cq.where(macAddress, osUserHome, mirrorType);
        
        List<Mirror> l = em.createQuery(cq).getResultList();
        
        Mirror ret;
        
        // With no match, a new Mirror owned by the logged-in user is persisted in the current
        // transaction; with several matches, the first in result order wins, as the query has no
        // ORDER BY.
        if(l.isEmpty()) {
            //New mirror, create
            log.info("Creating new Mirror for logged in user: " + userService.getLoggedInUser());
            ret = new Mirror(userService.getLoggedInUser(), deviceInfo, type);
            em.persist(ret);
        }
        else {
            ret = l.get(0);
        }

        return JPAUtils.copy(em, copyGroupProducer.newDefaultCopyGroup(Mirror.class), ret);
    }
    
    
    @Override
    @TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
    public List<String> getRecentlyAccessedRevisions(int days) {
        // The cutoff is now minus the given number of days; with days=7 at noon, only documents
        // accessed after noon seven days earlier qualify, since the comparison is strict.
        Date fromDate = DateUtils.addDays(new Date(), -1 * days);
        // The subquery keeps only the highest-numbered revision of each document, so older
        // uploaded revisions of a recently accessed document never appear.
        String sql = "Select r.id from Revision r " //Select
                + " WHERE r.document.accessedOn > :date " //The document has been accessed in the last 'X' days
                + " AND r.number = (SELECT MAX (r2.number) FROM Revision r2 WHERE r2.document = r.document) " // The revisions is the latest one
                + " AND r.synchStatus = :status ORDER BY r.document.accessedOn DESC";
        
        return em.createQuery(sql, String.class)
             .setParameter("date", fromDate)
             .setParameter("status", RevisionSynchStatus.UPLOADED)
             .getResultList();
        
    }
    
    @Override
    @TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
    @NotTracked(trackOnline=false)
    public List<Document> getWorkingCopies(long mirrorId) {
        User u = userService.getLoggedInUser();
        
        CriteriaBuilder cb = em.getCriteriaBuilder();
        CriteriaQuery<Document> cq = cb.createQuery(Document.class);
        Root<Document> r = cq.from(Document.class);
        // Both conditions must hold: the document is locked by the logged-in user, and its
        // working-copy mirror has the given id.
        cq.where(cb.equal(r.get(Document_.lockedBy), u), cb.equal(r.get(Document_.workingCopyMirror).get(Base_.id), mirrorId));

        List<Document> docs = em.createQuery(cq).getResultList();
        return JPAUtils.copy(em, copyGroupProducer.newNode(), docs);
    }
    
    @NotTracked
    @TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
    @Override
    public NextUploads getNextUploads(long mirrorId, int max, List<String> skip) {
        NextUploads ret = new NextUploads();
        
        //Count how many we have pending uploads
        CriteriaBuilder cb = em.getCriteriaBuilder();
        CriteriaQuery<Long> count = cb.createQuery(Long.class);
        Root<Revision> r = count.from(Revision.class);
        Join<Revision, Mirror> m = r.join(Revision_.mirrors);
        
        // One predicate list feeds both the count query and the fetch query, so the total and the
        // returned uploads use identical filters.
        List<Predicate> whereClause=new ArrayList<>();
         
        whereClause.add(cb.equal(m.get(Mirror_.id), mirrorId));
        whereClause.add(cb.equal(r.get(Revision_.document).get(Document_.removed), false));
        // The skip filter is added only for a non-empty list; an empty list excludes nothing.
        if (!skip.isEmpty()) { //Exclude the revisions the caller asked to skip
            whereClause.add(r.get(Revision_.id).in(skip).not());
        }
        //Revisions pending upload
        Predicate revPendingUpload = cb.equal(r.get(Revision_.synchStatus), RevisionSynchStatus.PENDING_UPLOAD);
        // or if it has been in uploading state for more than 10 seconds, it has stalled, let's try taking it
        Predicate revUploading = cb.equal(r.get(Revision_.synchStatus), RevisionSynchStatus.UPLOADING);
        // A revision in UPLOADING whose progress timestamp is 15 seconds old counts as stalled and
        // is offered again; one updated 5 seconds ago is left alone.
        Date ago10Secs = DateUtils.addSeconds(new Date(), -10);
        Predicate uploadProgressTimestampOld = cb.lessThanOrEqualTo(r.get(Revision_.uploadProgressTimestamp), ago10Secs);
        
        Predicate staledUpload = cb.and(revUploading, uploadProgressTimestampOld);
        
        Predicate pendingUploadOrStaledUpload = cb.or(revPendingUpload, staledUpload);
        
        whereClause.add(pendingUploadOrStaledUpload);
        
        count.where(whereClause.toArray(new Predicate[0]));
        count.select(cb.count(r));
        
        // The total ignores max; for example, 25 matches with max 10 report 25 but return at most
        // 10 uploads.
        ret.setTotalPendingUpload(em.createQuery(count).getSingleResult());
        
        //Fetch the first revisions
        if(ret.getTotalPendingUpload()>0) {
        
            // This runs only for a positive count; otherwise uploads stay as NextUploads was
            // constructed.
            CriteriaQuery<NextUpload> revs = cb.createQuery(NextUpload.class);
            revs.where(whereClause.toArray(new Predicate[0]));
            // Distinct removes duplicate rows the mirrors join can produce; each row becomes a
            // NextUpload built from the revision id and file name.
            revs.distinct(true);
            revs.select(cb.construct(NextUpload.class, r.get(Revision_.id), r.get(Revision_.fileName)));

            ret.setUploads(em.createQuery(revs).setMaxResults(max).getResultList());
        }
        return ret;
    }
    
    
    @Override
    public Revision lockRevision(@NonNull String revisionId) {
        
        // PESSIMISTIC_WRITE holds a row lock until the surrounding transaction ends, so start,
        // progress, complete and cancel calls on the same revision run one after another; the
        // managed entity is returned, not a copy.
        Revision r = em.find(Revision.class, revisionId, LockModeType.PESSIMISTIC_WRITE);
        Validate.notNull(r, "Could not find revision %s", revisionId);
        
        return r;
    }
    
    
    private Mirror findMirror(@NonNull Long mirrorId) {
        Mirror m = em.find(Mirror.class, mirrorId);
        // Validate.notNull throws a NullPointerException with the formatted message when no mirror
        // has that id.
        Validate.notNull(m, "Could not find mirror %s", mirrorId);
        return m;
    }
    
    @Override
    public boolean startUpload(String revisionId) {
        Revision r = lockRevision(revisionId);
        // Revision.startUpload decides whether the transition is allowed; the event fires only
        // when it returns true.
        boolean success =r.startUpload();
        
        if(success) {
            eventService.nodesModified(r.getDocument());
        }
        return success;

    }
    @Override
    public boolean progressUpload(String revisionId,  float progress) {
        Revision r = lockRevision(revisionId);
        // The lock is taken first, as in every upload transition, so progress updates on the same
        // revision are applied one at a time.
        boolean success = r.progressUpload(progress);
        
        // Fire this event only if upload progress events are enabled in the server config
        if (success && config.isDmsUploadsProgressEnabled()) {
            eventService.nodesModified(r.getDocument());
        }
        return success;
    }
    
    
    @Override
    public boolean completeUpload(String revisionId, @NonNull byte[] data) {
        Revision r = lockRevision(revisionId);
        // The mirror list is copied before completeUpload, so the loop below still sees every
        // mirror the revision had, whatever completeUpload changes.
        List<Mirror> l = new ArrayList<>(r.getMirrors());
        boolean success = r.completeUpload(data);
        
        if(success) {
            // Completion notifies for every document from getAllDocuments, unlike the other
            // transitions, which notify only for getDocument.
            eventService.nodesModified(new ArrayList<>(r.getAllDocuments()));
        }
        // The flush writes pending changes to the database before the logs check whether each
        // mirror still lists the revision as pending; it runs even when completion failed.
        em.flush();
        for (Mirror l1 : l) {
            log.info("After flushing complete upload: " + l1.getRevisionsPendingUpload().contains(r));
        }
        return success;
    }

    @Override
    public boolean cancelUpload(String revisionId) {
        Revision r = lockRevision(revisionId);
        // Same lock-then-transition pattern as startUpload, with the event sent only on success.
        boolean success = r.cancelUpload();
        if(success) {
            eventService.nodesModified(r.getDocument());
        }
        return success;
    }

    @Override
    public Mirror save(Mirror mirror) {
        // The argument is replaced by the managed instance from merge, so the returned copy
        // reflects the merged state.
        mirror = em.merge(mirror);
        return JPAUtils.copy(em, copyGroupProducer.newDefaultCopyGroup(Mirror.class), mirror);
    }
}
