/*
 * Mirrors the application's document tree (folders, documents and their revisions) into a Google
 * Drive account and reads revision content and thumbnails back from it. init must run first: it
 * builds an authorized Drive client from the provider's stored client secrets and tokens, and
 * keeps that client and the provider in fields that every other method reads. synch creates,
 * patches, trashes, untrashes or deletes the Drive file for one node. For documents it then
 * uploads revisions not yet recorded as new head revisions of that file, pins them and records the
 * file and revision ids through NodeSynchService. getRevisionContent and getThumbnail use those
 * recorded ids to find a download URL and return it as a RevisionStream that closes the HTTP
 * response.
 */
package com.ralvanex.yam.service.dms.storage.client.spi.googledrive;

import com.ralvanex.util.config.internal.ApplicationPropertiesFactory;
import com.ralvanex.yam.model.dms.Document;
import com.ralvanex.yam.model.dms.Folder;
import com.ralvanex.yam.model.dms.Node;
import com.ralvanex.yam.model.dms.Revision;
import com.ralvanex.yam.model.dms.RevisionSynchStatus;
import com.ralvanex.yam.model.dms.storage.NodeStorage;
import com.ralvanex.yam.model.dms.storage.RevisionStorage;
import com.ralvanex.yam.model.dms.storage.spi.googledrive.GoogleDriveNodeStorage;
import com.ralvanex.yam.model.dms.storage.spi.googledrive.GoogleDriveRevisionStorage;
import com.ralvanex.yam.model.dms.storage.spi.googledrive.GoogleDriveStorageProvider;
import com.ralvanex.yam.service.dms.storage.NodeSynchService;
import com.ralvanex.yam.service.dms.storage.RevisionStream;
import com.ralvanex.yam.service.dms.storage.StorageService;
import com.ralvanex.yam.service.dms.storage.client.StorageProviderClient;
import com.google.api.client.auth.oauth2.Credential;
import com.google.api.client.googleapis.auth.oauth2.GoogleAuthorizationCodeFlow;
import com.google.api.client.googleapis.auth.oauth2.GoogleClientSecrets;
import com.google.api.client.googleapis.auth.oauth2.GoogleTokenResponse;
import com.google.api.client.http.GenericUrl;
import com.google.api.client.http.HttpResponse;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.http.InputStreamContent;
import com.google.api.client.http.apache.ApacheHttpTransport;
import com.google.api.client.json.JsonFactory;
import com.google.api.client.json.jackson.JacksonFactory;
import com.google.api.client.util.DateTime;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.model.File;
import com.google.api.services.drive.model.ParentReference;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.security.GeneralSecurityException;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import javax.inject.Inject;

import lombok.NonNull;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Holds state for one provider at a time: init overwrites provider and drive, and all other
 * methods use whichever pair was set last.
 */
public class GoogleDriveStorageProviderClient implements StorageProviderClient<GoogleDriveStorageProvider> {

    private static final Logger log = LoggerFactory.getLogger(GoogleDriveStorageProviderClient.class);

    /**
     * Drive treats a file with this MIME type as a folder; toDriveFile assigns it to every Folder
     * node.
     */
    public static final String FOLDER_MIME_TYPE = "application/vnd.google-apps.folder";

    /**
     * OAuth scopes given to the authorization flow in init, so the credential built from the
     * stored tokens is tied to them.
     */
    private static final List<String> SCOPES = Arrays.asList(
            "https://www.googleapis.com/auth/drive.file",
            "https://www.googleapis.com/auth/userinfo.email",
            "https://www.googleapis.com/auth/userinfo.profile");

    /**
     * Null until init succeeds; every Drive request in this class goes through it.
     */
    private Drive drive;

    /**
     * Key for looking up node and revision storage records, and the source of the root folder id
     * used for parentless nodes.
     */
    private GoogleDriveStorageProvider provider;

    /**
     * Supplies the locally stored revision content that synch uploads.
     */
    @Inject
    private StorageService storageService;

    /**
     * Persists the file ids and revision storage records that synch produces.
     */
    @Inject
    private NodeSynchService nodeSynchService;

    /**
     * Read in init only, to find a per-provider override of the Drive root URL.
     */
    @Inject
    private ApplicationPropertiesFactory appPropsFactory;

    @Override
    public Class<GoogleDriveStorageProvider> getProviderClass() {
        return GoogleDriveStorageProvider.class;
    }

