/*
 * Builds small icons and images for DMS folders and documents. The base image is chosen by node
 * type or by file extension, and it can be decorated with a trashed overlay and an upload or lock
 * status badge. Two combined action icons are also provided. A lookup that throws a
 * RuntimeException falls back to the generic file image.
 */
package com.ralvanex.yam.ui.jfx.dms.images;

import com.ralvanex.jfx.ImageUtils;
import com.ralvanex.jfx.JfxUtils;
import com.ralvanex.yam.model.dms.Document;
import com.ralvanex.yam.model.dms.Folder;
import com.ralvanex.yam.model.dms.RevisionSynchStatus;
import com.ralvanex.yam.ui.jfx.images.GenericImages;

import javafx.geometry.Pos;
import javafx.scene.Group;
import javafx.scene.Node;
import javafx.scene.image.Image;

import lombok.NonNull;
import lombok.extern.slf4j.Slf4j;

/**
 * Provides UI images and icons for documents and folders.
 */
@Slf4j
public class DmsImages {

    /**
     * Builds a 16-pixel icon from getBaseImage. When requested, it wraps the icon in the delete
     * icon if the node is trashed, then adds the status overlay on top of that result.
     */
    public static Node getBaseIcon(com.ralvanex.yam.model.dms.Node node, boolean addTrashed, boolean addStatus) {
        Image image = getBaseImage(node);
        Node ret = JfxUtils.makeIcon(image, 16);
        try {
            if (addTrashed && node.isTrashed()) {
                ret = GenericImages.getDeleteIcon(ret);
            }
            if (addStatus) {
                ret = overlayStatus(ret, node);
            }
        } catch (Exception e) {
            // An exception from either decoration step is logged instead of propagated, and the
            // icon built up to that point is returned.
            log.warn("exception getting base image for " + node, e);
        }

        return ret;
    }

    /**
     * Only documents are decorated: an upload badge while the synch status is UPLOADING, and a
     * lock badge while locked. Each badge is overlaid onto base at the bottom-left, 16 pixels in
     * size.
     */
    public static Node overlayStatus(Node base, com.ralvanex.yam.model.dms.Node node) {
        Node ret = base;
        if (node instanceof Document) {
            Document d = (Document) node;
            if (d.getSynchStatus() == RevisionSynchStatus.UPLOADING) {
                ret = ImageUtils.getOverLayedImage(base, GenericImages.ACTION_UPLOAD, 16, 0, false, Pos.BOTTOM_LEFT);
            }
            if (d.isLocked()) {
                ret = ImageUtils.getOverLayedImage(base, GenericImages.ACTION_LOCK, 16, 0, false, Pos.BOTTOM_LEFT);
            }
        }
        return ret;
    }

    /**
     * A document's image is looked up by its lowercased extension, so "PDF" gives
     * "/dms/extension/pdf.png". A RuntimeException from that lookup, including one raised by a
     * null extension, returns FILE, as do null and any other node type.
     */
    public static Image getBaseImage(com.ralvanex.yam.model.dms.Node node) {
        if (node instanceof Folder) {
            return FOLDER;
        } else if (node instanceof Document) {
            try {
                return GenericImages.getYamImage("/dms/extension/" + ((Document) node).getExtension().toLowerCase() + ".png");
            } catch (RuntimeException e) {
                return FILE;
            }
        }
        return FILE;
    }

    private DmsImages() {
    }

    private static final Image FILE = GenericImages.getYamImage("/dms/file.png");
    private static final Image FOLDER = GenericImages.getYamImage("/dms/folder.png");

    public static Node getExtensionIcon(@NonNull String extension, int size) {
        return JfxUtils.makeIcon(getExtensionImage(extension), size);
    }

    public static Image getExtensionImage(@NonNull String extension) {
        try {
            return GenericImages.getYamImage("/dms/extension/" + extension.toLowerCase() + ".png");
        } catch (RuntimeException e) {
            return FILE;
        }
    }

    public static Group getLockAndEditAction() {
        Image edit = GenericImages.ACTION_EDIT;
        Image lock = GenericImages.ACTION_LOCK;
        return ImageUtils.getOverLayedImage(edit, lock, 16, false, Pos.BOTTOM_LEFT);
    }

    public static Group getSaveAndUnlockAction() {
        Image save = GenericImages.ACTION_SAVE;
        Image unlock = GenericImages.ACTION_UNLOCK;
        return ImageUtils.getOverLayedImage(save, unlock, 16, false, Pos.BOTTOM_LEFT);
    }
}
