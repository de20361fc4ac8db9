/*
 * Context menu whose items are MenuItem controls kept by the injected NodeActions and wired after
 * injection; a selection set through nodeSelectionProperty or getActions refreshes the shown
 * items.
 */
package com.ralvanex.yam.ui.jfx.dms.action;

import javafx.beans.property.ObjectProperty;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.MenuItem;

import javax.annotation.PostConstruct;
import javax.inject.Inject;

public class NodeActionsMenu extends ContextMenu {

    @Inject
    private NodeActions actions;

    public ObjectProperty nodeSelectionProperty() {
        return actions.nodeSelectionProperty();
    }
    
    @PostConstruct
    private void init() {
        actions.init(MenuItem.class, getItems());
    }

    public NodeActions getActions() {
        return actions;
    }
    
    
}
