/*
 * A ListCell that shows its item as a wrapping Text node instead of single-line text, growing in
 * height to fit. The text is the item's display value if it is Displayable, otherwise its
 * toString. The wrap width is either fixed by prefListWidth or follows the list's width. The
 * preferred height is rebound on each update to the text's height at the list's current width.
 */
package com.ralvanex.yam.ui.jfx.scene.control;

import com.ralvanex.util.formatting.Displayable;

import java.util.concurrent.Callable;

import javafx.beans.binding.Bindings;
import javafx.beans.property.DoubleProperty;
import javafx.scene.control.ContentDisplay;
import javafx.scene.control.ListCell;
import javafx.scene.layout.Region;
import javafx.scene.text.Text;

public class MultilineListCell<T> extends ListCell<T> {

    private static final String DEFAULT_STYLE_CLASS = "multi-line-list-cell";
    private final Text textNode;
    private final DoubleProperty prefListWidth;

    public MultilineListCell(DoubleProperty prefListWidth) {
        getStyleClass().add(DEFAULT_STYLE_CLASS);
        textNode = new Text();
        this.prefListWidth = prefListWidth;
        // The content is shown through the Text graphic alone, which is what allows it to wrap.
        setContentDisplay(ContentDisplay.GRAPHIC_ONLY);
        // Pinning min and max to the preferred height makes the cell exactly as tall as the bound
        // preferred height.
        setMinHeight(Region.USE_PREF_SIZE);
        setMaxHeight(Region.USE_PREF_SIZE);
    }

    /**
     * Subclasses can override this to supply different text; a null item gives null text.
     */
    protected String getTextContent(T item) {
        if (item == null) {
            return null;
        }
        if (item instanceof Displayable) {
            return ((Displayable) item).getDisplayValue();
        }
        return item.toString();
    }

    @Override
    protected void updateItem(T item, boolean empty) {
        super.updateItem(item, empty);
        // Only a cell that is both empty and null is collapsed to zero height with no graphic.
        if (empty && item == null) {
            setGraphic(null);
            setMaxHeight(0);
        } else {
            String textContent = getTextContent(item);
            textNode.setText(textContent);
            textNode.setStyle("-fx-border-color:#EDEDED;");
            setGraphic(textNode);
            setMaxHeight(Region.USE_PREF_SIZE);
            // With a fixed width of 300 the text wraps at 290; with -1 it follows the list, so a
            // 400-wide list wraps at 370.
            if (prefListWidth.get() != -1d) {
                textNode.setWrappingWidth(prefListWidth.get() - 10);
            } else {
                textNode.wrappingWidthProperty().bind(getListView().widthProperty().subtract(30));
            }
            // Binding again on each update replaces the previous binding. The height is the text's
            // height measured at the list width plus 7, and it is recomputed whenever the list
            // width changes.
            prefHeightProperty().bind(Bindings.createDoubleBinding(new Callable<Double>() {
                @Override
                public Double call() throws Exception {
                    return textNode.prefHeight(getListView().getWidth()) + 7;
                }
            }, getListView().widthProperty()));
        }
    }

    private void updateHeight(double cellHeight) {
    }
}
