package com.ralvanex.yam.service.dms.servlet;

import com.ralvanex.util.application.JWSUtils;
import com.ralvanex.util.config.internal.RalvanexUtilConfig;
import com.ralvanex.util.env.ApplicationInstanceUUID;
import com.ralvanex.util.io.RalvanexCompressionUtils;
import com.ralvanex.util.io.RalvanexIOUtils;
import com.ralvanex.util.io.CompressionType;
import com.ralvanex.util.mime.MimeUtils;
import com.ralvanex.util.progress.ProgressHttpEntity;
import com.ralvanex.util.progress.ProgressListener;
import com.ralvanex.util.transport.rpc.client.impl.CommonsRpcClientTransport;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;

import javax.annotation.PostConstruct;
import javax.enterprise.context.ApplicationScoped;
import javax.inject.Inject;

import org.apache.commons.compress.compressors.CompressorException;
import org.apache.commons.lang3.Validate;
import org.apache.http.Header;
import org.apache.http.HttpHeaders;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.FileEntity;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Service to handle up and downloading of revisions and previewable
 * 
 * Previewables can be thumbnails, document previews, etc.
 */
@ApplicationScoped
public class DmsServletService {

    private static final Logger log = LoggerFactory.getLogger(DmsServletService.class);

    private static final String UPLOAD_SERVLET_PATH = "/dms/upload";

    private static final String DOWNLOAD_SERVLET_PATH = "/dms/download";

    private static final String PREVIEW_SERVLET_PATH = "/dms/preview";

    @Inject
    private JWSUtils jwsUtils;
    
    @Inject
    private CommonsRpcClientTransport transport;
    
    @Inject
    private RalvanexUtilConfig ralvanexUtilConfig;
    
    private String applicationURL;
    
    @PostConstruct
    private void init() {
        // The URL is resolved once per application-scoped instance. A null URL fails bean
        // initialisation instead of producing broken request URLs later.
        applicationURL = jwsUtils.getApplicationURL();
        Validate.notNull(applicationURL, "could not find application URL");
    }
    
    /**
     * @return the URL to upload revisions of documents together with the ID of the revision
     */
    public String buildUploadRevisionURL(String revisionId) {
        //may need to append session id
        String baseURL = applicationURL+ UPLOAD_SERVLET_PATH;
        // The id is appended as given, so it must already be valid inside a query string.
        return baseURL+"?id="+revisionId;
    }
    
    /**
     * @return the URL to download previewables
     */
    private String buildDownloadURL(String revisionId, int maxWidth, int maxHeight) {
        //may need to append session id
        String ret = applicationURL;
        // Only -1 for both dimensions selects the full revision download. Any other pair,
        // including a single -1, goes to the preview servlet with both values.
        if (maxWidth == -1 && maxHeight == -1) {
            ret += DOWNLOAD_SERVLET_PATH;
            ret += "?id="+revisionId;            
        } else {
            ret += PREVIEW_SERVLET_PATH;
            ret += "?id="+revisionId;            
            ret += "&maxWidth=" + maxWidth;            
            ret += "&maxHeight=" + maxHeight;            
        }
        
        return ret;
    }
    
    /**
     * Uploads the given file as a revision on the given document revision
     * 
     * @param revisionId
     * @param file
     * @param pl
     * @throws IOException
     * @throws CompressorException 
     */    
    public void uploadRevision(String revisionId, File file, ProgressListener pl) throws IOException, CompressorException {
        String url = buildUploadRevisionURL(revisionId);
        log.debug("Uploading {} to {} ", file, url);

        CompressionType compressionType;
        // Already-compressed files are sent as is, and no RalvanexCompression header is set, so the
        // server reads the body unchanged.
        if (MimeUtils.isCompressed(file)) {
            //no point compressing if it is already compressed
            log.info("File {} is already compressed", file);
            compressionType = null;
        } else {
            compressionType = ralvanexUtilConfig.getRpcCompression();
        }
        
        HttpPost httpPost = new HttpPost(buildUploadRevisionURL(revisionId));
        
        httpPost.setHeader("-x-ralvanex-application-instance", ApplicationInstanceUUID.VALUE);
                
        if (compressionType != null) {
            httpPost.setHeader("RalvanexCompression", compressionType.name());
            log.info("Compressing file with {} ", compressionType);
            // From here on file refers to what compress returned, and that is the file uploaded.
            file = RalvanexCompressionUtils.compress(compressionType, file);
            log.debug("Compressed file at {} ", file);
        } else {
            log.info("Not compressing file {} ", file);
        }
        
        httpPost.setEntity(new ProgressHttpEntity(new FileEntity(file), pl));

        log.debug("Starting upload of revision {}", revisionId);
        
        try (CloseableHttpResponse resp = transport.execute(httpPost)) {
            StatusLine sl = resp.getStatusLine();

            // Only 200 counts as success; any other status, including other 2xx codes, throws.
            if (sl.getStatusCode() != HttpStatus.SC_OK) { 
                throw new IOException("Revision upload for id= " + revisionId + " failed, code= " + sl.getStatusCode() + " reason =" + sl.getReasonPhrase());
            }
            log.debug("Revision upload completed: {}, status code {} reason {}", revisionId, sl.getStatusCode(), sl.getReasonPhrase());
        }   
    }

