/*
 * Receives fired actions, either as a component event or as an action paired with its selection.
 */
package com.ralvanex.yam.ui.jfx.dms.action;

public interface NodeActionHandler {
    void handle (NodeActionComponentEvent event);

    void handle (NodeAction action, NodeSelection sel);
}
