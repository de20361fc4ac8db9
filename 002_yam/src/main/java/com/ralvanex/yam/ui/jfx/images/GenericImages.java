/*
 * Holds the application's shared JavaFX images as static fields and builds plain and overlaid
 * icons from them. Every image is loaded through getYamImage, which prefixes the path with
 * /img/yam and wraps a load failure in a RuntimeException naming the full path. The fixed images
 * load eagerly, in declaration order, during class initialisation, so one missing resource makes
 * the whole class fail to initialise; the application icon and company logo are loaded on first
 * request instead. Icon helpers pass images to JfxUtils.makeIcon, and overlay helpers pass a base
 * image or node plus a small action image to ImageUtils.getOverLayedImage.
 */
package com.ralvanex.yam.ui.jfx.images;

import com.ralvanex.jfx.ImageUtils;
import com.ralvanex.jfx.JfxUtils;
import com.ralvanex.util.env.ApplicationEnvironment;

import javafx.geometry.Pos;
import javafx.scene.Group;
import javafx.scene.Node;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Images used in multiple places within the application.
 *
 */
public class GenericImages {

    /**
     * Only getApplicationIcon(env) logs, when it falls back to the generic icon.
     */
    private static final Logger log = LoggerFactory.getLogger(GenericImages.class);
    /**
     * Declared ahead of the other constants and used as the overlay in getGoogleDriveCloud and
     * getGoogleDriveMirror.
     */
    public static final Image GDRIVE = getYamImage("/brand/gdrive.png");
    // lazily loaded
    private static Image APPLICATION_ICON;
    /**
     * Like APPLICATION_ICON, stays null until the first getter call loads it.
     */
    private static Image COMPANY_LOGO;

    /**
     * Loads the icon on first call and caches it; if the load throws, the field stays null and the
     * next call tries again.
     */
    public static Image getApplicationIcon() {
        if (APPLICATION_ICON == null) {
            APPLICATION_ICON = getYamImage("/brand/icon.png");
        }
        return APPLICATION_ICON;
    }

    /**
     * Same lazy caching as getApplicationIcon: first call loads, later calls return the cached
     * image, and a failed load is retried on the next call.
     */
    public static Image getCompanyLogo() {
        if (COMPANY_LOGO == null) {
            COMPANY_LOGO = getYamImage("/brand/logo.png");
        }
        return COMPANY_LOGO;
    }

    /**
     * true maps to OK and false to KO.
     */
    public static Image getBooleanImage(boolean b) {
        return b ? OK : KO;
    }

    public static ImageView getBooleanIcon(boolean b) {
        return JfxUtils.makeIcon(getBooleanImage(b), 16);
    }

    /**
     * A null region gets the overseas image rather than a lookup; other values are lower-cased
     * into a file name.
     */
    public static Image getRegionImage(String region) {
        if (region == null) {
            return GenericImages.OVERSEAS;
        }

        // For region "NSW" this tries /img/yam/domain/region/nsw.png; any load failure falls
        // through to the question mark.
        try {
            return getYamImage("/domain/region/" + region.toLowerCase() + ".png");
        } catch (Exception e) {
            // no image for this region, fall back to the question mark
        }

        return QUESTION_MARK;
    }

    /**
     * Builds the path from the environment's string form; if that file fails to load, logs a
     * warning and loads the generic icon, and if that also fails the exception reaches the caller.
     */
    public static Image getApplicationIcon(ApplicationEnvironment env) {
        String iconPath = "/brand/icon-" + env + "-.png";
        try {
            return getYamImage(iconPath);
        } catch (RuntimeException e) {
            String basicIconPath = "/brand/icon.png";
            log.warn("Environment specific application icon not found : {}, will try {}: ", iconPath, basicIconPath);
            return getYamImage(basicIconPath);
        }
    }

    /**
     * Every image path in this class and in PhoneNumberImages goes through here, so path arguments
     * are relative to /img/yam and start with a slash.
     */
    public static Image getYamImage(String path) {
        try {
            // A missing resource makes the Image constructor throw, which is rethrown with the
            // full path so the failing file can be found from the stack trace.
            return new Image("/img/yam" + path);
        } catch (RuntimeException e) {
            throw new RuntimeException("Error loading image /img/yam" + path, e);
        }
    }

    /**
     * Combines getRegionImage's null and fallback handling with JfxUtils.makeIcon at the requested
     * size.
     */
    public static ImageView getRegionImageView(String region, int size) {
        return JfxUtils.makeIcon(getRegionImage(region), size);
    }

