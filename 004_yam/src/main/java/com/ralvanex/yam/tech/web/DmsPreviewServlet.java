/*
 * Serves a thumbnail of an uploaded DMS revision, bounded by the maxWidth and maxHeight request
 * parameters, which default to 200 each. After checking the id and sizes, it resolves the revision
 * through the DMS service. It then asks the storage service for a thumbnail stream and copies that
 * stream to the response. A revision that is not yet uploaded, or one for which storage returns no
 * stream, ends in 204 with an empty body.
 */
package com.ralvanex.yam.tech.web;

import com.ralvanex.yam.model.dms.Revision;
import com.ralvanex.yam.service.dms.DmsServiceLocal;
import com.ralvanex.yam.service.dms.storage.RevisionStream;
import com.ralvanex.yam.service.dms.storage.StorageService;
import com.google.api.client.util.IOUtils;

import java.io.IOException;

import javax.ejb.EJB;
import javax.servlet.ServletException;
import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@WebServlet(
    name = "DmsPreviewServlet", 
    urlPatterns = {"/dms/preview/*"}
)

public class DmsPreviewServlet extends HttpServlet {
	
	private static final Logger log = LoggerFactory.getLogger(DmsPreviewServlet.class);
	
	@EJB
	private DmsServiceLocal dms;
	
	@EJB
	private StorageService storage;

	@Override
	public void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		log.debug("DmsPreviewServlet doGet");
		log.debug("DmsPreviewServlet doGet storage={}" , storage);
		// These defaults hold unless the client supplies a value, which then replaces them.
		int maxWidth = 200;
		int maxHeight = 200;
		// parse request parameters
		String revisionId = request.getParameter("id");
		log.debug("attempting to create preview for {}" ,revisionId);
		if(revisionId == null) {
			response.setStatus(HttpServletResponse.SC_BAD_REQUEST);
			log.warn("Bad request, could not find revision id from request parameters ");
			return;
		}	
		// A non-numeric size such as maxWidth=abc makes parseInt throw NumberFormatException,
		// which is caught here and answered with 400.
		try {
			String maxWidthStr = request.getParameter("maxWidth");
			if(maxWidthStr != null)
				maxWidth = Integer.parseInt(maxWidthStr);
			
			String maxHeightStr = request.getParameter("maxHeight");
			if(maxHeightStr != null)
				maxHeight = Integer.parseInt(maxHeightStr);
		
		} catch(Throwable e) {
			response.setStatus(HttpServletResponse.SC_BAD_REQUEST);
			log.warn("Bad request, could not locate or parse id or size from request parameters " , e);
			return;
		}
		log.info("client requested preview {} size {}" ,revisionId ,maxWidth);
		// locate revision
		Revision revision = dms.findRevisionLocal(revisionId);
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
		// try to obtain thumbnail input stream
		try (RevisionStream rs = storage.getThumbnailStream(revision, maxWidth, maxHeight)) {
			if(rs != null) {
				IOUtils.copy(rs.getInputStream(), response.getOutputStream());
				// Returning here skips the 204 below, so the copied thumbnail keeps the default
				// 200 status.
				return;
			}
			log.debug("Could not find thumbnail stream for {}" , revision);
		} 
		
		// if we cannot generate a preview then we report a no content response
		response.setStatus(HttpServletResponse.SC_NO_CONTENT);
		
		
	}
	 

}
