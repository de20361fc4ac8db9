/*
 * Maps a UserActionControl to the ObjectProperty holding its UserAction, with INSTANCE as a shared
 * instance for NodeModel users.
 */
package com.ralvanex.yam.ui.jfx.user.action;

import com.ralvanex.jfx.bind.nodemodel.NodeModel;

import javafx.beans.property.ObjectProperty;

public class UserActionControlNodeModel implements NodeModel<UserActionControl, ObjectProperty> {

    public static final UserActionControlNodeModel INSTANCE = new UserActionControlNodeModel();

    @Override
    public ObjectProperty getNodeModelValueProperty(UserActionControl node) {
        return node.valueProperty();
    } 
}
