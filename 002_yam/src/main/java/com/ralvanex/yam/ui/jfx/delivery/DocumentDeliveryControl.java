/*
 * A reusable VBox control that loads its layout from /document/DocumentDelivery.fxml and passes
 * its title and value accessors through to the DocumentDeliveryController created with it. The
 * static block registers DocumentDeliveryControlNodeModel for this class, so the binding framework
 * treats the control's value property as its bindable value.
 */
package com.ralvanex.yam.ui.jfx.delivery;

import com.ralvanex.jfx.bind.nodemodel.NodeModelFactory;
import com.ralvanex.jfx.scene.control.FxmlVBoxControl;
import com.ralvanex.yam.model.delivery.DocumentDelivery;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.StringProperty;

public class DocumentDeliveryControl extends FxmlVBoxControl<DocumentDeliveryController> {

    static {
        // Runs once when the class loads, before any instance exists, so the registration is in
        // place whenever a control is bound.
        NodeModelFactory.registerNodeModel(DocumentDeliveryControl.class, DocumentDeliveryControlNodeModel.class);
    }

    public DocumentDeliveryControl() {
        super("/document/DocumentDelivery.fxml", DocumentDeliveryController.class);
    }

    public void setTitle(String title) {
        getController().setTitle(title);
    }

    public String getTitle() {
        return getController().getTitle();
    }

    public StringProperty titleProperty() {
        return getController().titleProperty();
    }

    public void setValue(DocumentDelivery value) {
        getController().setDocumentDelivery(value);
    }

    public DocumentDelivery getValue() {
        return getController().getDocumentDelivery();
    }

    public ObjectProperty<DocumentDelivery> valueProperty() {
        return getController().documentDeliveryProperty();
    }

}
