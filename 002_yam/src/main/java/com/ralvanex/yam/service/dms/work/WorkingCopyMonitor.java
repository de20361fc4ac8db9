/*
 * Watches the current user's checked-out documents on the local mirror and reports edits made to
 * their working-copy files. When DMS is enabled, an asynchronous init loads the local mirror and
 * starts two daemon threads that share the volatile workingCopies snapshot. One thread reloads
 * that snapshot from the mirror service every few seconds. The other scans each listed file and,
 * when a document reports a change, touches the working copy through the DMS service, fires a
 * WorkingCopyModifiedEvent and may store a new revision. Both threads loop forever and outlive
 * exceptions.
 */
package com.ralvanex.yam.service.dms.work;

import com.ralvanex.util.env.ApplicationEnvironment;
import com.ralvanex.yam.model.dms.Document;
import com.ralvanex.yam.model.dms.Revision;
import com.ralvanex.yam.model.dms.mirror.Mirror;
import com.ralvanex.yam.service.dms.DmsService;
import com.ralvanex.yam.service.dms.RevisionStorageService;
import com.ralvanex.yam.service.dms.mirror.MirrorService;
import com.ralvanex.yam.tech.AsynchInit;
import com.ralvanex.yam.tech.ClientConfig;
import com.ralvanex.yam.tech.Initializable;
import com.ralvanex.yam.tech.event.LogonEvent;
import com.ralvanex.yam.ui.jfx.user.UserContext;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import javax.annotation.PostConstruct;
import javax.enterprise.context.ApplicationScoped;
import javax.enterprise.event.Event;
import javax.enterprise.event.Observes;
import javax.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@ApplicationScoped
public class WorkingCopyMonitor {

    private static final Logger log = LoggerFactory.getLogger(WorkingCopyMonitor.class);

    @Inject
    private RevisionStorageService localStorage;

    @Inject
    private UserContext userContext;

    @Inject
    private MirrorService mirrorService;

    @Inject
    private RevisionStorageService revisionStorage;

    @Inject
    private DmsService dmsService;

    @Inject
    private Event<WorkingCopyModifiedEvent> dme;

    @Inject
    private ClientConfig clientConfig;

    /**
     * The list is replaced whole rather than changed in place, and it is volatile so the scanning
     * thread and callers of getWorkingCopies see each new list; it starts empty, so scans do
     * nothing until the first refresh.
     */
    private volatile List<Document> workingCopies = new ArrayList<>();

    /**
     * Set once during the asynchronous init, before either thread starts; both threads dereference
     * it on every pass.
     */
    private Mirror localMirror;

    //<editor-fold defaultstate="collapsed" desc="init">
    @PostConstruct
    private void init() {
        // With DMS disabled no thread starts, and workingCopies stays the empty initial list.
        if (clientConfig.isDmsEnabled()) {
            log.debug("Launching working copy monitor");
            // AsynchInit retries initialize every 3 seconds until it completes, so a failing
            // getLocalMirror call delays the threads rather than stopping them.
            new AsynchInit("Working Copy Monitor", new Initializable() {

                @Override
                public void initialize() throws Exception {
                    log.debug("initialize working copy monitor...");
                    // Must be assigned before the threads start, since both call
                    // localMirror.getId() on their first pass.
                    localMirror = localStorage.getLocalMirror();

                    new WorkingCopyRefreshThread().start();

                    new DocumentModificationThread().start();
                }
            });
        } else {
            log.debug("DMS not enabled. Working copy monitor will not run");
        }
    }
    //</editor-fold>

    //<editor-fold defaultstate="collapsed" desc="startup">
    public void startup(@Observes LogonEvent event) {
        log.info("public void startup(@Observes LogonEvent event) {");
    }
    //</editor-fold>

    //<editor-fold defaultstate="collapsed" desc="refreshWorkingCopies">
    private synchronized void refreshWorkingCopies() {
        // Synchronized because both threads call it; the unmodifiable wrapper keeps callers of
        // getWorkingCopies from altering the shared snapshot.
        workingCopies = Collections.unmodifiableList(mirrorService.getWorkingCopies(localMirror.getId()));
    }
    //</editor-fold>

