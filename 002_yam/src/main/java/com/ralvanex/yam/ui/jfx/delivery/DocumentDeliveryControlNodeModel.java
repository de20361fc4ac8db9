/*
 * Tells the binding framework which property of a DocumentDeliveryControl holds its value:
 * valueProperty, which is the controller's documentDelivery property. A single stateless INSTANCE
 * is shared.
 */
package com.ralvanex.yam.ui.jfx.delivery;

import com.ralvanex.jfx.bind.nodemodel.NodeModel;

import javafx.beans.property.ObjectProperty;

public class DocumentDeliveryControlNodeModel implements NodeModel<DocumentDeliveryControl, ObjectProperty> {

    public static final DocumentDeliveryControlNodeModel INSTANCE = new DocumentDeliveryControlNodeModel();

    @Override
    public ObjectProperty getNodeModelValueProperty(DocumentDeliveryControl node) {

        return node.valueProperty();
    }

}
