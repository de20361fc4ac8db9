/*
 * Fills a user `ComboBox` from one of two injected reference lists, with or without a null entry,
 * and applies the shared user cell rendering.
 */
package com.ralvanex.yam.ui.jfx.user;

import com.ralvanex.yam.model.user.User;
import com.ralvanex.yam.tech.refdata.RefData;
import com.ralvanex.yam.tech.refdata.RefDataWithNull;

import javafx.collections.ObservableList;
import javafx.scene.control.ComboBox;

import javax.enterprise.inject.Instance;
import javax.inject.Inject;

public class UserComboHelper {

    @Inject
    @RefData
    private Instance<ObservableList<User>> users;

    @Inject
    @RefDataWithNull
    private Instance<ObservableList<User>> usersWithNull;

    public void initUserCombo(ComboBox<User> user, boolean withNull) {
        if (withNull) {
            // A missing producer for the qualified list fails fast with `IllegalStateException`
            // instead of leaving the combo empty.
            if (usersWithNull.isUnsatisfied()) {
                throw new IllegalStateException("lookup @RefDataWithNull ObservableList<User> users");
            }
            user.setItems(usersWithNull.get());
        } else {
            if (users.isUnsatisfied()) {
                throw new IllegalStateException("lookup @RefData ObservableList<User> users");
            }
            user.setItems(users.get());
        }
        user.setCellFactory(UserListCellFactory.INSTANCE);
        // The button cell comes from the same factory, so the closed combo shows its selection
        // like a list row.
        user.setButtonCell(UserListCellFactory.INSTANCE.call(null));    
    }
    
}
