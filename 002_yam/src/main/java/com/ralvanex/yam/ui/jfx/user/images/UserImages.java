/*
 * Loads the user and supervisor images once, when the class initializes, and builds icon nodes
 * from the user image for display.
 */
package com.ralvanex.yam.ui.jfx.user.images;

import com.ralvanex.jfx.JfxUtils;
import com.ralvanex.yam.model.user.User;
import com.ralvanex.yam.ui.jfx.images.GenericImages;

import javafx.scene.Node;
import javafx.scene.image.Image;

public class UserImages {
  public static final Image USER = GenericImages.getYamImage("/domain/user/user.png");
  public static final Image SUPERVISOR = GenericImages.getYamImage("/generic/supervisor.png");

  /**
   * The user must be non-null. Active users get the plain icon at size 16; inactive ones get the
   * deleted variant.
   */
  public static Node getGraphic(User user) {
    if (user.isActive()) {
      return JfxUtils.makeIcon(USER, 16);
    }
    return GenericImages.getDeletedIcon(USER);
  }

  public static Node getAddUser() {
    return GenericImages.getAddIcon(USER);
  }

  private UserImages() {
    // a private constructor to discourage utility class instantiation
  }
}
