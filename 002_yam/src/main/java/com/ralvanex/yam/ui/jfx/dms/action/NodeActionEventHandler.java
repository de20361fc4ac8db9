/*
 * Handler that ties one component to a selection. On each action event it builds an event from the
 * two and hands it to the component's current action handler, which must be set by then. Lombok
 * generates the package-private constructor taking the component, the getters and a selection
 * setter.
 */
package com.ralvanex.yam.ui.jfx.dms.action;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;

import lombok.Getter;
import lombok.RequiredArgsConstructor;
import lombok.Setter;

import static lombok.AccessLevel.PACKAGE;

/**
 * 
 * Event handler that binds an Action to a Component and a selection.
 */
@RequiredArgsConstructor(access = PACKAGE)
@Getter
public class NodeActionEventHandler implements EventHandler<ActionEvent> {

    private final NodeActionComponent component;

    @Setter
    private NodeSelection selection;

    @Override
    public void handle(ActionEvent t) {
        component.getNodeActionHandler().handle(new NodeActionComponentEvent(component, selection));
    }

}