    /**
     * No interactive authorization happens here: the stored token JSON is turned directly into a
     * Credential. provider is assigned before any step that can throw, so a failed init leaves
     * provider set but drive unchanged.
     */
    @Override
    public void init(GoogleDriveStorageProvider sp) throws IOException, GeneralSecurityException {
        this.provider = sp;

        // Holds the start time at first and is later reused for the elapsed milliseconds that are
        // logged.
        long ts = System.currentTimeMillis();
        log.debug("Initializing drive client. rootFolderId {}", provider.getRootFolderId());

        HttpTransport httpTransport = new ApacheHttpTransport();
        JsonFactory jsonFactory = new JacksonFactory();

        // The secrets are held as a JSON string, and GoogleClientSecrets.load needs a Reader, so
        // the string is wrapped in a byte stream and a reader.
        final InputStream is = new ByteArrayInputStream(provider.getClientSecrets().getBytes());
        final InputStreamReader reader = new InputStreamReader(is);

        final GoogleClientSecrets clientSecrets = GoogleClientSecrets.load(jsonFactory, reader);

        final GoogleAuthorizationCodeFlow flow
                = new GoogleAuthorizationCodeFlow.Builder(
                        httpTransport, jsonFactory, clientSecrets, SCOPES)
                .setAccessType("offline")
                .setApprovalPrompt("force")
                .build();

        // The tokens string is parsed as a token response, and the flow turns it into a Credential
        // stored under the provider's account id.
        final GoogleTokenResponse tokenResponse = jsonFactory.fromString(provider.getTokens(), GoogleTokenResponse.class);
        Credential credential = flow.createAndStoreCredential(tokenResponse, provider.getAccountId());

        // The Drive server's root URL: the setting yam.dms.storage.provider.<id>.rootUrl, by default Google's.
        String rootUrl = appPropsFactory.getAppProperties().getProperty("yam.dms.storage.provider." + provider.getId() + ".rootUrl", Drive.DEFAULT_ROOT_URL);
        drive = new Drive.Builder(httpTransport, jsonFactory, credential).setRootUrl(rootUrl).build();
        ts = System.currentTimeMillis() - ts;
        log.info("Initialized drive client in {}. rootFolderId {}", ts, provider.getRootFolderId());
    }

