/*
 * Mirrors DMS revision files into a local data directory, where each file is named by its revision
 * id, and registers documents and revisions with DmsService under this mirror's id. init must run
 * first: it fixes the data directory and the mirror, and starts the background threads. An
 * UploadManager thread asks MirrorService for pending uploads and puts them on a queue. A pool of
 * UploadThreads takes them from that queue and sends each stored file through DmsServletService.
 * The queue and the uploading list are shared, and they are handed over under the uploading list's
 * monitor. The add methods and finished uploads wake the manager early through its own monitor.
 * For mirror types other than LOCAL, a DownloaderThread also pre-fetches recently accessed
 * revisions every 10 seconds.
 */
package com.ralvanex.yam.service.dms.mirror.client;

import com.ralvanex.jfx.DialogUtils;
import com.ralvanex.jfx.concurrent.ApplicationTask;
import com.ralvanex.util.env.ApplicationEnvironment;
import com.ralvanex.util.plaf.win.WindowsShareUtils;
import com.ralvanex.util.progress.ProgressListener;
import com.ralvanex.yam.model.dms.Document;
import com.ralvanex.yam.model.dms.Revision;
import com.ralvanex.yam.model.dms.mirror.Mirror;
import com.ralvanex.yam.model.dms.mirror.MirrorType;
import com.ralvanex.yam.model.dms.mirror.NextUpload;
import com.ralvanex.yam.model.dms.mirror.NextUploads;
import com.ralvanex.yam.service.dms.DirectoryUtils;
import com.ralvanex.yam.service.dms.DmsService;
import com.ralvanex.yam.service.dms.RevisionStorageService;
import com.ralvanex.yam.service.dms.mirror.MirrorService;
import com.ralvanex.yam.service.dms.servlet.DmsServletService;
import com.ralvanex.yam.tech.ClientConfig;
import com.ralvanex.yam.ui.jfx.Main;

import java.awt.HeadlessException;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.stream.Collectors;

import javafx.application.Platform;

import javax.enterprise.context.ApplicationScoped;
import javax.inject.Inject;

import lombok.NonNull;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.Validate;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@ApplicationScoped
public class LocalMirrorClient implements MirrorClient {

    private static final Logger log = LoggerFactory.getLogger(LocalMirrorClient.class);
    @Inject
    private MirrorService mirrorService;
    @Inject
    private DmsService dmsService;
    @Inject
    private ClientConfig clientConfig;
    /**
     * Stays null until init succeeds. The add methods call mirror.getId(), so calling them before
     * init throws a NullPointerException.
     */
    private Mirror mirror;

    /**
     * Set by init. Every revision and thumbnail path from the getFile helpers is resolved under
     * this directory.
     */
    private File dataDirectory;
    @Inject
    private DmsServletService uploader;
    /**
     * Built together with the client but started only in init. The add methods also use it as a
     * monitor so they can wake its timed wait.
     */
    private final UploadManager uploadManager = new UploadManager();
    
