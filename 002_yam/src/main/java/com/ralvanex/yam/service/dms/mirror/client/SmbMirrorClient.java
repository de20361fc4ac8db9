/*
 * Stores and fetches document revisions and their thumbnails as files on an SMB share, and
 * registers added documents and revisions with the DMS service under this mirror's id. init must
 * run once before anything else: it builds the share's base SmbFile with guest or NTLM access,
 * connects, and records whether the share is readable, a flag that revision reads and writes
 * check. Each add method copies the head revision's file to the share first and then calls the DMS
 * service. Thumbnails are kept on the share under a name built from the revision id and size; when
 * one is missing or unreadable it is made from the raw revision file.
 */
package com.ralvanex.yam.service.dms.mirror.client;

import com.ralvanex.util.io.RalvanexIOUtils;
import com.ralvanex.util.progress.ProgressListener;
import com.ralvanex.yam.model.dms.Document;
import com.ralvanex.yam.model.dms.Revision;
import com.ralvanex.yam.model.dms.mirror.Mirror;
import com.ralvanex.yam.service.dms.DmsService;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutionException;

import javax.inject.Inject;

import jcifs.smb.NtlmPasswordAuthentication;
import jcifs.smb.SmbFile;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.Validate;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Client for a mirror exposed by a windows SMB share
 * 
 * @see com.ralvanex.yam.model.dms.mirror.Mirror
 * 
 */
public class SmbMirrorClient implements MirrorClient {

    private static final Logger log = LoggerFactory.getLogger(SmbMirrorClient.class);
    
    @Inject
    private DmsService dmsService;
    
    /**
     * Set once by init; a non-null value means the client is already initialised.
     */
    private Mirror mirror;
    
    /**
     * Base directory of the share; revision and thumbnail files are resolved as children of it.
     */
    private SmbFile samba;

    /**
     * Stays false until init finds the share readable; store and getRevision refuse to work while
     * it is false.
     */
    private boolean canRead = false;

    @Override
    public void init(Mirror mirror) throws IOException {
        // A second init call fails here with IllegalStateException.
        Validate.validState(this.mirror == null, "client has already been initialised");
        this.mirror = mirror;

        String baseURL = "smb://" + mirror.getHostName() + "/" + mirror.getPath() + "/";

        // Guest access is used only when both domain and user name are null; if either is set,
        // NTLM authentication is built even if the other is null.
        if (mirror.getDomain() == null && mirror.getUserName() == null) {
            samba = new SmbFile(baseURL);
            log.info("Connecting to {} as guest", samba);
        } else {
            NtlmPasswordAuthentication authentication = new NtlmPasswordAuthentication(mirror.getDomain(), mirror.getUserName(), mirror.getPassword());
            samba = new SmbFile(baseURL, authentication);

            log.info("Connecting to {} with auth {}", samba, authentication);

        }
        samba.connect();
        Validate.isTrue(samba.isDirectory(), "samba " + baseURL + " is not a directory");
        Validate.isTrue(samba.exists(), "samba " + baseURL + " does not exist");
        canRead = samba.canRead();
        log.info("Connected to {} , canRead={} ", samba, canRead);
        // mirror is already assigned at this point, so calling init again after this failure trips
        // the initialised check.
        if (!canRead) {
            throw new IOException("Can not read " + samba.getCanonicalPath());
        }
    }

    @Override
    public void store(Revision revision) throws IOException {
        if (!canRead) {
            throw new IOException("Can not read from " + samba.getCanonicalPath() + " so assuming can't write");
        }

        SmbFile target = getSmbFile(revision, false);

        // A file of equal length counts as already stored; contents are not compared.
        if (target.exists()) {
            if (target.length() == revision.getFile().length()) {
                //same size - let's assume ok
                log.debug("on store operation target found with correct length {}. skipping store operation", target.length());
                return;
            } else {
                log.debug("on store operation target found has length = {} while revision = {}, will delete and try again", target.length(), revision.getFile().length());
                // A file with a different length is removed and then written again from the local
                // revision file.
                target.delete();
            }
        }
        long ts = System.currentTimeMillis();
        log.debug("Copying {} to smb share: {}", revision, target);
        
        try (InputStream is = new FileInputStream(revision.getFile())) {
            try (OutputStream os = target.getOutputStream()) {
                IOUtils.copy(is, os);
            }
        }

        //verify the target
        ts = System.currentTimeMillis() - ts;
        // exists is only logged after the copy; a missing target does not raise an error.
        log.debug("Copying {} to smb share: {} toom {} ms. exists: {}", revision, target, ts, target.exists());
        

    }

    @Override
    public <T extends Document> T addDocument(long folderId, T document) throws IOException {
        // Wraps the document in a one-element list and returns the first element of the service's
        // result.
        return addDocuments(folderId, Collections.singletonList(document)).get(0);
    }

    @Override
    public <T extends Document> List<T> addDocuments(long folderId, List<T> documents) throws IOException {

        for (T doc : documents) {
            // Once the thread is interrupted, the remaining copies are skipped, but the DMS
            // service is still called with the full list.
            if (!Thread.currentThread().isInterrupted()) {                
                store(doc.getHeadRevision());
            }
        }
        return dmsService.addDocuments(folderId, mirror.getId(), documents);
    }

