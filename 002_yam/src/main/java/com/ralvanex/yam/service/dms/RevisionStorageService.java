/*
 * Routes document and revision storage across a list of mirror clients: a local one, plus any
 * shared SMB mirrors from the layout the mirror service returns for this device. Setup is handed
 * to AsynchInit only when DMS is enabled, and the public methods call checkInitialised before they
 * touch mirrorLayout or mirrorClients. Writes add one callable per mirror client to a
 * ParallellTask on the shared executor and return what getOrFail yields. Reads of revisions and
 * thumbnails try each client in list order through a SequentialTask, then fall back to a download
 * through the servlet service, and push what they fetched back to the mirrors in the background.
 */
package com.ralvanex.yam.service.dms;

import com.ralvanex.util.application.JWSUtils;
import com.ralvanex.util.cdi.Cdi;
import com.ralvanex.util.io.RalvanexFileUtils;
import com.ralvanex.util.lang.BasicThreadFactory;
import com.ralvanex.util.plaf.RalvanexFilenameUtils;
import com.ralvanex.util.progress.ProgressListener;
import com.ralvanex.util.redundant.ParallellTask;
import com.ralvanex.util.redundant.SequentialTask;
import com.ralvanex.yam.model.dms.Document;
import com.ralvanex.yam.model.dms.Revision;
import com.ralvanex.yam.model.dms.mirror.DeviceInfo;
import com.ralvanex.yam.model.dms.mirror.Mirror;
import com.ralvanex.yam.model.dms.mirror.MirrorLayout;
import com.ralvanex.yam.model.dms.mirror.MirrorType;
import com.ralvanex.yam.service.dms.mirror.MirrorService;
import com.ralvanex.yam.service.dms.mirror.client.LocalMirrorClient;
import com.ralvanex.yam.service.dms.mirror.client.MirrorClient;
import com.ralvanex.yam.service.dms.mirror.client.SmbMirrorClient;
import com.ralvanex.yam.service.dms.servlet.DmsServletService;
import com.ralvanex.yam.tech.AsynchInit;
import com.ralvanex.yam.tech.ClientConfig;
import com.ralvanex.yam.tech.Initializable;
import com.ralvanex.yam.tech.event.LogonEvent;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.annotation.PostConstruct;
import javax.enterprise.context.ApplicationScoped;
import javax.enterprise.event.Observes;
import javax.inject.Inject;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.Validate;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * One instance per application, so mirrorLayout and mirrorClients, once filled by init, are read
 * by every caller and every worker thread at the same time.
 */
@ApplicationScoped
public class RevisionStorageService implements RevisionStorage {

    private static final Logger log = LoggerFactory.getLogger(RevisionStorageService.class);
    /** any MirrorType -> overrides the local mirror to be of the specified type */
    private static final String JVM_MIRROR_PROPERTY_NAME = "yam.dms.mirror";
    
    @Inject
    private ClientConfig clientConfig;
    
    @Inject
    private MirrorService mirrorService;
    @Inject
    private DmsServletService dmsServletService;
    /**
     * Resolves revision ids to Revisions and handles locking and working-copy records for
     * checkout.
     */
    @Inject
    private DmsService dmsService;

    /**
     * Set by init from the mirror service; the local mirror comes from it for checkout and
     * getLocalMirror.
     */
    private MirrorLayout mirrorLayout;
    /**
     * After init has added the local client, index 0 holds it and shared clients follow in layout
     * order. Sequential reads try the clients in this order.
     */
    private List<MirrorClient> mirrorClients = new ArrayList<>();

    /**
     * One cached pool serves all parallel and sequential tasks and the background push jobs. It is
     * created in an instance initializer, so it exists before the container calls postConstruct.
     */
    private final ExecutorService executorService;
    
    /**
     * Stays null when DMS is disabled. The public methods call checkInitialised on it, so they
     * need DMS enabled.
     */
    private AsynchInit init;
    {
        executorService = Executors.newCachedThreadPool(new BasicThreadFactory("RevisionStorageWorker", true, Thread.NORM_PRIORITY));
    }

    /**
     * Defaults to LOCAL. A set property must match a MirrorType constant name exactly, case
     * included, or valueOf throws IllegalArgumentException: "LOCAL" resolves, "local" throws.
     */
    private static MirrorType getLocalMirrorType() {
        MirrorType ret = MirrorType.LOCAL;
        String val = JWSUtils.getSystemProperty(JVM_MIRROR_PROPERTY_NAME);
        log.debug("Local mirror type as per JVM prop = {}", val);

        if (val != null) {
            ret = MirrorType.valueOf(val);
        }

        log.debug("Resolved mirror type {}", ret);
        return ret;
    }
    