    public List<Document> getWorkingCopies() {
        return workingCopies;
    }

    //<editor-fold defaultstate="collapsed" desc="DocumentModificationThread">
    private class DocumentModificationThread extends Thread {

        public DocumentModificationThread() {
            super("DocumentModificationThread");
            // Daemon threads, so these endless loops do not keep the JVM running at shutdown.
            setDaemon(true);
        }

        public void run() {
            log.debug("{} starting", Thread.currentThread().getName());
            while (true) {
                try {
                    boolean shouldRefreshWorkingCopyList = false;
                    // Iterates the list reference read when the loop starts, so a refresh that
                    // swaps the list mid-pass does not disturb this pass.
                    for (Document document : workingCopies) {
                        log.debug("Checking locked document for modification {}", document);
                        File f = new File(document.getWorkingCopyPath());
                        if (f.exists()) {
                            // Read once, so the touch call and the autosave log use the same file
                            // timestamp.
                            Date lastModified = new Date(f.lastModified());
                            if (document.isWorkingCopyFileAfterModifiedOn(userContext.getUser(), localMirror)) {
                                log.info("touching working copy " + document);
                                dmsService.touchWorkingCopy(document.getId(), localMirror.getId(), lastModified);
                                dme.fire(new WorkingCopyModifiedEvent(document));
                                shouldRefreshWorkingCopyList = true;
                                // Autosave is decided per user and mirror; when it is set, the
                                // file becomes a new revision of the document.
                                boolean autoSave = document.isWorkingCopyAutoSave(userContext.getUser(), localMirror);
                                if (autoSave) {
                                    log.info("autosaving " + document + " file last modified " + lastModified +  " vs workinkCopyModifiedOn" + document.getWorkingCopyModifiedOn());
                                    Revision r = new Revision(f, userContext.getUser());
                                    revisionStorage.addRevision(document.getId(), r);
                                }
                            }
                        } else {
                            log.warn("Checked out document {} not at expected location {}", document.getTitle(), document.getWorkingCopyPath());
                        }
                    }

                    //If any working copies were touched or uploaded, let the client update the workingCopy list
                    if (shouldRefreshWorkingCopyList) {
                        // Reloads at once and skips the sleep, so the next pass checks documents
                        // as the mirror service now returns them instead of the entries just
                        // touched.
                        refreshWorkingCopies();
                    } else {
                        //Otherwise, sleep until next iteration
                        Thread.sleep(500);
                    }

                } catch (Exception e) {
                    // Any failure ends the current pass early, so documents after the failing one
                    // are checked on the next pass, which starts after a one-second pause.
                    log.warn("Exception fetching list of modified documents", e);
                    try {
                        Thread.sleep(1000);
                    } catch (Exception e2) {
                        log.error("Exception on wait", e2);
                    }
                }

            }
        }
    }
    //</editor-fold>

    //<editor-fold defaultstate="collapsed" desc="WorkingCopyRefreshThread">
    private class WorkingCopyRefreshThread extends Thread {

        public WorkingCopyRefreshThread() {
            super("WorkingCopyRefreshThread");
            setDaemon(true);
        }

        public void run() {
            log.debug("{} starting", Thread.currentThread().getName());
            while (true) {
                try {
                    // If the reload fails, the previous snapshot stays in place and is retried
                    // after the usual wait.
                    refreshWorkingCopies();
                    log.trace("locked documents{} ", workingCopies);
                } catch (Exception e) {
                    log.warn("Exception fetching list of modified documents", e);
                }
                try {
                    Thread.sleep(5000);
                    // Example: in LOCAL with no working copies the thread waits 5 s plus 30 s, so
                    // refreshes come every 35 s instead of every 5 s.
                    if (workingCopies.isEmpty() && clientConfig.getAppConfig().getEnvironment() == ApplicationEnvironment.LOCAL) {
                        Thread.sleep(30000);
                    }
                } catch (Exception e) {
                    log.error("Exception sleeping before refreshing working copies");
                }
            }
        }
    }
    //</editor-fold>
}
