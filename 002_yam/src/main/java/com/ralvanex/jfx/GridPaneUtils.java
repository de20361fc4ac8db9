package com.ralvanex.jfx;

import javafx.beans.value.ObservableBooleanValue;
import javafx.scene.Node;
import javafx.scene.layout.GridPane;

/**
 * Shows and hides cells of a GridPane form.
 */
public final class GridPaneUtils {

    private GridPaneUtils() {
    }

    /**
     * Shows the form row holding field (the field and the other cells of its row, e.g. its label)
     * while visible is true, and collapses it otherwise. The field may sit inside a container that
     * is the grid's cell.
     */
    public static void manageGridFormCells(ObservableBooleanValue visible, Node field) {
        Node cell = field;
        while (cell.getParent() != null && !(cell.getParent() instanceof GridPane)) {
            cell = cell.getParent();
        }
        if (!(cell.getParent() instanceof GridPane)) {
            JfxUtils.bindDisplayed(visible, field);
            return;
        }
        GridPane grid = (GridPane) cell.getParent();
        int row = rowOf(cell);
        for (Node child : grid.getChildren()) {
            if (rowOf(child) == row) {
                JfxUtils.bindDisplayed(visible, child);
            }
        }
    }

    /**
     * Shows the grid cells holding the nodes while visible is true, and collapses them otherwise.
     */
    public static void manageGridCells(GridPane grid, ObservableBooleanValue visible, Node... nodes) {
        for (Node node : nodes) {
            Node cell = node;
            while (cell.getParent() != null && cell.getParent() != grid) {
                cell = cell.getParent();
            }
            JfxUtils.bindDisplayed(visible, cell.getParent() == grid ? cell : node);
        }
    }

    private static int rowOf(Node node) {
        Integer row = GridPane.getRowIndex(node);
        return row == null ? 0 : row;
    }
}
