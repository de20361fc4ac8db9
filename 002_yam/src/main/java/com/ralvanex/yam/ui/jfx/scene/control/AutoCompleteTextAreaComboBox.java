/*
 * Uses a wrapping TextArea as the auto-complete editor, sized from the combo box beneath it, and
 * swaps in a multi-line cell factory tied to prefListWidth. When the editor gains focus, it marks
 * the combo box with a focus style class and puts the caret at the start. When it loses focus, it
 * drops the class and rewrites the text from the current value, clearing it if there is none.
 */
package com.ralvanex.yam.ui.jfx.scene.control;

import javafx.application.Platform;
import javafx.beans.binding.DoubleBinding;
import javafx.beans.value.ObservableValue;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextInputControl;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AutoCompleteTextAreaComboBox<T> extends AutoCompleteComboBoxBase<T> {

    private static final Logger log = LoggerFactory.getLogger(AutoCompleteTextAreaComboBox.class);

    public AutoCompleteTextAreaComboBox() {
        // super() builds the combo box and calls getEditor, so the editor exists before the cell
        // factory is replaced below.
        super();
        //we don't want the default displayable cell factory we want the multiline one
        setCellFactory(new MultilineDisplayableListCellFactory(prefListWidth));
    }

    @Override
    public final TextInputControl getEditor() {

        // Built on the first call, which comes from the base constructor after getComboBox has set
        // comboBox, which the bindings below need.
        if (editor == null) {
            final TextArea editor = new TextArea();
            editor.setWrapText(true);
            editor.setFocusTraversable(false);
            editor.getStyleClass().add("autoSuggest-textarea");
            
            // The editor is kept 4 pixels shorter and 31 pixels narrower than the combo box. With
            // left alignment in the stack, the combo's right-hand strip stays uncovered.
            DoubleBinding heightBinding = comboBox.heightProperty().subtract(4);
            editor.maxHeightProperty().bind(heightBinding);
            editor.prefHeightProperty().bind(heightBinding);
            editor.minHeightProperty().bind(heightBinding);
            editor.maxWidthProperty().bind(comboBox.widthProperty().subtract(31));
            editor.prefWidthProperty().bind(comboBox.widthProperty().subtract(31));

            editor.focusedProperty().addListener((observable, oldValue, focused) -> {
                if (block) {
                    return;
                } else {
                    // Holding block also keeps the setText calls below from re-filtering the list
                    // or clearing the value.
                    block = true;
                }

                if (focused) {
                    comboBox.getStyleClass().add("combo-textarea-focused");

                    // Deferred with Platform.runLater, so it runs after this focus change has been
                    // handled.
                    Platform.runLater(new Runnable() {
                        @Override
                        public void run() {
                            editor.positionCaret(0);
                        }
                    });

                } else {
                    comboBox.getStyleClass().remove("combo-textarea-focused");
                    if (getValue() == null) {
                        editor.setText("");
                    } else {
                        editor.setText(getItemDisplayValue(getValue()));
                    }
                }
                block = false;
            });
            this.editor = editor;
        }
        return editor;

    }

}
