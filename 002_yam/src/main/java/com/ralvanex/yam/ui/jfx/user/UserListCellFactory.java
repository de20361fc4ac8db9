package com.ralvanex.yam.ui.jfx.user;

import com.ralvanex.yam.model.user.User;

import javafx.scene.control.ListCell;
import javafx.scene.control.ListView;
import javafx.util.Callback;

/**
 * List cell factory for User values (list views and combo boxes). Rendering is delegated to
 * UserCell, so every list shows users the same way.
 */
public class UserListCellFactory implements Callback<ListView<User>, ListCell<User>> {

    /**
     * The factory holds no state, so one instance can serve every list.
     */
    public static final UserListCellFactory INSTANCE = new UserListCellFactory();

    @Override
    public ListCell<User> call(ListView<User> param) {
        return new UserListCell();
    }

    public static class UserListCell extends ListCell<User> {
        @Override
        protected void updateItem(User item, boolean empty) {
            super.updateItem(item, empty);
            UserCell.updateItem(this, item, empty);
        }
    }
}
