package com.ralvanex.yam.ui.jfx.images;

import com.ralvanex.yam.model.media.Media;
import com.ralvanex.yam.tech.web.MediaServletUtils;

import javafx.scene.image.Image;

import javax.enterprise.context.ApplicationScoped;
import javax.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Utility class for when you have media entities that ought to be presented as
 * JFX Images. The integration with the jee app is done through the MediaServlet
 * which processes and serves images.
 *
 */
@ApplicationScoped
public class MediaImages {

    private static final Logger log = LoggerFactory.getLogger(MediaImages.class);

    @Inject
    private MediaServletUtils mediaServletUtils;

    /**
     * Returns null for a null media rather than building a URL. The image is fetched from the
     * media servlet URL, with maxSize passed through to it.
     */
    public Image makeServletImage(Media mediaImage, int maxSize) {
        
        if(mediaImage == null){
            return null;
        }
        // The true flag loads the image in the background, so the returned Image may still be
        // loading when it is first shown.
        return new Image(mediaServletUtils.buildMediaServletURL(mediaImage, maxSize), true);
    }
}