    /**
     * Runs once after injection. With DMS disabled it returns before creating init. Otherwise it
     * wraps init() in an Initializable and gives it to AsynchInit, which owns running it.
     */
    @PostConstruct 
    private void postConstruct() {
        if (!clientConfig.isDmsEnabled()) {
            log.debug("DMS not enabled, Skipping RevisionStorageService initialization");
            return;
        }
        
        log.debug("DMS enabled, initializing RevisionStorageService");
        init = new AsynchInit("RevisionStorageService", new Initializable() {
            @Override
            public void initialize() throws Exception {
               log.debug("initialize in ann.class");
               RevisionStorageService.this.init();
            }
        });
        
    }
    
    /**
     * Reads the device info and the local mirror type first, because the mirror service needs both
     * to build the layout. Only then are the mirror clients created.
     */
    private void init() throws IOException {
        log.debug("before getting deviceInfo.");
        DeviceInfo di = DeviceInfo.localDevice();
        log.debug("Got DeviceInfo: {}", di);
        log.debug("Getting local mirror type");
        MirrorType localMirrorType = getLocalMirrorType();
        log.debug("Local MirrorType = {}", localMirrorType);
        log.debug("Getting mirror layout for = {} {}", di, localMirrorType);

        mirrorLayout = mirrorService.getMirrorLayout(di, localMirrorType);
        
        log.debug("Got mirrorLayout {}", mirrorLayout);

        Mirror localMirror = mirrorLayout.getLocal();
        log.debug("Got local mirror {}", localMirror);
        // The local client is added first, so sequential reads always try the local mirror before
        // any shared one. A failure here is not caught and ends init. A retry keeps the local
        // client and starts the shared ones again.
        if (mirrorClients.isEmpty()) {
            MirrorClient localMirrorClient = Cdi.get(LocalMirrorClient.class);
            log.debug("Got local mirror client {}, calling init", localMirrorClient);
            localMirrorClient.init(localMirror);
            mirrorClients.add(localMirrorClient);
        }
        // Drops shared clients left in the list by an earlier attempt, so the loop below cannot
        // add a mirror twice.
        mirrorClients.subList(1, mirrorClients.size()).clear();

        log.debug("Shared mirrors {}", mirrorLayout.getShared().size());
        for (Mirror mirror : mirrorLayout.getShared()) {
            MirrorClient mc = null;
            // Only SAMBA_SERVER is accepted as a shared type. Catching Throwable means even an
            // Error from one SMB client is logged and skipped, and later operations run on the
            // remaining clients only.
            if (mirror.getType() == MirrorType.SAMBA_SERVER) {
                mc = Cdi.get(SmbMirrorClient.class);
                try {
                    mc.init(mirror);
                    mirrorClients.add(mc);
                } 
                catch (Throwable e) {
                    log.warn("SMB mirror failed initialization. Will not be added", e);
                }
            } 
            else if (mirror.getType() == MirrorType.SFTP_SERVER) {
                // Any non-SMB shared mirror aborts init. The local client has already been added
                // to mirrorClients by then and stays for the retry.
                throw new UnsupportedOperationException("SFTP server not supported yet");
            } 
            else {
                throw new UnsupportedOperationException("Unsupported mirror type " + mirror.getType());
            }

            
        }
        log.debug("init() completed");
    }

    /**
     * The list comes from the layout, not from mirrorClients, so it may include an SMB mirror
     * whose client failed init and was never added.
     */
    public List<Mirror> getManagedMirrors() {
        init.checkInitialised();
        return mirrorLayout.getAll();
    }

    /**
     * Each client stores the revision in its own callable, and getOrFail gives the outcome.
     * getRevisionInternal also calls this in the background to push fetched files back to the
     * mirrors.
     */
    @Override
    public void store(Revision revision) throws IOException {
        
        init.checkInitialised();
        
        ParallellTask tr = new ParallellTask(executorService);

        for (MirrorClient mirror : mirrorClients) {
            tr.addCallable(() -> {
                mirror.store(revision);
                return null;
            });
        }

        tr.getOrFail("Revision store operation failed in all mirrors");
    }
    
    /**
     * Same fan-out as store. The list returned is the one getOrFail yields from the per-mirror
     * results, with no merging done here.
     */
    @Override
    public <T extends Document> List<T> addDocuments(long folderId, List<T> documents) throws IOException {
        
        init.checkInitialised();
        
        ParallellTask<List<T>> tr = new ParallellTask(executorService);

        for (MirrorClient mirror : mirrorClients) {
            tr.addCallable(() -> {
                return mirror.addDocuments(folderId, documents);
            });
        }

        return tr.getOrFail("addDocuments operation failed in all mirrors");
    }

