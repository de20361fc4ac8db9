/*
 * Fills any indexed cell for a user, taking the text from the display value and choosing the icon
 * by contact link and activity.
 */
package com.ralvanex.yam.ui.jfx.user;

import com.ralvanex.jfx.JfxUtils;
import com.ralvanex.yam.model.user.User;
import com.ralvanex.yam.ui.jfx.images.GenericImages;
import com.ralvanex.yam.ui.jfx.user.images.UserImages;

import javafx.scene.control.IndexedCell;

public class UserCell {

    public static void updateItem(IndexedCell cell, User user, boolean empty) {
        if (user != null && !empty) {
            cell.setText(user.getDisplayValue());
            // A user without a contact id gets its own graphic. A linked user gets a 16-pixel
            // contact icon, or a deleted-contact icon when inactive.
            if (user.getContactId() == null) {
                cell.setGraphic(UserImages.getGraphic(user));
            } else {
                if (user.isActive()) {
                    cell.setGraphic(JfxUtils.makeIcon(GenericImages.CONTACT, 16));
                } else {
                    cell.setGraphic(GenericImages.getDeletedIcon(GenericImages.CONTACT));
                }

            }
        } else {
            // Both are cleared because cells are reused for other rows.
            cell.setText(null);
            cell.setGraphic(null);
        }
    }
}