    /**
     * Each constant is loaded once when the class initialises and is then shared by every caller.
     */
    public static final Image USER = getYamImage("/domain/user/user.png");
    public static final Image CONTACT = getYamImage("/domain/user/contact.png");

    public static final Image STAFF = getYamImage("/domain/staff/staff.png");
    public static final Image DEPARTMENT = getYamImage("/domain/department/department.png");
    public static final Image ROLE = getYamImage("/domain/role/role.png");
    public static final Image LEVEL = getYamImage("/domain/staff/level.png");
    public static final Image INDUCTION_TYPE = getYamImage("/domain/staff/induction.png");

    /**
     * Returned by getRegionImage when the region is null.
     */
    public static final Image OVERSEAS = getYamImage("/domain/region/overseas.png");

    public static final Image ACTION_UPLOAD = getYamImage("/action/upload.png");
    public static final Image ACTION_EDIT = getYamImage("/action/edit.png");
    public static final Image ACTION_ADD = getYamImage("/action/add.png");
    public static final Image ACTION_LOCK = getYamImage("/action/lock.png");
    public static final Image ACTION_REMOVE = getYamImage("/action/remove.png");

    public static final Image ACTION_SHOW_DELETED = getYamImage("/action/show-trashed.png");
    public static final Image ACTION_DELETE = getYamImage("/action/delete.png");
    public static final Image ACTION_ZOOM_IN = getYamImage("/action/zoom-in.png");
    public static final Image ACTION_ZOOM_OUT = getYamImage("/action/zoom-out.png");
    public static final Image ACTION_WEB = getYamImage("/action/web.png");
    public static final Image ACTION_TRASH = getYamImage("/action/trash.png");
    public static final Image ACTION_UNTRASH = getYamImage("/action/untrash.png");
    public static final Image ACTION_EMAIL = getYamImage("/action/email.png");
    public static final Image ACTION_SURFACE_MAIL = getYamImage("/action/surfacemail.png");
    public static final Image ACTION_FAX = getYamImage("/action/fax.png");
    public static final Image ACTION_NEXT = getYamImage("/action/next_blue.png");
    public static final Image ACTION_DIRECTIONS = getYamImage("/action/directions.png");
    public static final Image ACTION_SEND = getYamImage("/action/send.png");
    public static final Image ACTION_APPROVE = getYamImage("/action/approve.png");
    public static final Image ACTION_REJECT = getYamImage("/action/reject.png");
    public static final Image ACTION_PRINT = getYamImage("/action/print.png");
    public static final Image ACTION_SEARCH = getYamImage("/action/search.png");
    public static final Image ACTION_REFRESH = getYamImage("/action/refresh.png");
    public static final Image ACTION_START = getYamImage("/action/start.png");
    public static final Image ACTION_COMPLETE = getYamImage("/action/complete.png");
    public static final Image ACTION_SAVE = getYamImage("/action/save.png");
    public static final Image ACTION_REVERT = getYamImage("/action/revert.png");
    public static final Image ACTION_WORK = getYamImage("/action/work.png");
    public static final Image ACTION_UNLOCK = getYamImage("/action/unlock.png");
    public static final Image ACTION_WAIT = getYamImage("/action/wait.png");
    public static final Image ACTION_DASHBOARD = getYamImage("/action/dashboard.png");
    public static final Image ACTION_CUT = getYamImage("/action/cut.png");
    public static final Image ACTION_COPY = getYamImage("/action/copy.png");
    public static final Image ACTION_PASTE = getYamImage("/action/paste.png");
    public static final Image ACTION_TIME = getYamImage("/action/time.png");
    public static final Image ACTION_SNAPSHOT = getYamImage("/action/snapshot.png");
    public static final Image ACTION_UP = getYamImage("/action/up.png");
    public static final Image ACTION_LEFT = getYamImage("/action/left.png");
    public static final Image ADDRESS = getYamImage("/generic/address.png");
    /**
     * Fallback from getRegionImage when a region has no loadable image.
     */
    public static final Image QUESTION_MARK = getYamImage("/generic/question_mark.png");
    /**
     * CLOUD and SERVER serve as the base images for the Google Drive and server composites below.
     */
    public static final Image CLOUD = getYamImage("/generic/cloud.png");
    public static final Image SERVER = getYamImage("/generic/server.png");
    public static final Image WARNING = getYamImage("/generic/warning.png");
    public static final Image OK = getYamImage("/generic/ok.png");
    public static final Image COMPLETED = getYamImage("/generic/completed.png");
    public static final Image KO = getYamImage("/generic/ko.png");
    public static final Image TABLE = getYamImage("/generic/table.png");
    public static final Image TABLE_ROW = getYamImage("/generic/tablerow.png");
    public static final Image TREE = getYamImage("/generic/tree.png");
    public static final Image PREVIEW = getYamImage("/generic/preview.png");
    public static final Image SYSTEM_CONFIG = getYamImage("/generic/sys_config.png");
    public static final Image DOLLAR = getYamImage("/generic/dollar.png");
    public static final Image STAFFITEMS = getYamImage("/domain/staff/staffitems.png");
    public static final Image WEBACCESS = getYamImage("/domain/staff/webaccess.png");
    public static final Image UNIFORM = getYamImage("/domain/staff/uniform.png");
    public static final Image EQUIPMENT = getYamImage("/domain/staff/equipment.png");
    public static final Image JOB = getYamImage("/domain/job/job.png");
    public static final Image ROAD = getYamImage("/domain/scheme/road.png");
    /**
     * Loads the same file as ACTION_DASHBOARD but is a separate Image object, so the two constants
     * are not the same instance.
     */
    public static final Image DASHBOARD = getYamImage("/action/dashboard.png");
    public static final Image WEBCAM = getYamImage("/generic/image_na.png");
    public static final Image FINANCE = getYamImage("/generic/finance.png");
    public static final Image QUOTE = getYamImage("/generic/quote.png");
    public static final Image SYSTEMS = getYamImage("/generic/systems.png");
    public static final Image BUSINESS_DEVELOPMENT = getYamImage("/generic/businessdevelopment.png");

