package com.ralvanex.yam.tech.web;

import com.ralvanex.util.application.JWSUtils;
import com.ralvanex.yam.model.media.Media;

import javax.enterprise.context.ApplicationScoped;
import javax.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Utilities for building media servlet URLs.
 */
@ApplicationScoped
public class MediaServletUtils {

    private static final Logger log = LoggerFactory.getLogger(MediaServletUtils.class);
    /**
     * Appended directly to the application URL, so a trailing slash there would give a double
     * slash.
     */
    private static final String MEDIA_SERVLET_PATH = "/media";

    @Inject
    private JWSUtils jwsUtils;

    /**
     * @param mediaImage the media, may be null
     * @param maxSize the size passed to the servlet
     * @return the servlet URL, or null if mediaImage is null
     */
    public String buildMediaServletURL(Media mediaImage, int maxSize) {
        if (mediaImage == null) {
            return null;
        } else {
            String baseURL = jwsUtils.getApplicationURL() + MEDIA_SERVLET_PATH;
            // For id 42 and maxSize 200 the result ends in "/media/42?size=200". A null id is
            // written as "null", and maxSize is not checked.
            final String url = baseURL + '/' + mediaImage.getId() + "?size=" + maxSize;
            log.debug("Image Servlet URL {}", url);
            return url;
        }
    }
}