    /**
     * 
     * Downloads a preview of the given document version to the target
     * The server decides what the appropriate preview is based on the mime type of the file
     * 
     * @param revisionId the revision id of the document to download
     * @param target the file to write
     * @param pl the listener to notify of progress
     * 
     * @throws IOException 
     * @throws org.apache.commons.compress.compressors.CompressorException 
     */
    public void downloadThumbnail(String revisionId, int maxWidth, int maxHeight, File target, ProgressListener pl) throws IOException, CompressorException {
        download(revisionId, maxWidth, maxHeight, target, pl);
    }
    
    /**
     * 
     * Downloads the given document version to the target
     * 
     * @param revisionId the revision id of the document to download
     * @param target the file to write
     * @param pl the listener to notify of progress
     * 
     * @throws IOException 
     * @throws org.apache.commons.compress.compressors.CompressorException 
     */
    public void downloadRevision(String revisionId, File target, ProgressListener pl) throws IOException, CompressorException {
        download(revisionId, -1, -1, target, pl);
    }

    private CloseableHttpResponse execute(HttpUriRequest method) throws IOException {                
        return transport.execute(method);
    }
    
    private void download(String revisionId, int maxWidth, int maxHeight, File target, ProgressListener pl) throws IOException, CompressorException {
        pl.progress(-1);
        checkInterrupted("skipping download as thread is already interrupted");
        
        String url = buildDownloadURL(revisionId, maxWidth, maxHeight);
        log.debug("downlading {}", url);
        
        HttpGet httpGet = new HttpGet(url);
        
        // A non-200 status is held here and thrown after finally closes the response. It therefore
        // never reaches the catch block that aborts the request.
        CloseableHttpResponse resp = null;
        IOException downloadFailed = null;
        try {
            resp = execute(httpGet);
            checkInterrupted("skipping response reading as thread is already interrupted");
            
            StatusLine sl = resp.getStatusLine();

            if (sl.getStatusCode() == HttpStatus.SC_OK) { 
                
                InputStream is = resp.getEntity().getContent();
                
                //check the headers for any initialisation info such as compression
                Header compressionHeader = resp.getFirstHeader("RalvanexCompression");
                Header contentLengthHeader = resp.getFirstHeader(HttpHeaders.CONTENT_LENGTH);

                // This stays -1 when no Content-Length header arrives, and -1 is what the copy
                // then receives.
                long contentLength = -1;
                
                if (compressionHeader != null) { //if we are compressed
                    // The header value must be a CompressionType constant name. Otherwise valueOf
                    // throws, and the catch below aborts the request.
                    CompressionType ct = CompressionType.valueOf(compressionHeader.getValue()); //get compression type
                    log.debug("Compression: {}", ct);

                    is = RalvanexCompressionUtils.newUncompressingInputStream(ct, is);
                } else {
                    // A missing compression header is only warned about for full revision
                    // downloads; previews pass silently.
                    if (maxHeight == -1 && maxWidth == -1) {
                        log.warn("No compression header found for revision: {}", revisionId);                            
                    }
                }
                
                if (contentLengthHeader != null) {
                    contentLength = Long.parseLong(contentLengthHeader.getValue());
                    log.debug(HttpHeaders.CONTENT_LENGTH + ":" +contentLength);
                } else {
                    if (contentLength == -1) {
                        log.warn("No "  + HttpHeaders.CONTENT_LENGTH+" header found for revision:" + revisionId);
                    }
                }
                
                checkInterrupted("skipping response streaming as thread is already interrupted");
    
                // target is overwritten. If an exception follows, whatever was written stays
                // there, because nothing here deletes it.
                try (FileOutputStream fos = new FileOutputStream(target)) {
                    RalvanexIOUtils.copy(is, fos, contentLength, pl);
                }  
                // An interrupt raised during the copy is only noticed here, after the file is
                // closed. The caller then gets InterruptedIOException even though target may be
                // complete.
                checkInterrupted("download interrupted");
                log.debug("download completed: id={}, maxWidth={}, maxHeight={}, file size {} interrupted: {}", revisionId, maxWidth, maxHeight, target.length(), Thread.currentThread().isInterrupted());
    
            } else {
               String message = "Revision download for id= " + revisionId + " failed, code= " + sl.getStatusCode() + " reason =" + sl.getReasonPhrase();
               log.debug(message);
               downloadFailed = new IOException(message);
            }
        } catch (Throwable t) {
            // Aborting drops the connection instead of returning it to the pool with an unread
            // body. The response is still closed in finally.
            log.warn("Download got exception. Calling abort " ,t);
            if (! httpGet.isAborted()) {
                httpGet.abort();
            }
            // Rethrowing Throwable compiles because only IOException, CompressorException or
            // unchecked exceptions can reach this point.
            throw t;
        } finally {
            if (resp != null) {
                resp.close();
            }
        }
        if (downloadFailed != null) {
            throw downloadFailed;
        }
    }

    /**
     * isInterrupted does not clear the flag, so the thread stays interrupted for the caller after
     * the exception.
     */
    private void checkInterrupted(String message) throws InterruptedIOException {
        if (Thread.currentThread().isInterrupted()) {
            log.debug(message);
            throw new InterruptedIOException(message);
        }
    }
    
}
