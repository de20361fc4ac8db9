package com.ralvanex.yam.service.dms.storage;

import com.ralvanex.yam.model.dms.Revision;
import com.ralvanex.yam.model.dms.RevisionSynchStatus;
import com.ralvanex.yam.model.dms.storage.RevisionStorage;
import com.ralvanex.yam.model.dms.storage.StorageProvider;
import com.ralvanex.yam.service.dms.storage.client.StorageProviderClient;
import com.ralvanex.yam.service.dms.storage.client.StorageProviderClientFactory;
import com.ralvanex.yam.tech.Yam;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.ExecutionException;

import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.enterprise.inject.Default;
import javax.inject.Inject;
import javax.persistence.EntityManager;

import lombok.NonNull;

import org.apache.commons.compress.utils.IOUtils;
import org.apache.commons.lang3.Validate;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Implementation of StorageService.
 */
@Stateless
@TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)

public class StorageServiceImpl implements StorageService {

    private static final Logger log = LoggerFactory.getLogger(StorageServiceImpl.class);
    
    /**
     * Attempts per provider before moving on to the next provider. A null stream ends the attempts
     * for that provider at once.
     */
    private static final int RETRY_COUNT = 3;

    @Inject
    private StorageProviderService providerService;
    
    @Inject @Yam
    private EntityManager em;
    
    @Inject @Default
    private StorageProviderClientFactory clientFactory;

    /**
     * Gets revision contents as a byte[]
     */
    @Override public byte[] getRevisionBytes(Revision revision) throws IOException {
        // Try-with-resources closes the stream even when reading fails. The whole content is held
        // in memory.
        try (final RevisionStream rs = getRevisionStream(revision)) {
            
            return IOUtils.toByteArray(rs.getInputStream());
        }
    }
    
    /**
     * Returns a Revision stream for a Revision identified by its id.
     * @param id id of revision to get stream for
     * @return a Stream for the revision
     */
    @Override public RevisionStream getRevisionStream(String id) {       
        // em.find returns null for an unknown id, and the @NonNull check on the overload then
        // rejects it with a NullPointerException.
        return getRevisionStream(em.find(Revision.class, id));
    }

    /**
     * Returns a Revision stream for the given Revision.
     * @param revision Revision to return stream for
     * @return the stream
     */
    @Override public RevisionStream getRevisionStream(@NonNull Revision revision) {
        //First we lookup the actual Revision
        revision = getDownloadableRevision(revision);
        
        // This is checked on the resolved revision, not on the one passed in.
        Validate.isTrue(revision.isUploaded(), "Revision " + revision + " has not yet being uploaded");
        
        // Contents held on the revision itself are served without contacting any storage provider.
        if (revision.getBytes() != null) {
            return new ByteArrayRevisionStream(revision.getBytes());
        }
        
        RevisionStream rs = getStream(revision, new RevisionStreamProvider() {
            @Override
            public RevisionStream getStream(Revision revision, StorageProviderClient sp) throws Exception  {
                return sp.getRevisionContent(revision);
            }
        }, "revision content");
        
        // getStream returns null once every provider has failed or declined. Content is mandatory
        // here, unlike thumbnails.
        if (rs == null) {
            throw new IllegalStateException("Could not fetch revision stream for " + revision);
        }
        
        return rs;
    }

    /**
     * Returns the thumbnail of a Revision, if necessary using as source a
     * document's pdf version
     *
     * @param revision the revision to return thumbnail for
     * @param fitWidth target width
     * @param fitHeight target height
     * @return the thumbnail image stream
     */
    @Override public RevisionStream getThumbnailStream(Revision revision, final int fitWidth, final int fitHeight) {
        revision = getDownloadableRevision(revision);
        
        Validate.isTrue(revision.isUploaded(), "Revision " + revision + " has not yet being uploaded");
        
        // Direct rendering is used only for in-memory images and pdfs. A failure is logged and
        // falls through to the providers.
        if (revision.getBytes() != null && (revision.isImage() || revision.isPdf())) {
            try { 
                final byte[] thumb;
                
                if (revision.isImage()) {
                    thumb = revision.getThumbnail(fitWidth, fitHeight);
                } else {
                    thumb = revision.getThumbnailForPdf(fitWidth, fitHeight);
                }
                
                return new ByteArrayRevisionStream(thumb);
            } catch (IOException | InterruptedException | ExecutionException e) {
                log.warn("Could not create direct thumbnail of " + (revision.isImage() ? "image" : "pdf") + " " + revision.getFileName(), e);
            }
        }

        // This may return null if no provider yields a thumbnail, so callers must handle it.
        return getStream(revision, new RevisionStreamProvider() {
            @Override
            public RevisionStream getStream(Revision revision, StorageProviderClient sp)  throws Exception {
                return sp.getThumbnail(revision, fitWidth, fitHeight);
            }
        }, "thumbnail");
    }
    
