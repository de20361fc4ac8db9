/*
 * Supplies table cells for User columns: each cell runs the base update, then passes the item and
 * empty flag to UserCell for display, and INSTANCE shares one raw-typed factory.
 */
package com.ralvanex.yam.ui.jfx.user;

import com.ralvanex.yam.model.user.User;

import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.util.Callback;

public class UserTableCellFactory<T> implements Callback<TableColumn<T, User>, TableCell<T, User>> {

    public static UserTableCellFactory INSTANCE = new UserTableCellFactory();

    @Override
    public TableCell<T, User> call(TableColumn<T, User> param) {
        return new AppUserTableCell();
    }

    public class AppUserTableCell extends TableCell<T, User> {
        @Override
        protected void updateItem(User item, boolean empty) {
            super.updateItem(item, empty);
            UserCell.updateItem(this, item, empty);
        }
    }
}