    @Override
    public void synch(Node node) throws Exception {

        log.debug("synch begins for node {}", node);

        String parentId;

        Folder parent = node.getParent();
        if (parent == null) { //root nodes are added to the root folder of the cloud
            parentId = provider.getRootFolderId();
        } else {
            GoogleDriveNodeStorage parentStorage = parent.getNodeStorage(provider);
            parentId = parentStorage.getFileId();
        }
        GoogleDriveNodeStorage nodeStorage = node.getNodeStorage(provider);

        log.debug("Got nodeStorage for node {}, parentId={}", node, parentId);

        // One timestamp taken before any Drive call, shared by every revision storage record
        // written during this call.
        final Date synchedOn = new Date();

        // The stored file id is the only link to Drive, so a node counts as new until its storage
        // record has one.
        boolean newDriveNode = nodeStorage.getFileId() == null;

        if (newDriveNode) {

            // A node that was removed before it was ever uploaded has nothing to delete, so synch
            // returns without touching Drive.
            if (node.isRemoved()) {
                log.debug("Not adding node {} as it is been removed and it has no entry on the node storage", node);
                return;
            }

            // newNode:
            // either this is a new folder node BUT could be child of a new folder or of an existing folder
            // OR;
            // this is a new document node which has a first revision
            if (node instanceof Folder) {
                File driveFile = toDriveFile((Folder) node, parentId, true);
                log.debug("creating folder on google drive for {}", node.getTitle());
                driveFile = drive.files().insert(driveFile).execute();
                log.debug("Google drive folder created for {}. Goole drive fileId:", node.getTitle(), driveFile.getId());
                nodeStorage.setFileId(driveFile.getId()); //we do not pin the folder as it has no versions
                // The returned instance replaces the local one because later steps (trash, the
                // revision loop) read the file id from nodeStorage.
                nodeStorage = nodeSynchService.updateNodeStorage(nodeStorage);

            } else if (node instanceof Document) {
                Document doc = (Document) node;

                // first revision 
                Revision firstRevision = doc.getFirstRevision();
                // If the first revision is not also the head, its own file name and date become
                // the Drive title and modified date.
                File driveFile = toDriveFile(firstRevision, parentId); //call 0
                log.debug("creating file on google drive for {}", node.getTitle());

                // try-with-resources closes the local content stream even if the insert throws;
                // the upload uses the revision's MIME type.
                try (final RevisionStream revisionDownload = storageService.getRevisionStream(firstRevision.getId())) {
                    driveFile = drive.files().insert(driveFile,
                            new InputStreamContent(firstRevision.getMimeType(),
                                    revisionDownload.getInputStream())).execute(); //call 1
                }
                nodeStorage.setFileId(driveFile.getId());
                nodeStorage = nodeSynchService.updateNodeStorage(nodeStorage);
                log.debug("Google drive file created for {}. Goole drive fileId: {}. Fetching head revision Id", node.getTitle(), driveFile.getId());
                //the other call is to fetch th auto-generated revision id back
                String headRevisionId = drive.files().get(driveFile.getId())
                        .setFields("headRevisionId").execute().getHeadRevisionId(); //call 2
                
                // The file id is recorded right after the insert, so if the lookup, pinning or the
                // storage update fails, the next synch treats the node as existing on Drive.
                pinRevision(driveFile.getId(), headRevisionId);
                // Links the first revision to the head revision id that Drive produced for the
                // insert.
                GoogleDriveRevisionStorage revisionStorage = new GoogleDriveRevisionStorage(provider, firstRevision);

                // Added to the in-memory storage list as well as persisted below, so the revision
                // object used later in this call carries the record.
                firstRevision.getStorage().add(revisionStorage);
                log.debug("After insert of {} fileId {}, headRevisionId = {} ", node.getTitle(), driveFile.getId(), headRevisionId);

                revisionStorage.setRevisionId(headRevisionId);
                revisionStorage.setSynchedOn(synchedOn);

                log.debug("created revisionStorage {} for {} on provider {}", revisionStorage, node, provider);

                nodeStorage.setFileId(driveFile.getId());
                // Persists the node storage and the first revision's record in one service call;
                // the returned node storage replaces the local one.
                nodeStorage = (GoogleDriveNodeStorage) nodeSynchService.updateNodeStorageAndAddRevisionStorage(nodeStorage, firstRevision, revisionStorage);
            }
            // the new node is already trashed
            if (node.isTrashed()) {
                log.debug("trashing new node {} on provider {}", node, provider);
                // A node that is created already trashed is inserted normally and trashed in a
                // second call, because the inserted metadata carries no trashed flag.
                drive.files().trash(nodeStorage.getFileId()).execute();
            }

        } else { //old node

            // For a document, the hard delete is refused with IllegalStateException while any copy
            // of any revision has a status other than UPLOADED; the Drive file stays and a later
            // synch tries again.
            if (node.isRemoved()) {
                if (node instanceof Document) {
                    Document doc = (Document) node;
                    for (Revision r : doc.getRevisions()) {
                        for (Revision copy : r.getCopies()) {
                            if (copy.getSynchStatus() != RevisionSynchStatus.UPLOADED) {
                                throw new IllegalStateException("Not synching hard delete of document " + node 
                                        + " As revision " + copy + " is still in " + copy.getSynchStatus());
                            }
                        }
                    }
                }
                log.debug("Removing node {} from  {}", node, provider);
                // files().delete removes the file outright instead of trashing it; the return
                // skips the revision loop.
                drive.files().delete(nodeStorage.getFileId()).execute();
                return;
            }
            // Passes false, so the patch re-sends title, notes, modified date, MIME type and
            // parent but not the creation date.
            File driveFile = toDriveFile(node, parentId, false);
            log.debug("patching node {} on provider {}, fileid={}, file=", node, provider, driveFile.getId(), driveFile);

            Drive.Files.Patch patch = drive.files().patch(nodeStorage.getFileId(), driveFile);
            // Only explicitlyTrashed is requested back, so the returned File has only that field
            // to read.
            patch.setFields("explicitlyTrashed");
            driveFile = patch.execute();

            log.debug("after patch {} explicitelyTrashed {}", driveFile, driveFile.getExplicitlyTrashed());
            log.debug("file {} for node {} on provider {}", driveFile, node, provider);
            log.debug("{} trashed {}, trashed in drive {}", node, node.isTrashed(), driveFile.getExplicitlyTrashed());
            // A missing flag counts as not trashed.
            final boolean trashedInDrive = driveFile.getExplicitlyTrashed() != null && driveFile.getExplicitlyTrashed();

            // A call is made only when the two states differ: trashed locally but not in Drive
            // leads to trash, restored locally but still trashed in Drive leads to untrash.
            if (node.isTrashed() && !trashedInDrive) {
                log.debug("trashing node {} on provider {}", node, provider);
                drive.files().trash(nodeStorage.getFileId()).execute();
            } else if (!node.isTrashed() && trashedInDrive) {
                log.debug("untrashing node {} on provider {}", node, provider);
                drive.files().untrash(nodeStorage.getFileId()).execute();
            }
        }

        log.debug("google drive synch completed for node {}, synchedChange = {}", node, node.getChangedOn());
        /* if we synched new/head revision of a document that has older revisions
         add these addtional revisions to the document as older revisions of same file
         */
        if (node instanceof Document) {
            // Reached by both new and existing documents after the node-level steps; removed nodes
            // never get here because both removal paths return.
            Document doc = (Document) node;

            if (!doc.getRevisions().isEmpty()) {
                // Index 0 is uploaded here only when an earlier synch created the Drive file but
                // failed before recording it. Each revision not yet recorded becomes the new Drive
                // head in list order; one that fails stops the loop, while those already recorded
                // are skipped by isSynched on the next call.
                for (int i = 0; i < doc.getRevisions().size(); i++) {
                    Revision revision = doc.getRevisions().get(i);
                    if (!revision.isSynched(provider)) {
                        // Non-head revisions take their own file name and date, so Drive metadata
                        // follows each upload.
                        File driveFile = toDriveFile(revision, parentId); //call 0
                        try (final RevisionStream revisionDownload = storageService.getRevisionStream(revision)) {
                            log.debug("adding revision {} on google drive for yam document {}", revision, doc.getTitle());

                            // update replaces the content of the same Drive file, so each upload
                            // becomes its new head revision; only headRevisionId is asked for in
                            // the response.
                            driveFile = drive.files().update(nodeStorage.getFileId(), driveFile, new InputStreamContent(revision.getMimeType(),
                                    revisionDownload.getInputStream())).setFields("headRevisionId").execute(); //call 1

                            log.debug("revision {} added to google drive for yam document {}", revision, doc.getTitle(), "getting revision id");
                            String headRevisionId = driveFile.getHeadRevisionId(); 
                            log.debug("Added revision for {} google id = {}, drive headRevisionId is now {} ", node.getTitle(), nodeStorage.getFileId(), headRevisionId);

                            // The id is pinned right after the upload so Drive keeps it once later
                            // uploads push it out of head position.
                            pinRevision(nodeStorage.getFileId(), headRevisionId);

                            // create revison storage here
                            GoogleDriveRevisionStorage revisionStorage = new GoogleDriveRevisionStorage(provider, revision);

                            revision.getStorage().add(revisionStorage);

                            revisionStorage.setRevisionId(headRevisionId);
                            revisionStorage.setSynchedOn(synchedOn);
                            // Persisting inside the loop means revisions recorded before a failing
                            // one stay recorded.
                            nodeSynchService.addRevisionStorage(revision, revisionStorage);
                        }
                    }
                }
            }
        }

        log.debug("synch finished for node {}", node);

    }