    @Inject
    private RevisionStorageService revisionStorage;
    @Override
    public void init(@NonNull Mirror mirror) {

        // A client may be initialised only once; a second call throws IllegalStateException and
        // starts no more threads. The mirror is kept only once it is saved, so a failed init can
        // be retried.
        Validate.validState(this.mirror == null, "client has already been initialised");

        // Records whether init changed the mirror (a new data directory or a share path), so the
        // mirror is saved once, only when needed.
        boolean shouldSave = false;
        String shareName;

        //Create dataDir
        if (mirror.getDataDirectory() == null) {
            dataDirectory = DirectoryUtils.getDataDir(mirror);
            mirror.setDataDirectory(dataDirectory.getAbsolutePath());
            shouldSave = true;
        } else {
            dataDirectory = new File(mirror.getDataDirectory());
        }
        log.debug("Local mirror data dir: {}", dataDirectory);

        // For SAMBA_SERVER a share may be created. SFTP_SERVER throws before any save or thread
        // start. Any other non-LOCAL type simply falls through.
        if (mirror.getType() != MirrorType.LOCAL) {

            if (mirror.getType() == MirrorType.SAMBA_SERVER) {
                // The share is created only while the path is unset. After that the path holds the
                // share name, so later inits skip this block.
                if (mirror.getPath() == null) {
                    // The share name is the app name with spaces removed; for example, "My App"
                    // becomes "MyApp".
                    shareName = clientConfig.getAppName().replaceAll(" ", "");
                    Boolean flag;
                    try {
                        flag = WindowsShareUtils.createSharedFolder(mirror.getIpAddress(), shareName, dataDirectory);
                        // Three outcomes: null means the share already exists, false shows a UAC
                        // error and exits the JavaFX platform, and true only logs.
                        if (flag != null) {
                            if (flag == false) {
                                DialogUtils.showError(Main.getStage(), "Error", "Access Levels", "Please lower UAC levels using Start menu -> User Account Control -> low and restart your computer");
                                Platform.exit();
                            } else {
                                log.debug(shareName + " shared successfully !!");
                            }
                        } else {
                            log.debug("Shared folder \"{}\" already exists in \\\\{}", shareName, mirror.getIpAddress());
                        }
                    } catch (HeadlessException | IOException ex) {
                        log.error("Error while creating share folder for {}", dataDirectory, ex);
                    }
                    mirror.setPath(shareName);
                    shouldSave = true;
                }
            } else if (mirror.getType() == MirrorType.SFTP_SERVER) {
                throw new UnsupportedOperationException("SFTP_SERVER not supported yet");
            }

        }
        if (shouldSave) {
            mirrorService.save(mirror);
        }

        this.mirror = mirror;
        // Thread.start may be called only once per Thread. The validState check at the top stops a
        // second init from reaching this line.
        uploadManager.start();

        log.debug("mirror.getType() {} MirrorType.LOCAL {} ", mirror.getType(), MirrorType.LOCAL);
        if (mirror.getType() != MirrorType.LOCAL) {
            //Start Downloader thread
            new DownloaderThread(90).start();
        }
    }

    private void createSharedFolder(String sharedName) {

        // Builds a fixed path on drive E. mkdir creates only the last directory level and returns
        // false if the parent is missing.
        String folderPath = "E:\\" + sharedName;
        File folder = new File(folderPath);
        // if folder doesn't exists then create 
        if (!folder.exists() && folder.mkdir()) {
            log.debug("{} directory is created!", folderPath);
        }
    }

    @Override
    public void store(@NonNull Revision revision) throws IOException {
        long ts = System.currentTimeMillis();
        File target = getFile(revision);
        // Skips the copy when a file with the expected size already exists. A file of the same
        // length but different content is not replaced.
        if ((target.exists()) && (target.length() == revision.getFileSize())) {
            return;
        }
        log.debug("Storing file at {}", target);
        // Commons IO copyFile overwrites an existing target, for example a partial file whose
        // length did not match.
        FileUtils.copyFile(revision.getFile(), target);
        ts = System.currentTimeMillis() - ts;
        log.debug("Stored {} bytes at {} took {} ms.", target.length(), target, ts);
    }

    @Override
    public Document addRevision(long documentId, Revision revision) throws IOException {
        // The file is stored before the service records the revision against this mirror. If store
        // throws, nothing is registered.
        store(revision);
        return dmsService.addRevision(documentId, mirror.getId(), revision);
    }

    @Override
    public <T extends Document> List<T> addDocuments(long folderId, List<T> documents) throws IOException {
        for (T doc : documents) {
            // If the thread is interrupted, the remaining files are not stored, but every document
            // is still passed to addDocuments below.
            if (!Thread.currentThread().isInterrupted()) {
                store(doc.getHeadRevision());
            }
        }

        long ts = System.currentTimeMillis();
        List<T> ret = dmsService.addDocuments(folderId, mirror.getId(), documents);
        ts = System.currentTimeMillis() - ts;
        log.debug("addDocuments completed service call took {} ms, notifying uploader Thread", ts);
        // notify needs the monitor held. It wakes the UploadManager out of its timed wait in
        // pause, so the new revisions are fetched without waiting out the 10 s period.
        synchronized (uploadManager) {
            uploadManager.notify();

        }
        return ret;
    }

