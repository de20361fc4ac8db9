/*
 * Each call returns a new anonymous TableCell whose text comes from DisplayableCell.updateItem,
 * showing the item's display value.
 */
package com.ralvanex.jfx.scene.control;

import com.ralvanex.util.formatting.Displayable;

import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.util.Callback;

/**
 * Makes table cells that show the display value of their Displayable item.
 */
public class DisplayableTableCellFactory<S, T extends Displayable> implements Callback<TableColumn<S, T>, TableCell<S, T>> {

    @Override
    public TableCell<S, T> call(TableColumn<S, T> column) {
        return new TableCell<S, T>() {
            @Override
            protected void updateItem(T item, boolean empty) {
                // Runs first so the cell's item and empty state are current; an empty cell or null
                // item then gets no text.
                super.updateItem(item, empty);
                DisplayableCell.updateItem(this, item, empty);
            }
        };
    }
}
