/*
 * Builds an auto-complete input by stacking a subclass-supplied text editor over an editable
 * ComboBox whose items are a filtered copy of the caller's list. Typing in the editor clears the
 * value, refills the filtered list through a full-text search, and opens or closes the popup.
 * Choosing an item from the popup sets the value and rewrites the editor text, and setting the
 * value from outside also rewrites the text. These listeners trigger one another, so they share
 * the block flag: whichever sets it first does its work while the others return early. ENTER in
 * the editor and primary presses on list cells notify the action listener.
 */
package com.ralvanex.yam.ui.jfx.scene.control;

import com.ralvanex.jfx.bind.nodemodel.NodeModel;
import com.ralvanex.jfx.scene.control.DisplayableListCellFactory;
import com.ralvanex.util.formatting.Displayable;
import com.ralvanex.util.lang.Nvl;
import com.ralvanex.yam.model.search.FullTextCriteria;
import com.ralvanex.yam.service.search.PojoSearch;

import java.util.ArrayList;
import java.util.List;

import javafx.application.Platform;
import javafx.beans.property.DoubleProperty;
import javafx.beans.property.IntegerProperty;
import javafx.beans.property.Property;
import javafx.beans.property.SimpleDoubleProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.EventHandler;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.ComboBox;
import javafx.scene.control.ListCell;
import javafx.scene.control.ListView;
import javafx.scene.control.TextInputControl;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.input.MouseEvent;
import javafx.scene.input.TouchEvent;
import javafx.scene.layout.StackPane;
import javafx.util.Callback;

import lombok.NonNull;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A StackPane that combines a ComboBox with a text editor placed over it.
 *
 * The drop-down items are filtered by the text entered in the editor, and
 * selecting an item sets the value of the component and updates the editor text.
 */
@SuppressWarnings("unchecked")

public abstract class AutoCompleteComboBoxBase<T> extends StackPane implements NodeModel<AutoCompleteComboBoxBase, Property> {

    //<editor-fold defaultstate="collapsed" desc="Initializers">
    private static final Logger log = LoggerFactory.getLogger(AutoCompleteComboBoxBase.class);
    //<editor-fold defaultstate="collapsed" desc="TextArea editor">
    /**
     * Text control that acts as the editable display of the value.
     */
    protected TextInputControl editor;
    //</editor-fold>

    /**
     * The underlying combo box holding the filtered items.
     *
     */
    protected ComboBox<T> comboBox;

//<editor-fold defaultstate="collapsed" desc="wrapped comboBox properties">
    private ObservableList<T> unfilteredList = FXCollections.observableArrayList();
    /**
     * What the combo box shows. The editor listener refills it, as do popup opening and closing.
     * The field is final, so the combo keeps the same list object throughout.
     */
    private final ObservableList<T> filteredList = FXCollections.observableArrayList();
    /**
     * The component's value, kept separate from the combo box's own value; valueListener keeps the
     * editor text in step with it.
     */
    private final SimpleObjectProperty<T> value = new SimpleObjectProperty();
//</editor-fold>

    /** Preferred width of the list of suggestions. */
    protected final DoubleProperty prefListWidth = new SimpleDoubleProperty(-1);

    /** Whether a method is in the process of propagating properties. */
    protected boolean block = false;

    /**
     * Cell factory used to render the items of the drop-down list.
     */
    private Callback<ListView<T>, ListCell<T>> listViewCellFactory = (Callback) new DisplayableListCellFactory();

    /**
     * Notified on ENTER in the editor and on primary mouse presses on list cells; while null,
     * nobody is told.
     */
    protected AutoCompleteComboBoxActionListener<T> actionListener;

    /**
     * Listens to changes of the value and updates the editor text accordingly.
     */
    private final ChangeListener<T> valueListener = (observable, oldValue, item) -> {
        log.debug("valueListener (block = {}) -> {} {} {} ", block, observable, oldValue, item);
        // While another listener holds block, the text is left alone. For example, the editor
        // listener's setValue(null) must not blank out the text the user is typing.
        if (block) {
            return;
        } else {
            block = true;
        }
        // The caret is not moved here, unlike after a popup selection.
        setEditorText(item, false);
        block = false;
    };