    @Override
    public <T extends Document> T addDocument(long folderId, T document) throws IOException {

        // Relies on the service returning at least one entry for the single document; otherwise
        // get(0) throws.
        return addDocuments(folderId, Collections.singletonList(document)).get(0);
    }

    @Override
    public File getRevision(Revision revision, ProgressListener pl) throws IOException {
        // Reads only the local copy and never downloads. A missing file or a size different from
        // the revision's recorded size both raise an IOException.
        File raw = getFile(revision);
        if (raw.exists()) {
            if (raw.length() != revision.getFileSize()) {
                throw new IOException("Revision length didn't match for " + revision.getId() + " not available at stored: " + raw.length() + " revision file size: " + revision.getFileSize());
            } else {
                return raw;
            }
        } else {
            throw new IOException("Revision " + revision.getId() + " not available at " + raw);
        }
    }

    @Override
    public void storeThumbnail(Revision revision, int maxWidth, int maxHeight, byte[] data) throws IOException {
        log.debug("Storing thumbnail for rev {}", revision.getId());
        // Thumbnails sit next to the revision file and are named by id and size; for example,
        // revision "abc" at 200 by 150 is stored as "abc_200x150".
        File thumb = getFile(revision.getId(), maxWidth, maxHeight);
        log.debug("Thumb: {} exists {}", thumb, thumb.exists());
        // An existing thumbnail is kept as it is. The false flag means the data overwrites rather
        // than appends when the file is written.
        if (!thumb.exists()) {
            FileUtils.writeByteArrayToFile(thumb, data, false);
        }
    }

    @Override
    public byte[] getThumbnail(Revision revision, int maxWidth, int maxHeight, ProgressListener pl) throws IOException {
        File thumbFile = getFile(revision.getId(), maxWidth, maxHeight);
        log.debug("getThumbnail lookedup {} exists {} ", thumbFile, thumbFile.exists());
        // A zero-length thumbnail file counts as missing, so the thumbnail is rebuilt from the
        // revision file.
        if (thumbFile.exists() && thumbFile.length() > 0) {
            return FileUtils.readFileToByteArray(thumbFile);
        }

        File raw = getFile(revision);
        if (raw != null) {
            boolean exists = raw.exists();
            if (!exists) {
                // This task exists only to be handed to revisionStorage as the download's progress
                // listener; its call merely sets a title.
                ApplicationTask at = new ApplicationTask() {
                    @Override
                    protected Object call() throws Exception {
                        updateTitle("Viewing thumbnail of" + revision.getFileName());
                        return null;
                    }
                };
                revisionStorage.getRevision(revision, at);
                // Existence is checked again, because the download may or may not have produced
                // the file.
                exists = raw.exists();
            }

            if (exists) {
                try (FileInputStream is = new FileInputStream(raw)) {
                    try {
                        // The thumbnail built here is returned but not written to disk; only
                        // storeThumbnail saves thumbnails.
                        return Revision.makeThumbnail(revision, is, maxWidth, maxHeight);
                    } catch (IOException |InterruptedException | ExecutionException ex) {
                        // The checked exceptions from makeThumbnail are wrapped so they fit this
                        // method's IOException signature.
                        throw new IOException(ex);
                    }
                }
            } else {
                throw new IOException("Revision " + revision.getId() + " not available at " + raw);
            }
        } else {
            throw new IOException("Revision " + revision.getId() + " not available at " + raw);
        }
    }

    private File getFile(Revision revision) {
        return getFile(revision.getId());
    }

