package com.ralvanex.jfx.scene.control;

import com.ralvanex.util.model.Activatable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.collections.ObservableList;
import javafx.scene.control.TreeItem;

/**
 * A tree item for an entity: its value is the entity's display name and its graphic the entity's
 * icon. Children are loaded on first use from {@link #getChildrenEntities()}; inactive
 * (Activatable) children are left out unless showDeletedChildren is set, a flag the children
 * share.
 */
public abstract class AbstractEntityTreeItem<T> extends TreeItem<String> {

    private T entity;

    private boolean childrenLoaded;

    private final BooleanProperty showDeletedChildren = new SimpleBooleanProperty(this, "showDeletedChildren");

    public AbstractEntityTreeItem(T entity) {
        this.entity = entity;
        refreshDisplay();
        showDeletedChildren.addListener(o -> {
            if (childrenLoaded) {
                syncChildren(false);
            }
        });
    }

    /**
     * @return the entities to show as children; may throw UnsupportedOperationException for an
     * entity that has none
     */
    protected abstract List getChildrenEntities();

    /**
     * @return a new tree item for a child entity
     */
    protected abstract AbstractEntityTreeItem wrapChildEntity(Object entity);

    protected abstract String getDisplayName();

    protected abstract javafx.scene.Node getBaseGraphic();

    public T getEntity() {
        return entity;
    }

    /**
     * Replaces the entity without refreshing; call updateDisplay afterwards.
     */
    public void setEntity(T entity) {
        this.entity = entity;
    }

    public BooleanProperty showDeletedChildrenProperty() {
        return showDeletedChildren;
    }

    /**
     * Refreshes the text and graphic, and the list of children if they were loaded. Existing child
     * items are kept (with their expanded state) for entities still present. With forceChildren the
     * kept children are refreshed the same way, down the whole loaded tree; otherwise only their
     * text and graphic.
     */
    public void updateDisplay(boolean forceChildren) {
        refreshDisplay();
        if (childrenLoaded) {
            syncChildren(forceChildren);
        }
    }

    /**
     * @return the item of this entity, this one or a loaded one below it; null if there is none
     */
    protected AbstractEntityTreeItem findTreeItemForEntity(Object entity) {
        if (Objects.equals(this.entity, entity)) {
            return this;
        }
        if (childrenLoaded) {
            for (TreeItem<String> child : super.getChildren()) {
                AbstractEntityTreeItem found = ((AbstractEntityTreeItem<?>) child).findTreeItemForEntity(entity);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Loads the children on first use.
     */
    @Override
    public ObservableList<TreeItem<String>> getChildren() {
        if (!childrenLoaded) {
            childrenLoaded = true;
            syncChildren(false);
        }
        return super.getChildren();
    }

    @Override
    public boolean isLeaf() {
        return getChildren().isEmpty();
    }

    private void refreshDisplay() {
        setValue(getDisplayName());
        setGraphic(getBaseGraphic());
    }

    private void syncChildren(boolean force) {
        List<?> entities;
        try {
            entities = getChildrenEntities();
        } catch (UnsupportedOperationException e) {
            entities = Collections.emptyList();
        }
        List<TreeItem<String>> items = new ArrayList<>();
        for (Object e : entities) {
            if (!showDeletedChildren.get() && e instanceof Activatable && !((Activatable) e).isActive()) {
                continue;
            }
            AbstractEntityTreeItem item = null;
            for (TreeItem<String> child : super.getChildren()) {
                if (Objects.equals(((AbstractEntityTreeItem<?>) child).entity, e)) {
                    item = (AbstractEntityTreeItem) child;
                }
            }
            if (item != null) {
                item.entity = e;
                if (force) {
                    item.updateDisplay(true);
                } else {
                    item.refreshDisplay();
                }
            } else {
                item = wrapChildEntity(e);
                item.showDeletedChildren.bind(showDeletedChildren);
            }
            items.add(item);
        }
        if (!items.equals(super.getChildren())) {
            super.getChildren().setAll(items);
        }
    }
}
