package com.ralvanex.yam.tech.web;

import com.ralvanex.util.io.RalvanexCompressionUtils;
import com.ralvanex.util.io.CompressionType;
import com.ralvanex.yam.model.dms.Revision;
import com.ralvanex.yam.service.dms.DmsServiceLocal;
import com.ralvanex.yam.service.dms.mirror.MirrorServiceImpl;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.ejb.EJB;
import javax.servlet.ServletException;
import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@WebServlet(
    name = "DmsUloadServlet", 
    urlPatterns = {"/dms/upload/*"}
)

public class DmsUploadServlet extends HttpServlet {
	
	private static final Logger log = LoggerFactory.getLogger(DmsUploadServlet.class);
	
	private static final long PROGRESS_UPLOAD_CHUNK = 100 * 1024; // hit the progress upload update method every 100kb

	
	@EJB
	private MirrorServiceImpl mirror;
	
	@EJB
	private DmsServiceLocal dmsLocal;
	
	@Override
	public void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		String revisionId;
		Long uncompressedSize;
		CompressionType compressionType = null;
		String fileName = null;
		// parse request parameters
		try {
			revisionId = request.getParameter("id");
			log.info("parsed revision id = {}" , revisionId);
			Revision r = dmsLocal.findRevisionLocal(revisionId);
			uncompressedSize = r.getFileSize();
			fileName = r.getFileName();
			compressionType = RalvanexCompressionUtils.readHeader(request);
			if(compressionType == null)
				compressionType = CompressionType.NONE;
		} catch(Throwable e) {
			response.setStatus(HttpServletResponse.SC_BAD_REQUEST);
			log.warn("Bad request, could not locate or parse id, size or compressinType format from request parameters " , e);
			return;
		}
		log.info("will attempt to start upload for revision id = {} fileName = {} uncompressedSize = {} compressionType = {}", 
				revisionId, fileName, uncompressedSize, compressionType);
		// set the system into "upload" state
		if(mirror.startUpload(revisionId)) {
			log.info("Upload started for revision id = {} fileName = {} uncompressedSize = {} compressionType = {}", 
					revisionId, fileName, uncompressedSize, compressionType);
			// get the uncompressing input stream
			try (InputStream is = RalvanexCompressionUtils.newUncompressingInputStream(compressionType, request.getInputStream())) {
				// buffer the uncompressed stream
				ByteArrayOutputStream buffer = new ByteArrayOutputStream();
				long totalRead = 0;
				// counter to track when to perform the next progress update
				long readSinceLastProgressUpload = 0;							
				byte data[] = new byte[256 * 1024];
				int numRead = 0;
				// controls the flow, set to false when upload cancelled
				boolean continueUpload = true;
				while((numRead = is.read(data, 0, data.length)) != -1) {
					buffer.write(data, 0, numRead);
					totalRead += numRead;
					readSinceLastProgressUpload += numRead;
					if(readSinceLastProgressUpload >= PROGRESS_UPLOAD_CHUNK) {
						float progress = (float) totalRead / (float) uncompressedSize;
						log.info("Calling progressUpload for revision {} progress={} {}", 
								fileName, progress, revisionId);
						continueUpload = mirror.progressUpload(revisionId, progress);
						if(!continueUpload) {
							log.info("Halting upload for revision {} {}", 
									fileName, revisionId);							
							// if the upload was cancelled we do not complete it
							response.setStatus(HttpServletResponse.SC_CONFLICT);
							// we break
							break;
						}
						readSinceLastProgressUpload = 0;
					}
				}
				// execution reaches here once the stream is exhausted or the upload was cancelled
				if(continueUpload) {
					// flush buffer
					buffer.flush();
					// turn buffer into byte array
					byte[] content = buffer.toByteArray();
					// complete upload
					log.info("Calling completedUpload for revision {} {}", 
							fileName, revisionId);
					boolean success = mirror.completeUpload(revisionId, content);
					// determine whether upload was truly completed
					if(success) {
						log.info("Upload completed for revision {} {}", 
								fileName, revisionId);						
					} else {
						log.info("Did not complete upload for revision {} {}", 
								fileName, revisionId);						
					}
				} else {
					log.info("Did not attempt to complete upload for revision {} {}", 
							fileName, revisionId);						
				}
				
				
				if(continueUpload)
					response.setStatus(HttpServletResponse.SC_OK);			
				return;
			} catch(Throwable e) {
				log.error("Exception uploading revision", e);
				// if the cause of failure was an exception we untag the revision
				mirror.cancelUpload(revisionId);
				response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
			}
		} else {
			log.info("Did not start upload for revision {} {}", 
					fileName, revisionId);				
			response.setStatus(HttpServletResponse.SC_CONFLICT);
		}
	}
	
	
	
}
