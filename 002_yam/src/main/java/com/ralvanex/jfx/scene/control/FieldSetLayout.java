package com.ralvanex.jfx.scene.control;

import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.geometry.Insets;
import javafx.scene.control.Label;
import javafx.scene.layout.Border;
import javafx.scene.layout.BorderStroke;
import javafx.scene.layout.BorderStrokeStyle;
import javafx.scene.layout.BorderWidths;
import javafx.scene.layout.CornerRadii;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;

/**
 * A titled, framed box of fields (like an HTML fieldset). The title label is the first child;
 * added children follow it. Style classes: field-set-layout, and field-set-title on the label.
 */
public class FieldSetLayout extends VBox {

    private final StringProperty title = new SimpleStringProperty(this, "title");

    public FieldSetLayout() {
        this(null);
    }

    public FieldSetLayout(String title) {
        getStyleClass().add("field-set-layout");
        // Set through setters so a stylesheet can override them
        setBorder(new Border(new BorderStroke(Color.SILVER, BorderStrokeStyle.SOLID, new CornerRadii(4), BorderWidths.DEFAULT)));
        setPadding(new Insets(2, 5, 5, 5));
        Label label = new Label();
        label.getStyleClass().add("field-set-title");
        label.textProperty().bind(this.title);
        // An empty title takes no space
        label.visibleProperty().bind(this.title.isNotEmpty());
        label.managedProperty().bind(label.visibleProperty());
        getChildren().add(label);
        setTitle(title);
    }

    public StringProperty titleProperty() {
        return title;
    }

    public String getTitle() {
        return title.get();
    }

    public void setTitle(String title) {
        this.title.set(title);
    }
}
