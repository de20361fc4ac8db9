package com.ralvanex.yam.ui.jfx.scene.control;

import com.ralvanex.util.formatting.Displayable;

import java.util.Optional;

import javafx.application.Platform;
import javafx.beans.property.IntegerProperty;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.beans.value.ObservableValue;
import javafx.scene.control.TextField;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * ComboBox for use with a TextEditor type. Filters the contents of the drop down
 * to the matching terms entered by a user.
 *
 * @param <T> the type of the items
 */
public class AutoCompleteTextFieldComboBox<T extends Displayable> extends AutoCompleteComboBoxBase<T> {
    
    private static final Logger log = LoggerFactory.getLogger(AutoCompleteTextFieldComboBox.class);
    
    /**
     * The default of 27 equals the offset used in getEditor.
     */
    private IntegerProperty textFieldWidthOffset = new SimpleIntegerProperty(27);
    
    /**
     * Only valid after construction, because the editor must exist. The offset is read once, so
     * later changes to textFieldWidthOffset need another call. For example, padding 40 with a
     * 300-wide combo gives a 260-wide editor.
     */
    public void setExtraButtonPadding(int padding) {
        textFieldWidthOffset.set(padding);
        editor.maxWidthProperty().bind(comboBox.widthProperty().subtract(textFieldWidthOffset.get()));
        editor.prefWidthProperty().bind(comboBox.widthProperty().subtract(textFieldWidthOffset.get()));
    }
    
    @Override
    public final TextField getEditor() {
        
        if (editor == null) {
            TextField textEditor = new TextField();
            textEditor.getStyleClass().add("autocomplete-textfield");
            textEditor.maxWidthProperty().bind(comboBox.widthProperty().subtract(27));
            textEditor.prefWidthProperty().bind(comboBox.widthProperty().subtract(27));
            
            /**
             * If there is no value present when focus is lost we check if the
             * text matches any item in our unfiltered list; a matching item
             * becomes the value, otherwise the text is cleared.
             */
            textEditor.focusedProperty().addListener((observable, oldValue, focused) -> {
                if (focused) {
                    getComboBox().getStyleClass().add("combo-textarea-focused");
                    
                    // The caret goes to the end after the focus event. Null text puts it at 0.
                    Platform.runLater(() -> {
                        String txt1 = textEditor.getText();
                        textEditor.positionCaret(txt1 != null ? txt1.length() : 0);
                    });
                    
                } else {
                    getComboBox().getStyleClass().removeAll("combo-textarea-focused");
                    textEditor.getStyleClass().removeAll("autocomplete-textfield-focused");
                    // Free text left without a value is checked against all items. A
                    // case-insensitive exact match becomes the value, with any match winning if
                    // several equal it. Otherwise the text is cleared. Empty text is left as is.
                    if (getValue() == null) {
                        String txt = textEditor.getText();
                        //determine if there are matching terms based on the unfiltered list
                        if (!StringUtils.isEmpty(txt)) {
                            final Optional<T> opt = getUnfilteredList().stream().filter(item -> getItemDisplayValue(item).equalsIgnoreCase(txt)).findAny();
                            if (opt.isPresent()) {
                                setValue(opt.get());
                            } else {
                                // Clearing the text goes through editorTextListener, which
                                // restores the full item list.
                                textEditor.setText("");
                            }
                        }
                    } else {
                        textEditor.setText(getItemDisplayValue(getValue()));
                    }
                    // The popup is always closed when the editor loses focus.
                    getComboBox().hide();
                }
                block = false;
            });
            
            /**
             * to change the style of the textField along with the combobox based
             * on whether they are actually focused
             */
            comboBox.focusedProperty().addListener((observable, oldValue, focused) -> {
                // Uses the shared block guard, so these style changes are skipped while another
                // listener is propagating.
                if (block) {
                    return;
                } else {
                    block = true;
                }
                if (focused) {
                    textEditor.getStyleClass().add("autocomplete-textfield-focused");
                } else {
                    textEditor.getStyleClass().removeAll("autocomplete-textfield-focused");
                    getComboBox().getStyleClass().removeAll("combo-textarea-focused");
                }
                block = false;
            });
            this.editor = textEditor;
        }
        return (TextField) editor;
        
    }
}