    private File getFile(String revisionId) {
        // A revision file's name is exactly its revision id, with no extension or subdirectory.
        return new File(dataDirectory, revisionId);
    }

    private File getFile(String revisionId, int maxWidth, int maxHeight) {
        return new File(dataDirectory, revisionId + "_" + maxWidth + "x" + maxHeight);
    }

    @Override
    public File checkout(Document document, File dir, ProgressListener pl) throws IOException {
        throw new UnsupportedOperationException("Not supported ");
    }

    @Override
    public <T extends Document> T addDocumentAndWorkingCopy(long folderId, T document) throws IOException {
        // If the thread is interrupted, the file is not copied, but the document is still
        // registered below.
        if (!Thread.currentThread().isInterrupted()) {
            store(document.getHeadRevision());
        }
        long ts = System.currentTimeMillis();
        // Passes the absolute path of the head revision's source file as the working copy
        // location.
        T ret = dmsService.addDocumentAndWorkingCopy(folderId, mirror.getId(), document, document.getHeadRevision().getFile().getAbsolutePath());
        ts = System.currentTimeMillis() - ts;
        log.debug("addCoument completed service call took {} ms, notifying uploader Thread", ts);
        // Wakes the upload manager early, just as addDocuments does.
        synchronized (uploadManager) {
            uploadManager.notify();
        }
        return ret;

    }

    /**
     * Check if the revision file is downloaded and if it's not
     * download it. Do nothing if the file is downloaded. Use this to warm the revision cache for
     * revisions that are probably going to be accessed in the near future
     *
     * @param id the id of the revision to ensure is downloaded
     * @return true if the revision needed to be downloaded and the download was successful
     */
    private boolean downloadRevision(String id) {
        // Returns false both when the file is already present and when a lookup or download fails.
        // True means getRevision returned without throwing; the file's existence is not checked
        // again.
        File f = getFile(id);
        if (!f.exists()) {
            try {

                Revision r = dmsService.findRevision(id);
                try {
                    // The progress callback only logs; no UI task is attached.
                    revisionStorage.getRevision(r, (double progress) -> {
                        log.debug("Downloading " + r.getDocument().getTitle() + " r" + r.getNumber() + " progress=" + progress);
                    });
                } catch (Exception e) {
                    log.warn("Exception downloading revision " + r, e);
                    return false;
                }
            } catch (Exception e) {
                log.warn("Could not get details of revision " + id, e);
                return false;
            }

            return true;
        } else {
            return false;
        }
    }
    
    public File getDataDirectory() {
        return dataDirectory;
    }
    private class DownloaderThread extends Thread {

        /**
         * Lookback window, in days, passed to getRecentlyAccessedRevisions on each pass.
         */
        private int days;

        public DownloaderThread(int days) {
            super("LocalMirrorDownloader");
            setDaemon(true);
            this.days = days;
        }
        @Override
        public void run() {
            log.debug("DownloaderThread startingdays = {} ", days);

        // Runs for the life of the process; as a daemon thread it does not keep the JVM alive.
        // Each pass catches Throwable, so one failure does not end the loop.
        while (true) {
                try  {

                    List<String> ids = mirrorService.getRecentlyAccessedRevisions(days);

                    log.debug("Rcently accessed revisions {} ", ids);

                    int downloadedCount = 0;

                    //Iterate over recently used revisions

                    for (String id : ids) {
                        if (downloadRevision(id)) {
                            downloadedCount++;
                        }
                    }
   
                } catch (Throwable t) {
                    log.warn("Exception DownloaderThread ", t);

                }
                // Checked again after the upload manager's period
                try {
                    // Interruptions are swallowed and the loop goes on.
                    Thread.sleep(10000);
                } catch (InterruptedException e) {
                }
            }
        }
    }

    private class UploadManager extends Thread {

        /**
         * Latest batch from MirrorService. It is written by this thread and read by the upload
         * tasks' progress method for the pending count.
         */
        NextUploads nus;