    /**
     * The patch body sets only pinned, so other revision fields stay unchanged; both callers pass
     * a head revision id just returned by Drive.
     */
    private void pinRevision(String fileId, String revisionId) throws IOException {
        //pin this revision so drive keeps it instead of discarding it as an old version

        log.debug("pinning revision {} ", revisionId);
        com.google.api.services.drive.model.Revision r = new com.google.api.services.drive.model.Revision();
        r.setPinned(Boolean.TRUE);
        drive.revisions().patch(fileId, revisionId, r).execute(); //call 2
        log.debug("revision pinned {} ", revisionId);
    }

    private File toDriveFile(@NonNull Node node, @NonNull String parentId, boolean setCreatedDate) {
        File file = new File();
        file.setTitle(node.getTitle());
        file.setDescription(node.getNotes());

        if (setCreatedDate) {
            file.setCreatedDate(new DateTime(node.getCreatedOn()));
        }
        if (node.getModifiedOn() != null) {
            file.setModifiedDate(new DateTime(node.getModifiedOn()));
        }

        if (node instanceof Folder) {
            file.setMimeType(FOLDER_MIME_TYPE);
        } else {
            file.setMimeType(node.getMimeType());
        }

        // One parent reference, so parentId is the file's only listed parent.
        final ParentReference ref = new ParentReference();
        ref.setId(parentId);

        file.setParents(Collections.singletonList(ref));
        return file;
    }

