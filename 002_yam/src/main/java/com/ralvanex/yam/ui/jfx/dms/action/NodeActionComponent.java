/*
 * Pairs one action with one UI control. prepare asks the action about a selection, pushes the
 * answers into the control through the abstract setters, and stores the selection in the event
 * handler. When the control fires, that handler wraps this component and the stored selection in
 * an event. It then passes the event to the NodeActionHandler, which must have been set
 * beforehand. newInstance picks the concrete subclass for Button or MenuItem.
 */
package com.ralvanex.yam.ui.jfx.dms.action;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.MenuItem;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 *
 * Bridge between a NodeAction and a Component like a Button or a MenuItem.
 */
public abstract class NodeActionComponent<T> {

    private static final Logger log = LoggerFactory.getLogger(NodeActionComponent.class);

    private final NodeAction nodeAction;

    /**
     * Read at click time by the event handler, so it must be set before the control fires.
     */
    private NodeActionHandler nodeActionHandler;
    
    private final NodeActionEventHandler onActionEventHandler = new NodeActionEventHandler();

    public NodeActionComponent(NodeAction nodeAction) {
        this.nodeAction = nodeAction;
    }

    protected EventHandler<ActionEvent> getOnActionEventHandler() {
        return onActionEventHandler;
    }
    
    /**
     * A hidden control keeps its previous disabled state, text, graphic and selection, because
     * these are updated only when the action reports itself visible for this selection.
     */
    void prepare(NodeSelection ns) {
        log.trace("Preparing {} with selection {}", nodeAction, ns);
        boolean visible = nodeAction.isVisible(ns);
        setVisible(visible);
        if (visible) {
            setDisable(nodeAction.isDisabled(ns));
            setText(nodeAction.getText(ns));
            setGraphic(nodeAction.getGraphic(ns));
            onActionEventHandler.setSelection(ns);
        }
    }

    public abstract void setVisible(boolean visible);

    public abstract boolean isVisible();

    public abstract void setDisable(boolean disable);

    public abstract void setGraphic(Node graphic);

    public abstract void setText(String text);

    public abstract T getComponent();
    
    /**
     * Only Button and MenuItem are accepted. Any other class, including subclasses of those two,
     * throws IllegalArgumentException, because equals compares exact classes.
     */
    public static <T> NodeActionComponent<T> newInstance(Class<T> componentType, NodeAction nodeAction) {
        if (Button.class.equals(componentType)) {
            return (NodeActionComponent<T>) new ButtonNodeActionComponent(nodeAction);
        } else if (MenuItem.class.equals(componentType)) {
            return (NodeActionComponent<T>) new MenuItemNodeActionComponent(nodeAction);
        } else {
            throw new IllegalArgumentException("Unsupported component type " + componentType);
        }
    }

    @Override
    public String toString() {
        return "NodeActionComponent{" + "nodeAction=" + nodeAction + '}';
    }

    public NodeAction getNodeAction() {
        return nodeAction;
    }

    public void setNodeActionHandler(NodeActionHandler nodeActionHandler) {
        this.nodeActionHandler = nodeActionHandler;
    }

    public NodeActionHandler getNodeActionHandler() {
        return nodeActionHandler;
    }

    /**
     * Private inner handler, one per component, holding the selection from the last prepare;
     * firing before any prepare sends a null selection.
     */
    private class NodeActionEventHandler implements EventHandler<ActionEvent> {

        private NodeSelection selection;

        @Override
        public void handle(ActionEvent t) {
            getNodeActionHandler().handle(new NodeActionComponentEvent(NodeActionComponent.this, selection));
        }

        public void setSelection(NodeSelection selection) {
            this.selection = selection;
        }
        
        
    }
    
}
