package com.ralvanex.yam.ui.jfx.dms.preview;

import com.ralvanex.jfx.bind.nodemodel.NodeModel;
import com.ralvanex.yam.model.dms.Document;

import javafx.beans.property.ObjectProperty;

/**
 * Binds to the preview's documentProperty, so the bound value is the previewed Document.
 */
public class DmsPreviewNodeModel implements NodeModel<DmsPreviewControl, ObjectProperty<Document>> {

    public static final DmsPreviewNodeModel INSTANCE = new DmsPreviewNodeModel();

    @Override
    public ObjectProperty<Document> getNodeModelValueProperty(DmsPreviewControl node) {
        return node.documentProperty();
    }

}
