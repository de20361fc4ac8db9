/*
 * Serves a stored Media item's bytes over GET, addressed by the numeric id in the path, as in
 * /media/42. doGet delegates to processRequest, which logs the request headers and loads the media
 * through the media service. When a size parameter is present, it rescales the image, then writes
 * the bytes with an explicit Content-Length. An unparseable id or size gets 400, and an unknown id
 * gets 404.
 */
package com.ralvanex.yam.tech.web;

import com.ralvanex.util.image.ScaleImage;
import com.ralvanex.util.mime.MimeUtils;
import com.ralvanex.yam.model.media.Media;
import com.ralvanex.yam.service.media.MediaServiceLocal;

import java.io.IOException;
import java.util.Enumeration;

import javax.inject.Inject;
import javax.servlet.ServletException;
import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@WebServlet(name = "MediaServlet", urlPatterns = {"/media/*"})
public class MediaServlet extends HttpServlet {
	
	private static final Logger log = LoggerFactory.getLogger(MediaServlet.class);

	@Inject
	MediaServiceLocal mediaService;
	

	/**
	 * Processes HTTP <code>GET</code> requests for media content,
	 * optionally scaled to the requested size.
	 *
	 * @param request servlet request
	 * @param response servlet response
	 * @throws Exception if the request could not be processed
	 */
	protected void processRequest(HttpServletRequest request, HttpServletResponse response)
		throws Exception {
		// Each header name and every value under it is logged at debug level, and none of this
		// affects the response.
		Enumeration<String> headerNames = request.getHeaderNames();
		while (headerNames.hasMoreElements()) {
			String headerName = headerNames.nextElement();
			log.debug("Header: {}" , headerName);
			Enumeration<String> headers = request.getHeaders(headerName);
			while (headers.hasMoreElements()) {
				String headerValue = headers.nextElement();
				log.debug("\t{}" , headerValue);
			}
		}

		Long id;
		// parse request parameters
		try {
			// Path info "/42" loses its leading slash and gives 42. A null path info or a
			// non-numeric id throws here and falls into the 400 branch.
			id = new Long(request.getPathInfo().substring(1));
		} catch (Exception e) {
			response.setStatus(HttpServletResponse.SC_BAD_REQUEST);
			log.warn("Bad request, could not locate or parse id and format from request parameters ", e);
			return;
		}


		// locate media
		Media media = mediaService.findMedia(id);
		if (media == null) {
			response.setStatus(HttpServletResponse.SC_NOT_FOUND);
			log.warn("Could not locate Media for id {}" , id);
			return;
		}
		byte[] content = media.getContent();
		
		String siteStr = request.getParameter("size");
		// Scaling runs only for a non-empty size, so a missing or empty parameter sends the stored
		// bytes unchanged.
		if (!(StringUtils.isEmpty(siteStr))) {
			Integer size;
			try {
				size = new Integer(siteStr);
			} catch (Exception e) {
				response.setStatus(HttpServletResponse.SC_BAD_REQUEST);
				log.warn("Invalid size " + siteStr, e);				
				return;
			}
			long ts = System.currentTimeMillis();
			// A detected type such as image/png is cut to png and passed to the scaler as the
			// format; a value without a slash is passed as is.
			String format = MimeUtils.getMimeType(content, "");
			if (format.indexOf("/")>-1) {
				format = format.split("/")[1];
			}
			
			// The single size is given as both width and height, so size=100 passes 100 and 100.
			content = ScaleImage.scale(media.getContent(), size, size, format);
			ts = System.currentTimeMillis() - ts;
			log.debug("Resied image from {} original size {}b to {}b, took={} ms." 
					,size ,media.getContent().length ,content.length ,ts);
		}
		
		response.setStatus(HttpServletResponse.SC_OK);
		// The length comes from the final array, so it matches the scaled bytes whenever scaling
		// ran.
		response.setHeader("Content-Length", String.valueOf(content.length));
		response.getOutputStream().write(content);

	}

	@Override
	protected void doGet(HttpServletRequest request, HttpServletResponse response)
		throws ServletException, IOException {
		// ServletException and IOException are rethrown unchanged, and any other exception is
		// wrapped in a ServletException to fit doGet's signature.
		try {
			processRequest(request, response);
		} catch (ServletException | IOException e) {
			throw e;
		} catch (Exception e) {
			throw new ServletException(e);
		}

	}

	/**
	 * Returns a short description of the servlet.
	 *
	 * @return a String containing servlet description
	 */
	@Override
	public String getServletInfo() {
		return "Media Servlet";
	}
}
