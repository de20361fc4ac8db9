package com.ralvanex.jfx;

import javafx.geometry.HPos;
import javafx.geometry.Pos;
import javafx.geometry.VPos;
import javafx.scene.Group;
import javafx.scene.Node;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;

/**
 * Builds icons with a badge drawn over a base icon.
 */
public final class ImageUtils {

    private ImageUtils() {
    }

    /**
     * As {@link #getOverLayedImage(Node, Image, int, int, boolean, Pos)}, with the base image shown
     * at size pixels.
     */
    public static Group getOverLayedImage(Image base, Image overlay, int size, int offset, boolean fullSize, Pos pos) {
        return getOverLayedImage(JfxUtils.makeIcon(base, size), overlay, size, offset, fullSize, pos);
    }

    /**
     * As {@link #getOverLayedImage(Image, Image, int, int, boolean, Pos)} with no offset.
     */
    public static Group getOverLayedImage(Image base, Image overlay, int size, boolean fullSize, Pos pos) {
        return getOverLayedImage(base, overlay, size, 0, fullSize, pos);
    }

    /**
     * Draws overlay over a base of size x size pixels, at pos. The overlay is size pixels wide
     * when fullSize is set, and half that otherwise. Offset moves it that many pixels out past the
     * base's edge at pos (a centred overlay stays centred on that axis).
     */
    public static Group getOverLayedImage(Node base, Image overlay, int size, int offset, boolean fullSize, Pos pos) {
        double o = fullSize ? size : size / 2.0;
        ImageView badge = JfxUtils.makeIcon(overlay, (int) o);
        badge.setX(position(pos.getHpos() == HPos.LEFT, pos.getHpos() == HPos.RIGHT, size, o, offset));
        badge.setY(position(pos.getVpos() == VPos.TOP, pos.getVpos() == VPos.BOTTOM || pos.getVpos() == VPos.BASELINE, size, o, offset));
        return new Group(base, badge);
    }

    private static double position(boolean start, boolean end, int size, double o, int offset) {
        if (start) {
            return -offset;
        }
        return end ? size - o + offset : (size - o) / 2;
    }
}