        /**
         * Uploads fetched but not yet claimed by a worker. The queue is unbounded, so put never
         * blocks.
         */
        private final LinkedBlockingQueue<NextUpload> queue = new LinkedBlockingQueue<>();
        /**
         * Uploads a worker has claimed, kept until its task ends. The list's monitor also guards
         * the handover from the queue, and workers wait on it.
         */
        private final List<NextUpload> uploading = Collections.synchronizedList(new ArrayList<>());

        public UploadManager() {
            super("LocalMirrorClientUploadManager");
            setDaemon(true);
        }

        @Override
        public void run() {
            // Half the processors, but at least one thread; for example, 8 cores give 4 workers
            // and 1 core gives max(1, 0) = 1.
            int threads = Math.max(1, Runtime.getRuntime().availableProcessors() / 2);

            log.info("Will use {} upload threads", threads);

            for (int i = 0; i < threads; i++) {
                new UploadThread(i).start();
            }
            log.debug("UploaderThread starting");

            while (true) {
                // Waits before each fetch, including the first, for up to 10 s or until notified.
                pause();

                try {

                    ArrayList<NextUpload> uploadingCopy;
                    ArrayList<NextUpload> queueCopy;
                    // Workers move items from the queue to uploading while holding this same lock,
                    // so the two copies cannot count one item twice or miss it.
                    synchronized (uploading) {
                        uploadingCopy = new ArrayList<>(uploading);
                        queueCopy = new ArrayList<>(queue);
                    }
                    // Free worker slots; for example, 4 threads with 1 queued and 2 uploading give
                    // 1. Zero or less skips the fetch.
                    int fetchCount = threads - queueCopy.size() - uploadingCopy.size();
                    if (fetchCount <= 0) {
                        log.debug("Not checking for next set of files to upload: fetchCount = {}, queue size = {} queue {}, uploading count = {} uploading = {} ", fetchCount, queueCopy.size(), queueCopy, uploadingCopy.size(), uploadingCopy);

                    } else {
                        log.debug("About to check for the next set of files to upload: fetchCount = {}, queue = {} {}, uploading = {} {} ", fetchCount, queueCopy.size(), queueCopy, uploadingCopy.size(), uploadingCopy);

                        List<String> uploadingIds = uploadingCopy.stream().map(nu -> nu.getId()).collect(Collectors.toList());
                        List<String> queueIds = queueCopy.stream().map(nu -> nu.getId()).collect(Collectors.toList());
                        // Ids already queued or uploading are sent as the skip list, so a fetch
                        // does not hand them out again.
                        List<String> skip = new ArrayList<>();
                        skip.addAll(uploadingIds);
                        skip.addAll(queueIds);
                        nus = mirrorService.getNextUploads(mirror.getId(), fetchCount, skip);

                        log.debug("Called mirrorService.getNextUploads : fetchCount = {}, queue = {} {}, uploading = {} {} got: {}", fetchCount, queueCopy.size(), queueCopy, uploadingCopy.size(), uploadingCopy, nus);

                        if (!nus.getUploads().isEmpty()) {
                            for (NextUpload nu : nus.getUploads()) {
                                queue.put(nu);
                            }
                            synchronized (uploading) {
                                // notifyAll wakes every idle worker waiting on uploading; workers
                                // that find the queue empty go back to waiting.
                                uploading.notifyAll();
                            }

                            log.debug("After adding to Queue = {} uploading = {}", queue, uploading);
                        }
                    }

                } catch (Throwable e) {
                    // Errors are logged, and the loop returns to pause, so a failing fetch is
                    // retried after the next wait.
                    log.warn("UploadManager got error when fetching revisions pending upload. Will sleep", e);
                }
            }
        }

        private void pause() {
            long waitPeriod;
            // Both environments use the same 10 s period.
            if (clientConfig.getAppConfig().getEnvironment() == ApplicationEnvironment.LOCAL) {
                waitPeriod = 10000;
            } else {
                waitPeriod = 10000;
            }
            pause(waitPeriod);
        }