    public static final Image DOCUMENTS = GenericImages.getYamImage("/domain/dms/dms.png");

    /**
     * Cloud base with the Google Drive mark placed at the bottom left.
     */
    public static Node getGoogleDriveCloud(int size) {
        return ImageUtils.getOverLayedImage(CLOUD, GDRIVE, size, 2, false, Pos.BOTTOM_LEFT);
    }

    /**
     * Same overlay as getGoogleDriveCloud, but on the server image.
     */
    public static Node getGoogleDriveMirror(int size) {
        return ImageUtils.getOverLayedImage(SERVER, GDRIVE, size, 2, false, Pos.BOTTOM_LEFT);
    }

    /**
     * Calls getApplicationIcon, so the first use of this method also triggers the lazy icon load.
     */
    public static Node getYamServer(int size) {
        return ImageUtils.getOverLayedImage(SERVER, getApplicationIcon(), size, 2, false, Pos.BOTTOM_LEFT);
    }

    /**
     * Unlike the other overlay helpers, the action image is the warning and the base is a
     * caller-supplied node, placed at the bottom right.
     */
    public static Node getWarning(Node base, int size) {
        return ImageUtils.getOverLayedImage(base, WARNING, size, 2, true, Pos.BOTTOM_RIGHT);
    }

    /**
     * The Image and Node overloads of each overlay helper pass identical arguments, so either base
     * type gives the same overlay layout.
     */
    public static Group getAddIcon(Image base) {
        return ImageUtils.getOverLayedImage(base, ACTION_ADD, 16, 4, false, Pos.BOTTOM_RIGHT);
    }

    public static Group getAddIcon(Node base) {
        return ImageUtils.getOverLayedImage(base, ACTION_ADD, 16, 4, false, Pos.BOTTOM_RIGHT);
    }

    /**
     * Plain 16-pixel icon with no base image, unlike the overlaying getRemoveIcon overloads below.
     */
    public static ImageView getRemoveIcon() {
        return JfxUtils.makeIcon(ACTION_REMOVE, 16);
    }

    public static ImageView getShowDeletedIcon() {
        return JfxUtils.makeIcon(ACTION_SHOW_DELETED, 16);
    }

    public static ImageView getRefreshIcon() {
        return JfxUtils.makeIcon(ACTION_REFRESH, 16);
    }

    public static Group getRemoveIcon(Image base) {
        return ImageUtils.getOverLayedImage(base, ACTION_REMOVE, 16, 4, false, Pos.BOTTOM_RIGHT);
    }

    public static Group getRemoveIcon(Node base) {
        return ImageUtils.getOverLayedImage(base, ACTION_REMOVE, 16, 4, false, Pos.BOTTOM_RIGHT);
    }

    public static Group getSearchIcon(Image base) {
        return ImageUtils.getOverLayedImage(base, ACTION_SEARCH, 16, 4, false, Pos.BOTTOM_RIGHT);
    }

    public static Group getSearchIcon(Node base) {
        return ImageUtils.getOverLayedImage(base, ACTION_SEARCH, 16, 4, false, Pos.BOTTOM_RIGHT);
    }

