/*
 * Contract for an explorer action. The selection-taking methods decide visibility, enabled state,
 * label and icon for the current selection, the plain getters give the initial look, and execute
 * runs the action.
 */
package com.ralvanex.yam.ui.jfx.dms.action;

import javafx.scene.Node;

/**
 * DMS Action
 */
public interface NodeAction {
    
    boolean isSupported();

    boolean isVisible(NodeSelection selection);
    boolean isDisabled(NodeSelection selection);
    
    Node getGraphic(NodeSelection selection);
    Node getGraphic();

    String getText(NodeSelection selection);
    String getText();
        
    void execute(NodeSelection selection, Node node);
}
