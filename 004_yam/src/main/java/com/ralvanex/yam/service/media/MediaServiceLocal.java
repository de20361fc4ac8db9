package com.ralvanex.yam.service.media;

import com.ralvanex.yam.model.media.Media;

/**
 * A service for serving up Media
 *
 * See {@link MediaServiceImpl} for an implementation.
 *
 */
public interface MediaServiceLocal {
    
    /**
     * Finds a piece of Media by its ID.
     * 
     * @param id
     * @return the media, or null if none exists
     */
    Media findMedia(Long id);
    
}