    /**
     * Starts from the owning document's metadata with its creation date. Only for a non-head
     * revision are the title and modified date replaced by the revision's file name and date; the
     * original file name is set either way.
     */
    private File toDriveFile(@NonNull Revision rev, @NonNull String parentId) {
        File file = toDriveFile(rev.getDocument(), parentId, true);

        if (!rev.isHead()) { //if this is not the head revision use the revision's date and file name
            file.setModifiedDate(new DateTime(rev.getModifiedOn()));
            file.setTitle(rev.getFileName());
        }
        file.setOriginalFilename(rev.getFileName());
        return file;
    }

    /**
     * Returns null when the revision has no storage record for this provider. Otherwise it
     * compares the recorded id with the file's current head: with records r1, r2, r3 and r3 as
     * head, r3 is read from the file's download URL and r1 from the revisions endpoint. The caller
     * must close the stream.
     */
    @Override
    public RevisionStream getRevisionContent(Revision rev) throws Exception {

        GoogleDriveRevisionStorage revisionStorage = rev.getRevisionStorage(provider);
        if (revisionStorage != null) {
            String fileId = revisionStorage.getFileId();
            String revId = revisionStorage.getRevisionId();
            String downloadURL;
            File file = drive.files().get(fileId).execute();

            if (file.getHeadRevisionId().equals(revisionStorage.getRevisionId())) {
                downloadURL = file.getDownloadUrl();
            } else {
                downloadURL = drive.revisions().get(fileId, revId).execute().getDownloadUrl();
            }
            return newStream(downloadURL);
        }
        return null;
    }

    /**
     * The GET goes through the Drive client's request factory, so the credential set up in init is
     * applied to it.
     */
    private RevisionStream newStream(String downloadURL) throws IOException {
        final HttpResponse resp = drive.getRequestFactory().buildGetRequest(new GenericUrl(downloadURL)).execute();
        return new RevisionStream(resp.getContent()) {
            // Closing releases the content and the connection; failures are only logged, so close
            // never throws.
            @Override
            public void close() {
                try {
                    resp.getContent().close();
                    resp.disconnect();
                } catch (Exception e) {
                    log.warn("Exception closing google drive input stream for url" + downloadURL, e);
                }
            }
        };
    }

    /**
     * Only the head revision is asked of Drive; older revisions return null. Null also comes back
     * when there is no node storage or Drive gives no thumbnail link.
     */
    @Override
    public RevisionStream getThumbnail(Revision rev, int fitWidth, int fitHeight) throws Exception {
        if (!rev.isHead()) {
            log.debug("{} is Not the head revision so google drive cannot provide tn, head revision is {}", rev, rev.getDocument().getHeadRevision());
            return null;
        }

        log.debug("{} Is the head revision so will request thumb from drive", rev);
        GoogleDriveNodeStorage nodeStorage = rev.getDocument().getNodeStorage(provider);
        if (nodeStorage != null) {
            String fileId = nodeStorage.getFileId();
            // Only thumbnailLink is requested, so the returned File has only that field to read.
            File file = drive.files().get(fileId).setFields("thumbnailLink").execute();

            if (file.getThumbnailLink() != null) {
                String url = file.getThumbnailLink();
                log.debug("thumbnail url: {}", url);
                // The size parameter after the last "=s" is replaced by the larger fit dimension:
                // a link ending "=s220" with fitWidth 300 and fitHeight 200 becomes one ending
                // "=s300".
                url = url.substring(0, url.lastIndexOf("=s"));
                url = url + "=s" + Math.max(fitWidth, fitHeight);
                log.debug("thumbnail patched url: {}", url);

                return newStream(url);
            } else {
                log.debug("no thumbnail available for: {}", rev);
                return null;
            }
        } else {
            log.debug("No node storage for revision {} which doesn't make sense", rev);
            return null;
        }
    }

    /**
     * The provider given to the last init call, or null if init has not run.
     */
    @Override
    public GoogleDriveStorageProvider getProvider() {
        return provider;
    }

}
