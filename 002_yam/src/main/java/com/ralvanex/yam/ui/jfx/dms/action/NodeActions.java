/*
 * Builds and maintains the action controls (buttons or menu items) shown for the current node
 * selection. init turns every supported action of the injected groups into a NodeActionComponent
 * of the requested type. It also attaches a listener that, for each new selection, clears the
 * container and re-adds only the components that are visible after prepare. Components report
 * their events back here, and they are forwarded to the handler given to setNodeActionHandler.
 * init must run before a selection is set, because the listener is attached there.
 */
package com.ralvanex.yam.ui.jfx.dms.action;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.ObservableList;
import javafx.geometry.Orientation;
import javafx.scene.control.Button;
import javafx.scene.control.MenuItem;
import javafx.scene.control.Separator;
import javafx.scene.control.SeparatorMenuItem;

import javax.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class NodeActions<T> implements NodeActionHandler  {

    private static final Logger log = LoggerFactory.getLogger(NodeActions.class);
    
    /**
     * Components in group order, then action order, built once in init; the container is refilled
     * from this list on every selection change.
     */
    private final List<NodeActionComponent> components = new ArrayList();
    
    /**
     * Change listeners fire only when the value changes, so setting the same NodeSelection
     * instance again does not rebuild the container; pass a new instance to refresh it.
     */
    private final ObjectProperty<NodeSelection> nodeSelection = new SimpleObjectProperty<>();
    
    private NodeActionHandler nodeActionHandler;
    
    @Inject
    private List<NodeActionGroup> defaultNodeActions;
    
    private ObservableList nodeContainer;
    
    public ObjectProperty nodeSelectionProperty() {
        return nodeSelection;
    }
    
    /**
     * Meant to run once: a second call would add every component again and attach a second
     * listener, so each selection would put duplicates into the container.
     */
    public void init(Class<T> componentType, ObservableList nodeContainer) {
        this.nodeContainer = nodeContainer;
        boolean first = true;
        for (NodeActionGroup nag : defaultNodeActions) {
            if (!first) {
                log.debug("Adding separator for {}", componentType);
                nodeContainer.add(newSeparator(componentType));
                first = false;
            }
            for (NodeAction na : nag.getActions()) {
                // Unsupported actions get no component, so they are never shown and never returned
                // by findActionComponents.
                if (na.isSupported()) {
                    NodeActionComponent nac = NodeActionComponent.newInstance(componentType, na);
                    // Components call back into this object, which relays their events to
                    // nodeActionHandler.
                    nac.setNodeActionHandler(this);
                    components.add(nac);
                }
            }
        }
        nodeSelection.addListener(new ChangeListener<NodeSelection>() {
            @Override
            public void changed(ObservableValue<? extends NodeSelection> observable, NodeSelection oldValue, NodeSelection newValue) {
                // A null selection leaves the previously shown components in place instead of
                // clearing them.
                if (newValue == null) {
                    log.warn("No node selection on "+NodeActions.this+" returning");
                    return;
                }
                // The container is rebuilt from scratch, so anything added to it outside this
                // listener is dropped on the next selection.
                nodeContainer.clear();
                for (NodeActionComponent nodeActionComponent : components) {
                    nodeActionComponent.prepare(newValue);
                    if (nodeActionComponent.isVisible()) {
                        nodeContainer.add(nodeActionComponent.getComponent());
                    }
                }
            }
        });
    }

    public void setNodeSelection(NodeSelection ns) {
         nodeSelection.set(ns);
    }
    
    @Override
    public void handle(NodeActionComponentEvent nae) {
        // Without a handler the event is logged and dropped, never thrown.
        if (nodeActionHandler != null) {
            nodeActionHandler.handle(nae);
        } else {
            log.warn("No handler has been set. {} will be ignored", nae);
        }
    }

    @Override
    public void handle(NodeAction na, NodeSelection ns) {
        if (nodeActionHandler != null) {
            nodeActionHandler.handle(na, ns);
        } else {
            log.warn("No handler has been set. nodeAction {} with selection {} will be ignored", na, ns);
        }
    }
    
    /**
     * Matches by instanceof on each component's action, so subclasses of actionType match too;
     * returns a new list, which is empty before init.
     */
    public <T extends NodeAction> List<NodeActionComponent> findActionComponents(Class<T> actionType) {
        return components.stream().filter(c -> actionType.isInstance(c.getNodeAction())).collect(Collectors.toList());
    }

    /**
     * Button controls go into a ToolBar, which is horizontal by default, so they get a vertical
     * separator; any type other than Button or MenuItem throws IllegalArgumentException.
     */
    private static Object newSeparator(Class componentType) {
        if (componentType.equals(Button.class)) {
            return new Separator(Orientation.VERTICAL);
        }
        if (componentType.equals(MenuItem.class)) {
            return new SeparatorMenuItem();
        }
        throw new IllegalArgumentException("Unsupported componentType " + componentType.getName());
    }

    public void setNodeActionHandler(NodeActionHandler nodeActionHandler) {
        this.nodeActionHandler = nodeActionHandler;
    }
    
    public NodeActionHandler getNodeActionHandler() {
        return nodeActionHandler;
    }
}
