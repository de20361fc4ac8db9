/*
 * A list cell factory that gives every ListView cell a MultilineListCell. All the cells it creates
 * share the one prefListWidth property passed to the constructor.
 */
package com.ralvanex.yam.ui.jfx.scene.control;

import com.ralvanex.util.formatting.Displayable;

import javafx.beans.property.DoubleProperty;
import javafx.scene.control.ListCell;
import javafx.scene.control.ListView;
import javafx.util.Callback;

public class MultilineDisplayableListCellFactory<T extends Displayable> implements Callback<ListView<T>, ListCell<T>> {

    /**
     * Passed on to each cell, where -1 means wrap to the list's width instead of a fixed width.
     */
    private final DoubleProperty prefListWidth;

    @Override
    public ListCell<T> call(ListView<T> param) {
        return new MultilineListCell<>(prefListWidth);
    }

    public MultilineDisplayableListCellFactory(DoubleProperty prefListWidth) {
        this.prefListWidth = prefListWidth;
    }
}
