package com.ralvanex.jfx.scene.control;

import com.ralvanex.util.formatting.Displayable;

import javafx.scene.control.Labeled;
import javafx.scene.control.ListCell;

/**
 * A list cell that shows the display value of a Displayable item, or the text of any other item.
 */
public class DisplayableCell<T> extends ListCell<T> {

    @Override
    protected void updateItem(T item, boolean empty) {
        super.updateItem(item, empty);
        setText(empty || item == null ? null : item instanceof Displayable ? ((Displayable) item).getDisplayValue() : item.toString());
    }

    /**
     * Shows the item's display value in the cell, or no text when the cell is empty.
     */
    public static void updateItem(Labeled cell, Displayable item, boolean empty) {
        cell.setText(empty || item == null ? null : item.getDisplayValue());
    }
}
