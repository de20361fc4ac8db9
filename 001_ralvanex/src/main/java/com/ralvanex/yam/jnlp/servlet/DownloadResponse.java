/*
 * Abstract base for HTTP download replies. Callers set the metadata fields through setters, and
 * subclasses supply the body through getInputStream. sendResponse then picks one of three
 * outcomes: 404 when the stream is null, 304 when the content is not newer than the client's
 * If-Modified-Since, or otherwise the headers followed by the copied body.
 */
package com.ralvanex.yam.jnlp.servlet;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Date;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.io.IOUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class DownloadResponse {

    private static final Logger log = LoggerFactory.getLogger(DownloadResponse.class);

    protected static final String HEADER_LASTMOD = "Last-Modified";
    protected static final String HEADER_CONTENT_ENCODING = "Content-Encoding";
    /**
     * Response header that tells the client which version id the returned resource is.
     */
    protected static final String HEADER_JNLP_VERSION = "x-java-jnlp-version-id";

    public static final String PACK200_GZIP_ENCODING = "pack200-gzip";
    public static final String PACK200_MIME_TYPE = "application/x-java-pack200";
    protected static final String JNLP_ERROR_MIMETYPE = "application/x-java-jnlp-error";
    public static final String JARDIFF_MIMETYPE = "application/x-java-archive-diff";

    //response fields
    protected Date lastModified;
    protected String mimeType;
    /**
     * Zero counts as unknown, and then sendResponse sets no Content-Length header. No setter
     * exists here, so only subclasses can fill it.
     */
    protected long contentLength;
    protected String contentEncoding;
    protected String versionId;

    protected DownloadResponse() {

    }

    @Override
    public String toString() {
        return " , lastModified=" + lastModified + ", mimeType=" + mimeType + ", contentLength=" + contentLength + '}';
    }

    /**
     * Set the last-modified time
     *
     * @param lastModified the last-modified time
     */
    public void setLastModified(Date lastModified) {
        this.lastModified = lastModified;
        // HTTP dates carry whole seconds, so 1234567 ms becomes 1234000 ms. A client sending that
        // value back in If-Modified-Since then compares as not newer, giving a 304. Without
        // rounding, the leftover 567 ms would make lastModified later and the content would be
        // resent each time.
        if (lastModified != null) {
            // Round down to the nearest second so that we can't have inaccuracies < 1s
            this.lastModified = new Date((lastModified.getTime() / 1000) * 1000);
        }
    }

    public void sendResponse(DownloadRequest dr, HttpServletResponse resp) throws IOException, ServletException {
        try {
            // Both streams are closed in every branch, including the 404 and 304 branches that
            // write no body.
            try (InputStream input = getInputStream(); OutputStream output = resp.getOutputStream()) {
                if (input == null) {
                    log.debug("Not Found " + dr);
                    resp.sendError(HttpServletResponse.SC_NOT_FOUND);
                } else if (dr.getIfModifiedSince() != null && lastModified != null && !lastModified.after(dr.getIfModifiedSince())) {
                    log.debug("Not modified " + this);
                    resp.setStatus(HttpServletResponse.SC_NOT_MODIFIED);
                } else {
                    // Every header is set before the copy starts, because once body bytes are
                    // flushed the servlet response is committed and later headers no longer take
                    // effect.
                    if (lastModified != null) {
                        log.debug("Last-Modified: " + lastModified);
                        resp.setDateHeader(HEADER_LASTMOD, lastModified.getTime());
                    }

                    if (versionId != null) {
                        log.debug("x-java-jnlp-version-id: " + versionId);
                        resp.setHeader(HEADER_JNLP_VERSION, versionId);
                    }

                    if (contentLength != 0) {
                        log.debug("Content-Length: " + contentLength);
                        resp.setContentLengthLong(contentLength);
                    }

                    if (contentEncoding != null) {
                        log.debug("Content-Encoding: " + contentEncoding);
                        resp.setHeader(HEADER_CONTENT_ENCODING, contentEncoding);
                    }
                    if (mimeType != null) {
                        log.debug("Content-Type: " + mimeType);
                        resp.setContentType(mimeType);
                    }

                    log.debug("Streaming: " + input);
                    // Copies until the input stream ends, with no limit tied to contentLength.
                    IOUtils.copy(input, output);
                }
            }

        } catch (Exception e) {
            // Any failure, whether from getInputStream, sendError or the copy, is logged and
            // rethrown wrapped in a ServletException, so an IOException also reaches the caller in
            // that form.
            log.error("Exception in sendResponse", e);
            throw new ServletException(e);
        }
    }

    /**
     * Returns an input stream with the content to send. If returning null,
     * a 404 is sent.
     *
     * @return the content stream, or null if not found
     */
    protected abstract InputStream getInputStream() throws Exception;

    public Date getLastModified() {
        return lastModified;
    }

    public String getMimeType() {
        return mimeType;
    }

    public long getContentLength() {
        return contentLength;
    }

    public String getContentEncoding() {
        return contentEncoding;
    }

    public String getVersionId() {
        return versionId;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    public void setContentEncoding(String contentEncoding) {
        this.contentEncoding = contentEncoding;
    }

    public void setVersionId(String versionId) {
        this.versionId = versionId;
    }
}
