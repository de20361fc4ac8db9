/*
 * Builds phone-number icons by choosing a base handset image from the number type, then, depending
 * on the type's name, overlaying a small home, work or other marker at the bottom left. All images
 * are loaded through GenericImages.getYamImage when the class initialises.
 */
package com.ralvanex.yam.ui.jfx.images;

import com.ralvanex.jfx.ImageUtils;
import com.ralvanex.jfx.JfxUtils;
import com.ralvanex.yam.model.phone.PhoneNumberType;

import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.image.Image;

public class PhoneNumberImages {

    public static final Image PHONE = GenericImages.getYamImage("/domain/phone/phone2.png");
    public static final Image HOME = GenericImages.getYamImage("/domain/phone/home.png");
    public static final Image WORK = GenericImages.getYamImage("/domain/phone/work.png");
    public static final Image FAX = GenericImages.getYamImage("/domain/phone/fax3.png");
    public static final Image MOBILE = GenericImages.getYamImage("/domain/phone/mobile2.png");
    public static final Image PAGER = GenericImages.getYamImage("/domain/phone/pager.png");
    public static final Image OTHER_PHONE = GenericImages.getYamImage("/domain/phone/other.png");

    /**
     * The base comes from getPhoneTypeBaseImage, and the overlay is picked by substring of the
     * enum name, checked in the order HOME, WORK, OTHER, so the first match wins. A name
     * containing both FAX and HOME gets the fax base with the home marker. A type matching none of
     * them gets a plain 16-pixel icon.
     */
    public static Node getPhoneTypeGraphic(PhoneNumberType type, int size) {
        Image image = getPhoneTypeBaseImage(type);
        if (type.name().contains("HOME")) {
            return ImageUtils.getOverLayedImage(image, HOME, 16, false, Pos.BOTTOM_LEFT);
        } else if (type.name().contains("WORK")) {
            return ImageUtils.getOverLayedImage(image, WORK, 16, false, Pos.BOTTOM_LEFT);
        } else if (type.name().contains("OTHER")) {
            return ImageUtils.getOverLayedImage(image, OTHER_PHONE, 16, false, Pos.BOTTOM_LEFT);
        } else {
            return JfxUtils.makeIcon(image, 16);
        }
    }

    /**
     * FAX is tested by substring and comes first, so any name containing it gets the fax image;
     * MOBILE and PAGER match only those exact constants, and every other type gets the generic
     * phone. A null type throws a NullPointerException at name().
     */
    private static Image getPhoneTypeBaseImage(PhoneNumberType type) {
        if (type.name().contains("FAX")) {
            return FAX;
        } else if (type == PhoneNumberType.MOBILE) {
            return MOBILE;
        } else if (type == PhoneNumberType.PAGER) {
            return PAGER;
        } else {
            return PHONE;
        }
    }

    /**
     * Private constructor so the class is used only through its static members.
     */
    private PhoneNumberImages() {
    }

}
