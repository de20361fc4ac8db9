/*
 * Holds the icon images for the document formats and builds icon views from them.
 */
package com.ralvanex.yam.ui.jfx.document.images;

import com.ralvanex.jfx.JfxUtils;
import com.ralvanex.yam.model.document.DocumentFormat;
import com.ralvanex.yam.ui.jfx.images.GenericImages;

import javafx.scene.image.Image;
import javafx.scene.image.ImageView;

public class DocumentImages {

    /**
     * Loaded once when the class is initialized and shared by every caller.
     */
    public static final Image PDF = GenericImages.getYamImage("/fileformats/pdf.png");
    public static final Image WORD = GenericImages.getYamImage("/fileformats/word.png");
    public static final Image ODT = GenericImages.getYamImage("/fileformats/odt.png");

    /**
     * Uses the default 16-pixel size; the overload below takes any size.
     */
    public static ImageView getIcon(DocumentFormat format) {
        return JfxUtils.makeIcon(getImage(format), 16);
    }

    public static ImageView getIcon(DocumentFormat format, int size) {
        return JfxUtils.makeIcon(getImage(format), size);
    }

    /**
     * Only PDF, WORD and ODT have images. Any other format falls through the switch and throws
     * IllegalArgumentException, and a null format fails at the switch with a NullPointerException.
     */
    public static Image getImage(DocumentFormat format) {
        switch (format) {
            case PDF:
                return PDF;
            case WORD:
                return WORD;
            case ODT:
                return ODT;
        }
        throw new IllegalArgumentException("No image for " + format);
    }
}