    /**
     * Same pattern as addDocuments for a single document. Each client receives the same document
     * object.
     */
    @Override
    public <T extends Document> T addDocument(long folderId, T document) throws IOException {
        
        init.checkInitialised();
        
        ParallellTask<T> tr = new ParallellTask(executorService);

        for (MirrorClient mirror : mirrorClients) {
            tr.addCallable(new Callable<T>() {
                @Override
                public T call() throws Exception {
                    return mirror.addDocument(folderId, document);
                }
            });
        }

        return tr.getOrFail("Revision store operation failed in all mirrors");
    }

    /**
     * As addDocument, but each client is asked to also create a working copy.
     */
    @Override
    public <T extends Document> T addDocumentAndWorkingCopy(long folderId, T document) throws IOException {
        
        init.checkInitialised();
        
        ParallellTask<T> tr = new ParallellTask(executorService);

        for (MirrorClient mirror : mirrorClients) {
            tr.addCallable(new Callable<T>() {
                @Override
                public T call() throws Exception {
                    log.debug("mirror in addDocumentAndWorkingCopy {} ", mirror);
                    return mirror.addDocumentAndWorkingCopy(folderId, document);
                }
            });
        }

        return tr.getOrFail("Revision store operation failed in all mirrors");
    }

    /**
     * The cast to T is unchecked, so a caller that picks the wrong T sees a ClassCastException
     * only where it uses the result.
     */
    @Override
    public <T extends Document> T addRevision(long documentId, Revision revision) throws IOException {
        
        init.checkInitialised();
        
        ParallellTask<T> tr = new ParallellTask(executorService);

        for (MirrorClient mirror : mirrorClients) {
            tr.addCallable(() -> {
                return (T) mirror.addRevision(documentId, revision);
            });
        }

        return tr.getOrFail("addRevision operation failed in all mirrors");
    }
    
    
    /**
     * Resolves the id through dmsService, then takes the same path as getRevision(Revision).
     */
    public File getRevision(String revisionId, ProgressListener pl) throws IOException {
        init.checkInitialised();
        Revision r = dmsService.findRevision(revisionId);
        return getRevision(r, pl);
    }

    /**
     * Returns a new temp file named from the document title. The caller gets its own file rather
     * than the one fetched from a mirror or the download, and that fetched file is the one pushed
     * back to the mirrors.
     */
    @Override
    public File getRevision(Revision revision, ProgressListener pl) throws IOException {
        
        init.checkInitialised();
        
        File internal = getRevisionInternal(revision, pl);
        File work = RalvanexFileUtils.createTempFile(revision.getDocument().getTitle(), false);
        log.debug("getRevision will attempt to copy {} to {}", internal, work);
        FileUtils.copyFile(internal, work);
        // The copy takes the revision's modification time, not the time of copying.
        work.setLastModified(revision.getModifiedOn().getTime());
        return work;
    }

    @Override
    public File checkout(Document document, File dir, ProgressListener pl) throws IOException {
        
        init.checkInitialised();
        
        // The lock comes first, and the document it returns replaces the argument, so the head
        // revision is read from the locked state.
        // A failure before the working copy is registered releases the lock again.
        document = dmsService.lock(document.getId());

        File workFile;
        try {
            File internal = getRevisionInternal(document.getHeadRevision(), pl);
            log.debug("getRevision will attempt to copy {} to {}", internal, dir);
            // The working file is named by the document's display value inside dir. copyFile
            // overwrites any file already there under that name.
            workFile = new File(dir, document.getDisplayValue());

            // false tells commons-io not to keep the source file's date. The date is set from the
            // head revision after the try instead.
            FileUtils.copyFile(internal, workFile, false);
            // The record ties the head revision to the local mirror's id and the file's absolute
            // path. If this call throws, the catch below unlocks the document.
            dmsService.createWorkingCopy(document.getHeadRevision().getId(), getLocalMirror().getId(), workFile.getAbsolutePath());
        } catch (IOException | RuntimeException e) {
            dmsService.unlock(document.getId());
            throw e;
        }
        workFile.setLastModified(document.getHeadRevision().getModifiedOn().getTime());
        return workFile;
    }
    
