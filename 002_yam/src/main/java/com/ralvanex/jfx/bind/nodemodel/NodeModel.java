package com.ralvanex.jfx.bind.nodemodel;

import javafx.beans.property.Property;

/**
 * Tells the binder which property of a node holds the node's value.
 */
public interface NodeModel<N, P extends Property> {

    P getNodeModelValueProperty(N node);
}
