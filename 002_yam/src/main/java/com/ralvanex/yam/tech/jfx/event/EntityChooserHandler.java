/*
 * Adapts a JavaFX event into a chosen-entity callback. It is built either with the entity object
 * or with a type plus id, and passes each handled event to the listener in whichever form it was
 * built with.
 */
package com.ralvanex.yam.tech.jfx.event;

import javafx.event.Event;
import javafx.event.EventHandler;

import org.apache.commons.lang3.Validate;

public class EntityChooserHandler implements EventHandler {

    private Object entity;
    private Class entityType;
    private Object entityId;
    private EntityChooserListener delegate;

    public EntityChooserHandler(EntityChooserListener delegate, Object entity) {
        Validate.notNull(delegate);
        Validate.notNull(entity);
        this.delegate = delegate;
        this.entity = entity;
    }

    public EntityChooserHandler(EntityChooserListener delegate, Class entityType, Object entityId) {
        Validate.notNull(delegate);
        Validate.notNull(entityType);
        Validate.notNull(entityId);
        this.delegate = delegate;
        this.entityType = entityType;
        this.entityId = entityId;
    }

    @Override
    public void handle(Event event) {
        // The entity field is null only after the type-and-id constructor, because the other
        // constructor rejects a null entity, so this test picks the form given at construction.
        if (entity != null) {
            delegate.entityChosen(entity);
        } else {
            delegate.entityChosen(entityType, entityId);
        }
    }
}