    public static Group getDeleteIcon(Image base) {
        return ImageUtils.getOverLayedImage(base, ACTION_DELETE, 16, 4, false, Pos.BOTTOM_RIGHT);
    }

    public static Group getDeleteIcon(Node base) {
        return ImageUtils.getOverLayedImage(base, ACTION_DELETE, 16, 4, false, Pos.BOTTOM_RIGHT);
    }

    /**
     * Places the send image at the centre right, where most overlays here use the bottom right.
     */
    public static Group getSendIcon(Image base) {
        return ImageUtils.getOverLayedImage(base, ACTION_SEND, 16, 4, false, Pos.CENTER_RIGHT);
    }

    public static Group getApproveIcon(Image base) {
        return ImageUtils.getOverLayedImage(base, ACTION_APPROVE, 16, 4, false, Pos.BOTTOM_RIGHT);
    }

    public static Group getRejectIcon(Image base) {
        return ImageUtils.getOverLayedImage(base, ACTION_REJECT, 16, 4, false, Pos.BOTTOM_RIGHT);
    }

    public static Group getReworkIcon(Image base) {
        return ImageUtils.getOverLayedImage(base, ACTION_REVERT, 16, 4, false, Pos.BOTTOM_RIGHT);
    }

    /**
     * getStartIcon and getCompleteIcon use 8 for the fourth argument and centre-right placement,
     * which differ from the 4 and bottom-right used by most other helpers.
     */
    public static Group getStartIcon(Image base) {
        return ImageUtils.getOverLayedImage(base, ACTION_START, 16, 8, false, Pos.CENTER_RIGHT);
    }

    public static Group getCompleteIcon(Image base) {
        return ImageUtils.getOverLayedImage(base, ACTION_COMPLETE, 16, 8, false, Pos.CENTER_RIGHT);
    }

    /**
     * The Image overload places the delete image at the centre right, while the Node overload
     * below uses the bottom right, so the two give different layouts.
     */
    public static Group getDeletedIcon(Image base) {
        return ImageUtils.getOverLayedImage(base, ACTION_DELETE, 16, 0, true, Pos.CENTER_RIGHT);
    }

    public static Group getDeletedIcon(Node base) {
        return ImageUtils.getOverLayedImage(base, ACTION_DELETE, 16, 0, true, Pos.BOTTOM_RIGHT);
    }

    /**
     * Passes the same arguments as getSearchIcon(Node), so both give the same result.
     */
    public static Group getFindIcon(Node base) {
        return ImageUtils.getOverLayedImage(base, ACTION_SEARCH, 16, 4, false, Pos.BOTTOM_RIGHT);
    }

    public static Group getFindIcon(Image base) {
        return ImageUtils.getOverLayedImage(base, ACTION_SEARCH, 16, 4, false, Pos.BOTTOM_RIGHT);
    }

    public static Group getCompletedIcon(Image base) {
        return ImageUtils.getOverLayedImage(base, COMPLETED, 16, 4, false, Pos.BOTTOM_RIGHT);
    }

    public static Group getPendingIcon(Image base) {
        return ImageUtils.getOverLayedImage(base, ACTION_WAIT, 16, 4, false, Pos.BOTTOM_RIGHT);
    }

    public static Group getPendingIcon(Node base) {
        return ImageUtils.getOverLayedImage(base, ACTION_WAIT, 16, 4, false, Pos.BOTTOM_RIGHT);
    }

    public static Group getDashboardIcon(Image base) {
        return ImageUtils.getOverLayedImage(base, ACTION_DASHBOARD, 16, 4, false, Pos.BOTTOM_RIGHT);
    }

    /**
     * Shorthand for a 16-pixel icon; the overload below takes an explicit size.
     */
    public static Node getIcon(Image image) {
        return JfxUtils.makeIcon(image, 16);
    }

    public static Node getIcon(Image image, int size) {
        return JfxUtils.makeIcon(image, size);
    }

    /**
     * Lower-cases the item to form a file name, so "Uniform" loads
     * /img/yam/domain/staff/uniform.png; a null item ends in a NullPointerException, because the
     * catch block lower-cases it again.
     */
    public static Node getStaffItemIcon(String item) {
        try {
            return getIcon(getYamImage("/domain/staff/" + item.toLowerCase() + ".png"));
        } catch (RuntimeException e) {
            throw new RuntimeException("Error loading image /domain/staff/" + item.toLowerCase(), e);
        }
    }

    /**
     * Private constructor so the class is used only through its static members.
     */
    private GenericImages() {
    }
}