    @Override
    public byte[] getThumbnail(Revision revision, int maxWidth, int maxHeight, ProgressListener pl) throws IOException {
        log.debug("Fecthing thumbnail {}", revision);
        
        init.checkInitialised();
        
        // Mirror clients are tried first, in list order, and the direct download is added last as
        // the final fallback.
        SequentialTask<byte[]> tr = new SequentialTask<byte[]>(executorService, pl);

        for (MirrorClient mirror : mirrorClients) {
            tr.addCallable(() -> {
                log.debug("Trying to create thumbnail for {} from mirror {}", revision, mirror);
                byte ret[] = mirror.getThumbnail(revision, maxWidth, maxHeight, tr);
                log.debug("Got thumbnail from {} ret != null {}", mirror, ret != null);
                return ret;
            });
        }

        tr.addCallable(() -> {
            log.debug("Trying to download thumbnail for {} ", revision);

            // The temp file name is built from Revision.getThumbnailFileName and the document
            // extension. The finally block deletes it even when the download or read fails, so
            // only the bytes remain.
            File tempFile = File.createTempFile(Revision.getThumbnailFileName(revision.getFileName(), maxWidth, maxHeight), "." + revision.getDocument().getExtension());
            try {
                dmsServletService.downloadThumbnail(revision.getId(), maxWidth, maxHeight, tempFile, tr);
                log.debug("Downloaded thumbnail for {} ", revision);
                return FileUtils.readFileToByteArray(tempFile);
            } finally {
                FileUtils.deleteQuietly(tempFile);
            }
        });

        byte thumb[] = tr.getOrFail("Could not create preview for " + revision.getId());

        // A null result is returned as is and nothing is pushed to the mirrors.
        if (thumb != null) {
            log.debug("Got preview for ", thumb);
            // asynch push to mirrors, but not essential for current op
            // The push runs in the background so the caller gets the thumbnail without waiting.
            // Its failure is only logged.
            Runnable runnable = () -> {
                try {
                    storeThumbnail(revision, maxWidth, maxHeight, thumb);
                } catch (Throwable e) {
                    log.warn("Failed pushing direct download to mirrors", e);
                }
            };

            log.debug("Pushing thumbnail to mirrors");
            executorService.submit(runnable);
        } else {
            log.debug("Preview not available for {}", revision.getId());
        }

        return thumb;
    }

    /**
     * Fans the thumbnail out to every client. It calls start instead of getOrFail, so no combined
     * result or error is collected here, and the background caller only sees exceptions thrown
     * from start itself.
     */
    private void storeThumbnail(Revision rev, int maxWidth, int maxHeight, byte[] data) {
        ParallellTask tr = new ParallellTask(executorService);
        for (MirrorClient mc : mirrorClients) {
            tr.addCallable(() -> {
                mc.storeThumbnail(rev, maxWidth, maxHeight, data);
                return null;
            });
        }
        tr.start();
    }

    /**
     * Tries each mirror client in order, then a direct download as the last step, and returns the
     * first file the SequentialTask yields. No checkInitialised call is made here, so callers must
     * have made it.
     */
    private File getRevisionInternal(Revision revision, ProgressListener pl) {
        
        SequentialTask<File> tr = new SequentialTask<File>(executorService, pl);

        for (MirrorClient mirror : mirrorClients) {
            tr.addCallable(() -> {
                return mirror.getRevision(revision, tr);
            });
        }

        tr.addCallable(() -> {

            // The base name is cleaned of illegal characters because it comes from the document's
            // base name, which may hold characters the file system rejects.
            String baseName = RalvanexFilenameUtils.replaceIllegalCharacters("yam-dms-" + revision.getDocument().getBaseName());
            File tempFile = File.createTempFile(baseName, "." + revision.getDocument().getExtension());

            dmsServletService.downloadRevision(revision.getId(), tempFile, tr);

            // A download whose length differs from the recorded file size fails this step with
            // IllegalArgumentException instead of returning a partial file. For example, 1000
            // bytes on disk against a recorded size of 1024 fails.
            Validate.isTrue(tempFile.length() == revision.getFileSize(), "downloaded revision length didn't match for " + revision.getId() + "  expected: " + revision.getFileSize(), " downloaded: " + tempFile.length());

            return tempFile;
        });

        log.debug("getRevisionInternal() r={} d=", revision, revision.getDocument());

        File ret = tr.getOrFail("Could not fetch revision from mirrors or via direct download. Revision id=" + revision.getId()
                + ", document=" + revision.getDocument().getTitle());
        // Setting the file on the revision is what lets store push this exact file to the mirrors,
        // the one it came from included.
        revision.setFile(ret);

        // asynch push to mirrors, but not essential for current op
        Runnable storeRevisionRunnable = () -> {
            try {
                store(revision);
            } catch (Throwable e) {
                log.warn("Failed pushing direct download to mirrors", e);
            }
        };

        log.debug("Pushing direct download to mirrors");
        // The push is submitted and not awaited, so the caller gets the file at once. A failed
        // push is only logged.
        executorService.submit(storeRevisionRunnable);

        return ret;
    }
    
    /**
     * The layout's local mirror, which checkout uses as the mirror id for the working copy record.
     */
    public Mirror getLocalMirror() {
        init.checkInitialised();
        return mirrorLayout.getLocal();
    }
    
    /**
     * Only logs. Observing LogonEvent makes the container create this bean when the first logon
     * event fires, which runs postConstruct and starts the mirror setup.
     */
    public void startup(@Observes LogonEvent event) {
        log.info("public void startup(@Observes LogonEvent event) {");
    }

}
