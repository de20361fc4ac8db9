/*
 * Streams the stored content of a DMS revision to a GET client, selected by the id request
 * parameter. The revision is resolved through the DMS service and checked for upload status, then
 * its stream is opened from the storage service and copied to the response. The copy may pass
 * through a compressing stream chosen by configuration. An unknown revision yields 400, and a
 * revision that is not yet uploaded, or has no stream, yields 204.
 */
package com.ralvanex.yam.tech.web;

import com.ralvanex.util.config.internal.RalvanexUtilConfig;
import com.ralvanex.util.io.RalvanexCompressionUtils;
import com.ralvanex.util.io.CompressionType;
import com.ralvanex.util.mime.MimeUtils;
import com.ralvanex.yam.model.dms.Revision;
import com.ralvanex.yam.service.dms.DmsServiceLocal;
import com.ralvanex.yam.service.dms.storage.RevisionStream;
import com.ralvanex.yam.service.dms.storage.StorageService;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.ejb.EJB;
import javax.inject.Inject;
import javax.servlet.ServletException;
import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.io.IOUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@WebServlet(
    name = "DmsDownloadServlet", 
    urlPatterns = {"/dms/download/*"}
)

public class DmsDownloadServlet extends HttpServlet {
	
	private static final Logger log = LoggerFactory.getLogger(DmsDownloadServlet.class);
	
	@EJB
	private DmsServiceLocal service;
	
	
	@EJB
	private StorageService storage;
	
	// Supplies the compression type for downloads, read once per request just before the copy.
	@Inject
	private RalvanexUtilConfig ralvanexUtilConfig;

	@Override
	public void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		String revisionId;
		try {
			revisionId = request.getParameter("id");
		
		} catch(Throwable e) {
			response.setStatus(HttpServletResponse.SC_BAD_REQUEST);
			log.warn("Bad request, could not locate or parse id or size from request parameters " , e);
			return;
		}
		// locate revision
		Revision revision = service.findRevisionLocal(revisionId);
		if(revision == null) {
			response.setStatus(HttpServletResponse.SC_BAD_REQUEST);
			log.warn("Bad request, could not locate revision " + revisionId);
			return;
		}
		// if not uploaded yet we return no content
		if(!revision.isUploaded()) {
			response.setStatus(HttpServletResponse.SC_NO_CONTENT);
			log.warn("Revision not yet uploaded " + revisionId + " current status " + revision.getSynchStatus());
			return;
		}
		// get input stream for revision
		try (RevisionStream rs = storage.getRevisionStream(revision);) {
			if(rs == null) {
				response.setStatus(HttpServletResponse.SC_NO_CONTENT);
				log.warn("Could not produce preview for " + revisionId + " current status " + revision.getSynchStatus());
				return;
			}
			
			InputStream is = rs.getInputStream();	
			
			OutputStream os = response.getOutputStream();

			// Formats whose MIME type counts as already compressed are sent exactly as stored.
			if(!MimeUtils.isCompressed(revision.getMimeType())) {
				CompressionType compression = ralvanexUtilConfig.getRpcCompression();
				if(compression != CompressionType.NONE) {
					log.debug("Compressing {} with {} ", revision, compression);
					try {
						// If building the compressor throws, os still points at the raw response
						// stream and the header below is never set, so the bytes go out
						// uncompressed with no RalvanexCompression header.
						os = RalvanexCompressionUtils.newCompressingOutputStream(compression, os);
						// Set before any byte is copied, because headers can no longer change once
						// the response is committed.
						response.setHeader("RalvanexCompression", compression.name());
					} catch(Exception e) {
						log.warn("could not create compressor output stream ", e);
					}
				} else {
					log.debug("Not Compressing {} as config = {} ", revision, compression);
				}
			} else {
				log.debug("Not Compressing {} as mime type {} indicates file is already compressed ", revision, revision.getMimeType());
			}
			try {
				IOUtils.copy(is, os);
			} finally {
				// Closing in finally also closes any compressing wrapper, so its buffered output
				// is flushed even when the copy fails.
				os.close();
			}
		} 
		
		
	}
	 

}