    /**
     * Tries to return a RevisionStream of a given type by iterating through the active storage providers that
     * have a reference to the given Revision. If a storage provider fails to return the kind of stream wanted
     * it will move on to the next until one answers.
     * @param revision Revision to lookup.
     * @param provider Stream provider used to fetch the content
     * @param content A description of the kind of stream we are attempting to get (for logging purposes)
     * @return RevisionStream or null if none could be returned.
     */
    private RevisionStream getStream(Revision revision, RevisionStreamProvider provider, String content) {
        // Resolving again is harmless: an already resolved revision comes back unchanged.
        revision = getDownloadableRevision(revision);
        
        Validate.isTrue(revision.isUploaded(), 
                "Revision " + revision + " has not yet being uploaded and it is not a copy of another revision that has been uploaded already");        

        List<? extends StorageProvider> providers = providerService.getActiveProviders();

        // Providers are tried in the order returned, and the first non-null stream wins.
        for (StorageProvider storageProvider : providers) {
            log.debug("Attempting to fecth {} from provider {} for revision {}",
                    content, storageProvider, revision.getFileName());
            
            //Try to fetch the content from this provider
            final RevisionStorage rs = revision.getRevisionStorage(storageProvider);
            // Providers holding no storage record for this revision are skipped without any
            // attempt.
            if (rs != null) {
                log.debug("Got RevisionStorage {} when attempting to fetch{} from provider {} for revision {}", 
                        rs, content, storageProvider, revision.getFileName());
                
                int attempt = 0;
                while (attempt < RETRY_COUNT) {
                    try {
                        // The client is requested inside the try, so a failure to obtain it also
                        // uses up an attempt.
                        final StorageProviderClient client = clientFactory.getAdapter(storageProvider);

                        final RevisionStream stream = provider.getStream(revision, client);

                        if (stream == null) { //paranioia clause, no method should be returning a null stream                            
                            log.warn("Got null {} RevisionStream for provider = {}, revision={}, assuming provider does not support it",
                                    content, storageProvider, revision.getFileName(), attempt);
                            
                            break; //no more attempts, move onto next provider
                        } else {
                            return stream;
                        }

                    } catch (Exception e) {
                        log.warn("Exception getting " + content
                                + " RevisionStream from provider: " + storageProvider + " attempt="
                                + attempt, e);
                    }
                    attempt += 1;
                }
            }
        }
        
        return null;
    }

    private static interface RevisionStreamProvider {
        RevisionStream getStream(Revision revision, StorageProviderClient client) throws Exception;
    }

    /**
     * For a PENDING_COPY revision, walks the copyOf chain and returns the nearest ancestor that is
     * UPLOADED and whose document is not removed. If none qualifies, the last revision in the
     * chain is returned. Any other status returns the revision unchanged. The chain must end in
     * null or this loop does not finish.
     */
    private static Revision getDownloadableRevision(Revision revision) {
        if (revision.getSynchStatus() == RevisionSynchStatus.PENDING_COPY) {
            while (revision.getCopyOf() != null) {                
                if (revision.getCopyOf().getSynchStatus() == RevisionSynchStatus.UPLOADED
                        && ! revision.getCopyOf().getDocument().isRemoved()
                        ) {
                    
                    log.info("Using {} as source as it is in UPLOADED status while {} is in PENDING_COPY status", 
                            revision.getCopyOf(), revision);
                    
                    return revision.getCopyOf();
                }
                
                revision = revision.getCopyOf();
            }
        }
        
        return revision;
    }
}
