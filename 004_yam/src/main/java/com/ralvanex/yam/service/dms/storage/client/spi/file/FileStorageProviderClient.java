/*
 * Mirrors document revisions into a local folder, one file per revision named by its id. For each
 * revision of a document that is not yet synched to this provider, synch downloads the content
 * through StorageService into a temp file and moves it into place, unless the revision is removed.
 * It then records a file storage entry on the revision and through NodeSynchService. Revisions
 * that are synched and removed get their file hard-deleted, but only when every copy of the
 * revision is uploaded. Reads open the stored file directly.
 */
package com.ralvanex.yam.service.dms.storage.client.spi.file;

import com.ralvanex.yam.model.dms.Document;
import com.ralvanex.yam.model.dms.Node;
import com.ralvanex.yam.model.dms.Revision;
import com.ralvanex.yam.model.dms.RevisionSynchStatus;
import com.ralvanex.yam.model.dms.storage.NodeStorage;
import com.ralvanex.yam.model.dms.storage.spi.file.FileRevisionStorage;
import com.ralvanex.yam.model.dms.storage.spi.file.FileStorageProvider;
import com.ralvanex.yam.service.dms.storage.NodeSynchService;
import com.ralvanex.yam.service.dms.storage.RevisionStream;
import com.ralvanex.yam.service.dms.storage.StorageService;
import com.ralvanex.yam.service.dms.storage.client.StorageProviderClient;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Date;

import javax.inject.Inject;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.Validate;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FileStorageProviderClient implements StorageProviderClient<FileStorageProvider> {

    private static final Logger log = LoggerFactory.getLogger(FileStorageProviderClient.class);

    /**
     * Both fields are set only by init, so every other method needs init to run first.
     */
    private FileStorageProvider provider;
    private File dir;

    @Inject
    private StorageService storageService;

    @Inject
    private NodeSynchService nodeSynchService;

    @Override
    public Class<FileStorageProvider> getProviderClass() {
        return FileStorageProvider.class;
    }

    @Override
    public FileStorageProvider getProvider() {
        return provider;
    }

    @Override
    public void init(FileStorageProvider storageProvider) throws Exception {
        this.provider = storageProvider;
        this.dir = new File(provider.getFolder());
        this.dir.mkdirs();
    }

    @Override
    public void synch(Node node) throws Exception {
        NodeStorage ns = node.getNodeStorage(provider);
        // Fails with an exception when the node has no storage entry for this provider, before any
        // revision is touched.
        Validate.notNull(ns, "Node storage not initialized for %s on provider %s", node, provider);
        // Nodes that are not documents pass the check above but are otherwise left alone.
        if (node instanceof Document) {
            Document doc = (Document) node;
            for (Revision revision : doc.getRevisions()) {

                log.debug("Checking synch status of revision {}", revision);
                // A fresh storage record stamped with the current time is built on each pass; it
                // is only stored when the revision is not yet synched.
                FileRevisionStorage frs = new FileRevisionStorage(provider, revision);
                frs.setSynchedOn(new Date());
                if (!revision.isSynched(provider)) {
                    if (!revision.isRemoved()) {

                        // The download goes to a temp file first, so the target is replaced only
                        // after the full content has been copied.
                        File temp = File.createTempFile("yam-dms-revision-download", revision.getId());
                        temp.deleteOnExit();
                        try (final RevisionStream revisionDownload = storageService.getRevisionStream(revision.getId())) {
                            try (FileOutputStream fos = new FileOutputStream(temp)) {
                                IOUtils.copy(revisionDownload.getInputStream(), fos);
                            }
                        }
                        // Any existing target is deleted first because commons-io moveFile refuses
                        // to overwrite an existing destination.
                        if (getTarget(revision).exists()) {
                            getTarget(revision).delete();
                        }
                        log.debug("Copying revision content of {} to {}", revision, getTarget(revision));
                        FileUtils.moveFile(temp, getTarget(revision));
                    }
                    // Removed revisions also get the record, with no file written.
                    revision.getStorage().add(frs);
                    nodeSynchService.addRevisionStorage(revision, frs);
                }
                // Checked again instead of using else, so this runs on the state left after the
                // branch above.
                if (revision.isSynched(provider)) {
                    if (getTarget(revision).exists() && revision.isRemoved()) {
                        // Hard delete only once every copy has finished uploading
                        for (Revision copy : revision.getCopies()) {
                            // One copy not yet UPLOADED stops the whole synch with an exception,
                            // so later revisions of this document are not processed on this pass.
                            if (copy.getSynchStatus() != RevisionSynchStatus.UPLOADED) {
                                throw new IllegalStateException("Not synching hard delete of revision " + revision + " As revision " + copy + " is still in " + copy.getSynchStatus());
                            }
                        }
                        log.debug("Removing storage provider {} for revision {} from {}", frs.getProvider(), revision);
                        // The storage record is removed before the file is deleted.
                        nodeSynchService.removeRevisionStorage(revision, frs);
                        log.debug("Hard deleting revision {} from {}", revision, getTarget(revision));
                        getTarget(revision).delete();
                    }
                }
            }
        }
    }

    /**
     * Example: revision id r1 in folder /data maps to /data/r1.
     */
    private File getTarget(Revision revision) {
        return new File(dir, revision.getId());
    }

    @Override
    public RevisionStream getRevisionContent(Revision rev) throws Exception {
        // The caller owns the returned stream; a revision with no file here fails with
        // FileNotFoundException.
        InputStream input = new FileInputStream(getTarget(rev));
        return new RevisionStream(input);
    }

    @Override
    public RevisionStream getThumbnail(Revision rev, int fitWidth, int fitHeight) throws Exception {
        // Non-image revisions yield null rather than a stream.
        if (rev.isImage()) {
            byte[] thumbnail = Revision.makeThumbnail(rev, new FileInputStream(getTarget(rev)), fitWidth, fitHeight);
            return new RevisionStream(new ByteArrayInputStream(thumbnail));
        } else {
            return null;
        }
    }
}
