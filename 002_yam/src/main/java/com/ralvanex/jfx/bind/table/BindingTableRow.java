package com.ralvanex.jfx.bind.table;

import com.ralvanex.jfx.bind.BindModel;
import com.ralvanex.jfx.bind.Binder;
import com.ralvanex.util.cdi.Cdi;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.scene.Node;
import javafx.scene.control.TableRow;

import lombok.Getter;

/**
 * A table row that is a form: its model is the row's item, its {@code @Bind} fields show that
 * item, and its {@link BindTableColumn} fields are the cells of the columns of the same id. Rows
 * are created through CDI by the {@link BindingTableView}.
 */
public class BindingTableRow<T> extends TableRow<T> {

    @BindModel
    private final ObjectProperty<T> model = new SimpleObjectProperty<>();
    @Getter
    private Binder binder;
    /** The form that owns the table. */
    @Getter
    private Object parentController;
    private final Map<String, Node> columnNodes = new HashMap<>();

    /**
     * Binds the row; called once by the row factory after CDI made it.
     */
    void initRow(Object parentController) {
        this.parentController = parentController;
        for (Class<?> c = getClass(); c != BindingTableRow.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                if (f.isAnnotationPresent(BindTableColumn.class)) {
                    try {
                        f.setAccessible(true);
                        columnNodes.put(f.getName(), (Node) f.get(this));
                    } catch (IllegalAccessException e) {
                        throw new IllegalStateException("Cannot read " + f, e);
                    }
                }
            }
        }
        binder = Cdi.get(Binder.class);
        binder.setPostBindFromModel(this::postBindFromModel);
        binder.init(this);
        postInit();
    }

    /**
     * Runs once the row is bound; injected fields are set by then.
     */
    protected void postInit() {
    }

    /**
     * Runs after each bind from the model.
     */
    protected void postBindFromModel(Object... excludeNodes) {
    }

    /**
     * @return the node shown in the column of the given id, or null
     */
    Node getColumnNode(String column) {
        return columnNodes.get(column);
    }

    /**
     * The row's model, which follows the item the row shows.
     */
    public ObjectProperty<T> modelProperty() {
        return model;
    }

    public T getModel() {
        return model.get();
    }

    /**
     * @return true if the row shows an item
     */
    public boolean isHasValue() {
        return model.get() != null;
    }

    @Override
    protected void updateItem(T item, boolean empty) {
        super.updateItem(item, empty);
        T value = empty ? null : item;
        if (value != model.get()) {
            model.set(value);
        } else if (value != null && binder != null) {
            binder.bindFromModel();
        }
    }
}
