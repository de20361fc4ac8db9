/*
 * Builds table cells for Money columns. Each cell lets DisplayableCell fill in its content from
 * the Money item or clear it when empty, then aligns the content to the baseline at the right, so
 * amounts line up down the column.
 */
package com.ralvanex.yam.ui.jfx.scene.control;

import com.ralvanex.jfx.scene.control.DisplayableCell;
import com.ralvanex.jfx.scene.control.DisplayableTableCellFactory;
import com.ralvanex.yam.model.financial.Money;

import javafx.geometry.Pos;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;

public class MoneyLabelTableCellFactory<S> extends DisplayableTableCellFactory<S, Money> {
    /**
     * A shared raw-typed instance that can be reused for any row type.
     */
    public static MoneyLabelTableCellFactory INSTANCE = new MoneyLabelTableCellFactory();

    @Override
    public TableCell<S, Money> call(TableColumn<S, Money> column) {
        return new TableCell<S, Money>() {
            @Override
            protected void updateItem(Money displayable, boolean empty) {
                // The superclass update must run first so the cell's item and empty state are set
                // before DisplayableCell reads them.
                super.updateItem(displayable, empty);
                DisplayableCell.updateItem(this, displayable, empty);
                setAlignment(Pos.BASELINE_RIGHT);
            }
        };
    }
}