    @Override
    public File getRevision(Revision revision, ProgressListener pl) throws IOException{
        if (!canRead) {
            throw new IOException("Can not read from " + samba.getCanonicalPath());
        }
        // With checkExists true, a missing source already throws here with the revision id in the
        // message.
        SmbFile source = getSmbFile(revision, true);
        if (!source.exists()) {
            throw new IOException("N/A " + source.getCanonicalPath());
        }
        // For base name "report" and extension "pdf" this creates a temp file whose name starts
        // with "yam-dms-smb-report" and ends in ".pdf"; it is deleted when the JVM exits.
        File target = File.createTempFile("yam-dms-smb-" + revision.getDocument().getBaseName(), "." + revision.getDocument().getExtension());
        target.deleteOnExit();
        try (InputStream is = source.getInputStream()) {
            try (OutputStream os = new FileOutputStream(target)) {
                try {
                    RalvanexIOUtils.copy(is, os, source.length(), pl);
                } catch (IOException e) {
                    // A partly written temp file is removed before the error is rethrown wrapped
                    // in a new IOException.
                    target.delete();
                    throw new IOException(e);
                }
            }
        }
        return target;
    }

    @Override
    public Document addRevision(long documentId, Revision revision) throws IOException {
        store(revision);
        return dmsService.addRevision(documentId, mirror.getId(), revision);
    }

    private SmbFile getSmbFile(Revision revision, boolean checkExists) throws IOException {
        // The share file is named by the revision id alone, relative to the base directory.
        SmbFile source = new SmbFile(samba, revision.getId());
        if (checkExists) {
            if (!source.exists()) {
                throw new IOException("Revision "+revision.getId()+" not available at " + source.getCanonicalPath());
            }
        }
        return source;
    }

    @Override
    public void storeThumbnail(Revision revision, int maxWidth, int maxHeight, byte[] data) throws IOException {
        SmbFile thumb = new SmbFile(samba, Revision.getThumbnailFileName(revision.getId(), maxWidth, maxHeight));
        // An existing thumbnail is kept as it is, whatever the new data holds.
        if (!thumb.exists()) {
            //should check size too
            try (InputStream is = new ByteArrayInputStream(data)) {
                try (OutputStream os = thumb.getOutputStream()) {
                    IOUtils.copy(is, os);
                }
            }
        }

    }

    @Override
    public byte[] getThumbnail(Revision revision, int maxWidth, int maxHeight, ProgressListener pl) throws IOException {
        SmbFile thumb = new SmbFile(samba, Revision.getThumbnailFileName(revision.getId(), maxWidth, maxHeight));
        // If reading a cached thumbnail fails, the error is logged and a new thumbnail is made
        // from the raw revision.
        if (thumb.exists()) {
            try (InputStream is = thumb.getInputStream()) {
                return IOUtils.toByteArray(is);
            }
            catch (Throwable t) {
                log.warn("Thumbnail file existed but could not be loaded from " + thumb,t);
            }
        }
        
        // Throws IOException if the raw revision file is not on the share.
        SmbFile raw = getSmbFile(revision, true);
        if (raw != null) {
            try (InputStream is = raw.getInputStream()) {
                try {
                    // The generated thumbnail is returned but is not written back to the share
                    // here.
                    return Revision.makeThumbnail(revision, is, maxWidth, maxHeight);
                } catch (IOException | InterruptedException | ExecutionException e) {
                     throw new IOException(e);
                }
            }
        }
        throw new IOException("Revision "+revision.getId()+" not available at " + raw);
    }

    @Override
    public File checkout(Document document, File dir, ProgressListener pl) throws IOException {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public <T extends Document> T addDocumentAndWorkingCopy(long folderId, T document) throws IOException {
        if (!Thread.currentThread().isInterrupted()) {                
            // As in addDocuments, an interrupted thread skips the copy, but the document is still
            // registered.
            store(document.getHeadRevision());
        }
        // The head revision's absolute local path is passed to the service as the working copy
        // location.
        return dmsService.addDocumentAndWorkingCopy(folderId, mirror.getId(), document, document.getHeadRevision().getFile().getAbsolutePath());
    }
    
    /**
     * Standalone run that connects to a fixed share, writes a small test file and prints its path,
     * whether it exists and whether it is writable.
     */
    public static void main(String[] args) throws Exception {
        File file = new File("C:\\Users\\devuser\\Documents\\NetBeansProjects\\yam\\yam-client\\src\\main\\java\\com\\anahata\\yam\\service\\dms\\mirror\\client\\SmbMirrorClient.java");

        SmbFile smb = new SmbFile("smb://fileserver.example/SkyNet/");
        smb.connect();
        System.out.println("Exists: " + smb.exists() + " " + smb.getCanonicalPath() + " " + smb.canWrite());
        
        smb = new SmbFile(smb, "112.txt");
        OutputStream os = smb.getOutputStream();
        os.write("asdasda".getBytes());
        os.close();
        
        System.out.println("path = " + smb.getCanonicalPath());
        
        System.out.println("Exists " + smb.exists());
        
        System.out.println("Connected to " + smb + " canWrite=" + smb.canWrite());
    }
    
}
