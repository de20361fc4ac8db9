/*
 * Carries the component that fired and the selection it was prepared with. The receiver can use it
 * to run the component's action on that selection, with or without a scene node.
 */
package com.ralvanex.yam.ui.jfx.dms.action;

import javafx.scene.Node;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.ToString;

@Getter
@ToString
@AllArgsConstructor(access = AccessLevel.PACKAGE)
public class NodeActionComponentEvent {

    private NodeActionComponent nodeActionComponent;

    private NodeSelection selection;

    public NodeAction getNodeAction() {
        return nodeActionComponent.getNodeAction();
    }

    /**
     * Passes null as the node argument to the action.
     */
    public void execute() {
        getNodeAction().execute(selection, null);
    }

    public void execute(Node node) {
        getNodeAction().execute(selection, node);
    }

}
