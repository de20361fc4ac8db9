/*
 * Adapts a DmsExplorer to the node-model binding by exposing its folder property as the value to
 * bind.
 */
package com.ralvanex.yam.ui.jfx.dms;

import com.ralvanex.jfx.bind.nodemodel.NodeModel;
import com.ralvanex.yam.model.dms.Folder;

import javafx.beans.property.ObjectProperty;

public class DmsExplorerNodeModel implements NodeModel<DmsExplorer, ObjectProperty<Folder>> {

    @Override
    public ObjectProperty<Folder> getNodeModelValueProperty(DmsExplorer node) {
        return node.nodeModelProperty();
    }
    
}
