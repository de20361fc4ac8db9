/*
 * Toolbar that fills its own items with Button controls from the injected NodeActions once
 * injection is done; the static init gives any other item list the same Button wiring.
 */
package com.ralvanex.yam.ui.jfx.dms.action;

import javafx.collections.ObservableList;
import javafx.scene.control.Button;
import javafx.scene.control.ToolBar;

import javax.annotation.PostConstruct;
import javax.inject.Inject;

public class NodeActionsBar extends ToolBar {

    @Inject
    private NodeActions actions;

    @PostConstruct
    private void init() {
        init(actions, getItems());
    }
    
    public static void init(NodeActions nodeActions, ObservableList items) {
        nodeActions.init(Button.class, items);
    }
}
