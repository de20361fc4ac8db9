package com.ralvanex.jfx.scene.control;

import javafx.scene.control.ListCell;
import javafx.scene.control.ListView;
import javafx.util.Callback;

/**
 * Makes list cells that show the display value of Displayable items.
 */
public class DisplayableListCellFactory<T> implements Callback<ListView<T>, ListCell<T>> {

    @Override
    public ListCell<T> call(ListView<T> listView) {
        return new DisplayableCell<>();
    }
}
