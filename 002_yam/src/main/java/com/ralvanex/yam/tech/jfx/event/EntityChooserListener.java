/*
 * Callback for a chosen entity, given either as the object itself or as its type and id.
 */
package com.ralvanex.yam.tech.jfx.event;

public interface EntityChooserListener {

    void entityChosen(Object entity);

    void entityChosen(Class entityType, Object entityId);
}