        private void pause(long waitPeriod) {
            try {
                synchronized (this) {
                    long ts = System.currentTimeMillis();
                    // Returns on a notify from the add methods or a finished upload, or when the
                    // period ends. An interrupt also ends the wait and is ignored.
                    wait(waitPeriod);
                    ts = System.currentTimeMillis() - ts;
                    log.trace("Uploader thread woke up after " + ts);
                }
            } catch (InterruptedException e) {
            }
        }

        private class UploadThread extends Thread {

            public UploadThread(int idx) {
                super("LocMirCliUploader-" + idx);
                setDaemon(true);
            }

            @Override
            public void run() {
                log.debug("Starting");
                NextUpload tempNu = null;
                while (true) {
                    log.debug("Polling");
                    try {
                        // Blocks until the manager queues an upload.
                        // Listed as uploading before the task starts, so the manager counts it against
                        // free slots and skips its id.
                        synchronized (uploading) {
                            // Polls again after each wake-up, because notifyAll wakes all workers
                            // and only some will get an item.
                            while ((tempNu = queue.poll()) == null) {
                                uploading.wait();
                            }
                            uploading.add(tempNu);
                        }
                    } catch (InterruptedException e) {
                        log.debug("Exception fetching next upload from queue", e);
                        // An interrupt while waiting is logged, and the worker goes back to
                        // polling.
                        continue;
                    }

                    log.debug("Got upload {}", tempNu.getName());
                    NextUpload nuFinal = tempNu;

                    // The latch makes this worker block until its task has run, so each worker
                    // handles one upload at a time.
                    CountDownLatch cdl = new CountDownLatch(1);
                    ApplicationTask at = new ApplicationTask() {
                        @Override
                        protected Object call() throws Exception {
                            String title = "Uploading " + nuFinal.getName();
                            updateTitle(title);
                            log.debug(title);

                            try {
                                // Uploads the local copy stored under the revision id, as written
                                // by store.
                                File raw = getFile(nuFinal.getId());
                                uploader.uploadRevision(nuFinal.getId(), raw, this);

                                log.debug("Finished uploading " + nuFinal.getName());
                            } catch (Exception e) {
                                // Failures are only logged. The item is still removed from
                                // uploading afterwards, so its id leaves the skip list and a later
                                // fetch may return it again.
                                log.error("Exception uploading " + nuFinal.getName(), e);
                            }
                            // Counted down after the catch, so the worker is released after
                            // success or after a caught exception.
                            cdl.countDown();

                            return null;
                        }

                        @Override
                        public void progress(double progress) {
                            super.progress(progress);
                            // Pending total from the last fetch plus the local queue; for example,
                            // 5 pending and 2 queued show "7 more pending", and 0 clears the
                            // message.
                            long remaining = nus.getTotalPendingUpload() + queue.size();
                            if (remaining > 0) {
                                super.updateMessage(remaining + (" more pending"));
                            } else {
                                super.updateMessage(null);
                            }
                        }
                    };
                    at.launch();

                    try {
                        log.debug("Awaiting on cdl for " + tempNu.getName() + " uploading :" + uploading);
                        // If this wait is interrupted, the worker goes on and removes the item
                        // without waiting for the task to finish.
                        cdl.await();
                        log.debug("exited cdl as " + tempNu.getName() + " task finished uploading = :" + uploading);
                    } catch (InterruptedException ex) {
                        log.error("Exception waiting for ApplicationTask to complete", ex);
                    }

                    // Frees the slot, so the manager's next fetchCount includes it again.
                    uploading.remove(tempNu);
                    log.debug("removed " + tempNu.getName() + " from uploading queue:" + uploading);

                    synchronized (UploadManager.this) {
                        // Wakes the manager so it refills the freed slot without waiting out its
                        // full period.
                        UploadManager.this.notify();
                    }

                }
            }
        }

    }

}
