package com.ralvanex.util.image;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.imageio.ImageIO;

import org.imgscalr.Scalr;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Scales images down (never up) with imgscalr, keeping the aspect ratio.
 */
public final class ScaleImage {

    private static final Logger log = LoggerFactory.getLogger(ScaleImage.class);

    private ScaleImage() {
    }

    /**
     * Scales the image to fit within maxWidth x maxHeight and encodes it.
     *
     * @param format the ImageIO format name of the result, e.g. "png" or "jpeg"
     */
    public static byte[] scale(InputStream in, int maxWidth, int maxHeight, String format) throws IOException {
        BufferedImage img = read(in);
        return write(fit(img, Scalr.Method.QUALITY, maxWidth, maxHeight), format);
    }

    /**
     * Scales the image to fit within maxWidth x maxHeight; returns the bytes unchanged if it already
     * fits.
     */
    public static byte[] scale(byte[] image, int maxWidth, int maxHeight, String format) throws IOException {
        BufferedImage img = read(new ByteArrayInputStream(image));
        if (img.getWidth() <= maxWidth && img.getHeight() <= maxHeight) {
            return image;
        }
        return write(fit(img, Scalr.Method.QUALITY, maxWidth, maxHeight), format);
    }

    /**
     * Resizes with the given imgscalr method and mode; returns the bytes unchanged if the image
     * already fits within width x height.
     */
    public static byte[] scale(byte[] image, Scalr.Method method, Scalr.Mode mode, int width, int height, String format) throws IOException {
        BufferedImage img = read(new ByteArrayInputStream(image));
        if (img.getWidth() <= width && img.getHeight() <= height) {
            return image;
        }
        return write(Scalr.resize(img, method, mode, width, height), format);
    }

    private static BufferedImage read(InputStream in) throws IOException {
        BufferedImage img = ImageIO.read(in);
        if (img == null) {
            throw new IOException("Not a readable image");
        }
        return img;
    }

    private static BufferedImage fit(BufferedImage img, Scalr.Method method, int maxWidth, int maxHeight) {
        double ratio = Math.min((double) maxWidth / img.getWidth(), (double) maxHeight / img.getHeight());
        if (ratio >= 1) {
            return img;
        }
        int w = Math.max(1, (int) Math.round(img.getWidth() * ratio));
        int h = Math.max(1, (int) Math.round(img.getHeight() * ratio));
        return Scalr.resize(img, method, Scalr.Mode.FIT_EXACT, w, h);
    }

    private static byte[] write(BufferedImage img, String format) throws IOException {
        String f = format.toLowerCase();
        if ((f.equals("jpg") || f.equals("jpeg") || f.equals("bmp")) && img.getColorModel().hasAlpha()) {
            // these writers take no alpha channel: paint onto white
            BufferedImage rgb = new BufferedImage(img.getWidth(), img.getHeight(), BufferedImage.TYPE_INT_RGB);
            Graphics2D g = rgb.createGraphics();
            g.drawImage(img, 0, 0, Color.WHITE, null);
            g.dispose();
            img = rgb;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (!ImageIO.write(img, f, out)) {
            throw new IOException("No image writer for format " + format);
        }
        log.debug("Wrote {}x{} {} image of {} bytes", img.getWidth(), img.getHeight(), f, out.size());
        return out.toByteArray();
    }
}