    /**
     * Writes the item's display value into the editor and, when asked, moves the caret to the end:
     * after an item shown as "Bob" the caret sits at 3. Both callers hold block, so this text
     * change neither re-filters the list nor clears the value.
     */
    private void setEditorText(final T item, boolean updateCaretAndFocus) {
        final TextInputControl editor = getEditor();
        editor.setText(getItemDisplayValue(item));
        if (updateCaretAndFocus && !StringUtils.isBlank(editor.getText())) {
            editor.positionCaret(editor.getText().length());
        }
    }

    /**
     * Filters the drop-down items as the editor text changes.
     */
    private final ChangeListener<String> editorTextListener = new ChangeListener<String>() {
        @Override
        public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
            log.debug("oldTextEditorValue= {}, newTextEditorValue= {}", oldValue, newValue);
            log.debug("textListener text= {}", editor.getText());
            log.debug("block= {}", block);
            // Text changes made by the other listeners under block, such as setEditorText, must
            // not re-filter the list or clear the value.
            if (block) {
                return;
            } else {
                block = true;
            }
            String text = editor.getText();
            T prevValue = value.get();
            // Any edit drops the current value; valueListener sees block set and leaves the typed
            // text in place.
            setValue(null);

            if (!StringUtils.isBlank(text)) {
                // Example: with "Bob" selected, typing "a" gives "Boba", which becomes "a", so
                // typing after a selection starts a fresh search.
                if (prevValue != null) {
                    //strip out the previous value from the typed text
                    text = text.replace(oldValue, "");
                    // Runs under block, so it does not come back into this listener.
                    editor.setText(text);
                }
                // Filtering runs on a copy so the caller's items stay intact. Whatever
                // PojoSearch.processList leaves in the copy becomes the filtered list.
                List<T> list = new ArrayList<>(unfilteredList);
                //these are the strings that will go into the filtered list
                if (!text.isEmpty()) {
                    final FullTextCriteria ft = new FullTextCriteria(text, true, true);
                    PojoSearch.processList(list, ft, null, true, null);
                }
                filteredList.setAll(list);

            } else {
                filteredList.setAll(unfilteredList);
            }
            // An empty result closes the popup; otherwise a closed popup is opened.
            if (filteredList.isEmpty()) {
                comboBox.hide();
            } else if (!comboBox.isShowing()) {
                comboBox.show();
            }
            block = false;
        }
    };

    //</editor-fold>
    public AutoCompleteComboBoxBase() {
        // init runs inside this constructor, so a subclass's getEditor is called before that
        // subclass's own field initializers have run.
        init();

    }

    private void init() {
        setAlignment(Pos.CENTER_LEFT);
        getStylesheets().add("com/ralvanex/yam/ui/jfx/scene/control/AutoCompleteTextAreaComboBox.css");
        value.addListener(valueListener);
        // getComboBox is evaluated before getEditor in this argument list, so comboBox exists when
        // a subclass's getEditor binds to its size. The editor, added last, sits on top.
        getChildren().addAll(getComboBox(), getEditor());
        // Replaces the minHeight binding to prefHeight made in getComboBox, so the combo box is at
        // least as tall as the editor.
        comboBox.minHeightProperty().bind(editor.heightProperty());
        editor.textProperty().addListener(editorTextListener);

        editor.addEventHandler(KeyEvent.KEY_RELEASED, new EventHandler<KeyEvent>() {
            @Override
            public void handle(KeyEvent event) {
                // The value passed may be null when typing has cleared it and nothing has been
                // chosen since.
                if (event.getCode() == KeyCode.ENTER && actionListener != null) {
                    actionListener.itemSelected(value.get());
                }

            }
        });

    }

    public final ComboBox<T> getComboBox() {
        // Created on the first call, which comes from init.
        if (comboBox == null) {
            ComboBox<T> combo = new ComboBox();
            combo.setEditable(true);
            combo.setFocusTraversable(false);
            combo.setItems(filteredList);
            combo.prefHeightProperty().bind(prefHeightProperty());
            combo.minHeightProperty().bind(prefHeightProperty());
            combo.prefWidthProperty().bind(prefWidthProperty());
            // Cells are built through ClickAwareCellFactory, which wraps listViewCellFactory.
            combo.setCellFactory(new ClickAwareCellFactory());

            final ChangeListener<T> selectedItemListener = (observable, oldValue, item) -> {
                String itemType = item != null ? item.getClass().toString() : "";

                if (item instanceof String) {
                    System.out.println("xxxxxxxxxxxxxxxxx");
                    if (!unfilteredList.contains(item)) {
                        System.out.println("item " + item + " was string and not in unfiltered list so continue");
                        //don't enter when an unfiltered item string creates a selection changed event
                        return;
                    }
                }
                log.debug("block={}, item= {} {}", block, item, itemType);
                // Selections made under block, such as the match picked when the popup opens, set
                // neither value nor text.
                if (block) {
                    return;
                }
                // A selection cleared to null leaves the value untouched.
                if (item != null) {
                    // Held across both steps so valueListener and the editor listener skip them;
                    // the text is then written once, with the caret at its end.
                    block = true;
                    setValue(item);
                    setEditorText(item, true);
                    block = false;
                }
            };

            combo.getSelectionModel().selectedItemProperty().addListener(selectedItemListener);
            combo.showingProperty().addListener((observable, oldValue, show) -> {
                if (show) {
                    // The condition reduces to: no value is set and the editor text is not blank.
                    // The first filtered item whose display value equals the text, ignoring case,
                    // is then selected; typed "bob" selects the item shown as "Bob".
                    if ((getValue() != null || !StringUtils.isBlank(getEditor().getText())) && getValue() == null) {
                        //select the item whose display value matches the editor text
                        for (T item : filteredList) {
                            if (item != null) {
                                String displayValue = getItemDisplayValue(item);
                                if (displayValue.equalsIgnoreCase(editor.getText())) {
                                    // Under block the selection listener returns early, so this
                                    // highlights the match without setting the value.
                                    block = true;
                                    combo.getSelectionModel().select(item);
                                    block = false;
                                    break;
                                }
                            }
                        }
                    } else {
                        // With a value set or blank text, the full list is restored. This is
                        // deferred with Platform.runLater until after the current showing change
                        // has been handled.
                        Platform.runLater(new Runnable() {
                            @Override
                            public void run() {
                                filteredList.setAll(unfilteredList);
                            }
                        });
                    }
                } else {
                    // Closing the popup restores the full list the same deferred way, so the next
                    // opening starts from every item.
                    Platform.runLater(new Runnable() {
                        @Override
                        public void run() {
                            filteredList.setAll(unfilteredList);
                        }
                    });
                }
            });

            combo.focusedProperty().addListener((observable, oldValue, focused) -> {
                if (focused) {
                    combo.getStyleClass().add("combo-textarea-focused");
                } else {
                    combo.getStyleClass().remove("combo-textarea-focused");
                }
            });

            comboBox = combo;
        }
        return comboBox;
    }

    //<editor-fold defaultstate="collapsed" desc="comboBox delegates">
    public IntegerProperty visibleRowCountProperty() {
        return getComboBox().visibleRowCountProperty();
    }

    /**
     * Sets the maximum number of rows to be visible in the popup portion of
     * this ComboBox when it is showing.
     */
    public void setVisibleRowCount(int rowCount) {
        getComboBox().setVisibleRowCount(rowCount);
    }

    /**
     * Returns the visibleRowCount property value.
     *
     * @see #visibleRowCountProperty()
     */
    public int getVisibleRowCount() {
        return getComboBox().getVisibleRowCount();
    }
    //</editor-fold>

    public abstract TextInputControl getEditor();

    /**
     * Null gives an empty string. A Displayable item supplies its own display value and any other
     * item its toString, which is then passed through Nvl.nvl. Both the popup match and the editor
     * text rely on this.
     */
    protected String getItemDisplayValue(final T item) {
        if (item == null) {
            return "";
        }
        String displayValue;
        if (item instanceof Displayable) {
            displayValue = ((Displayable) item).getDisplayValue();
        } else {
            displayValue = item.toString();
        }
        log.debug("returning text= {}", displayValue);
        return Nvl.nvl(displayValue);
    }

    public SimpleObjectProperty<T> valueProperty() {
        return value;
    }

    public T getValue() {
        return value.get();
    }

    /**
     * A value set from outside, while block is clear, makes valueListener rewrite the editor text
     * to the item's display value.
     */
    public void setValue(final T val) {
        System.out.println("-+-+-+-+ setValue " + val + " " + (val != null ? val.getClass() : ""));
        value.set(val);

    }

    /**
     * Only the reference changes. filteredList, which the combo shows, picks these items up when
     * the editor text changes or the popup opens or closes.
     */
    public void setItems(ObservableList<T> items) {
        this.unfilteredList = items;
    }

    public void setCellFactory(@NonNull Callback<ListView<T>, ListCell<T>> cf) {
        listViewCellFactory = cf;
        getComboBox().setCellFactory(new ClickAwareCellFactory());
    }

    @Override
    public Property getNodeModelValueProperty(AutoCompleteComboBoxBase t) {
        return valueProperty();
    }

    /**
     * Returns the unfiltered items that make up the drop-down list.
     *
     * @return the unfiltered items
     */
    public ObservableList<T> getItems() {
        return unfilteredList;
    }

    /**
     * The width with which the text editor and list of suggestions will be
     * displayed.
     *
     */
    public double getPrefListWidth() {
        // Starts at -1; the text-area subclass hands this property to its cell factory.
        return prefListWidth.get();
    }

    public void setPrefListWidth(double width) {
        this.prefListWidth.set(width);
    }

    //<editor-fold defaultstate="collapsed" desc="utility methods">
    protected ObservableList<T> getUnfilteredList() {
        return unfilteredList;
    }

    /**
     * A cell factory that consumes touch events and notifies the action listener
     * when a list item is clicked.
     */
    private class ClickAwareCellFactory implements Callback<ListView<T>, ListCell<T>> {

        @Override
        public ListCell<T> call(ListView<T> listView) {
            log.trace("ClickAwareCellFactory call");
            // The delegate is read at call time, so new cells follow the latest setCellFactory.
            ListCell<T> cell = listViewCellFactory.call(listView);
            // Touch events are consumed before they reach the cell.
            cell.addEventFilter(TouchEvent.ANY, new EventHandler<TouchEvent>() {
                @Override
                public void handle(TouchEvent event) {
                    event.consume();
                }
            });
            cell.setOnMousePressed(new EventHandler<MouseEvent>() {
                @Override
                public void handle(MouseEvent event) {
                    log.trace("onMousePressed");

                    if (event.isPrimaryButtonDown() && !cell.isEmpty()) {
                        log.trace("Mouse clicked on cell ");
                        if (actionListener != null) {
                            log.trace("Mouse clicked on cell 3 {} curr value = {}", value.get());

                            // The listener gets the cell's own item rather than value. It runs
                            // later on the FX application thread, after this press event has been
                            // handled.
                            Platform.runLater(new Runnable() {
                                @Override
                                public void run() {
                                    log.trace("update component value");
                                    actionListener.itemSelected(cell.getItem());
                                }
                            });

                        }
                    }

                }
            });

            return cell;
        }

    }

    public void setActionListener(AutoCompleteComboBoxActionListener<T> actionListener) {
        this.actionListener = actionListener;
    }

    public AutoCompleteComboBoxActionListener<T> getActionListener() {
        return actionListener;
    }

    //</editor-fold >
}
