/*
 * Captures each screen of the local display as PNG bytes, one list entry per screen that could be
 * captured. Failures are logged and skipped, so callers get whatever succeeded.
 */
package com.ralvanex.util.awt;

import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Robot;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * AWT utilities.
 *
 */
public final class AWTUtils {

    private static final Logger log = LoggerFactory.getLogger(AWTUtils.class);

    private AWTUtils() {
    }

    /**
     * Takes a PNG screenshot of each screen. Screens that cannot be captured (headless, no
     * permission) are left out, so the list may be empty.
     */
    public static List<byte[]> snapshotAllMonitors() {
        List<byte[]> ret = new ArrayList<>();
        // Checked first because in a headless JVM both listing screens and creating a Robot throw;
        // returning the empty list makes headless look like no screens at all.
        if (GraphicsEnvironment.isHeadless()) {
            log.debug("Headless environment, no screenshots taken");
            return ret;
        }
        try {
            for (GraphicsDevice device : GraphicsEnvironment.getLocalGraphicsEnvironment().getScreenDevices()) {
                try {
                    // The Robot is bound to this device and the capture rectangle is the device's
                    // own bounds, so each image covers exactly one screen.
                    BufferedImage image = new Robot(device).createScreenCapture(device.getDefaultConfiguration().getBounds());
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    ImageIO.write(image, "png", baos);
                    ret.add(baos.toByteArray());
                } catch (Exception e) {
                    log.warn("Could not take screenshot of " + device.getIDstring(), e);
                }
            }
        } catch (Exception e) {
            log.warn("Could not list screens", e);
        }
        return ret;
    }
}
