package com.ralvanex.jfx.bind.nodemodel;

import com.ralvanex.jfx.bind.Binding;

import java.lang.reflect.Method;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.Property;
import javafx.beans.property.SimpleObjectProperty;
import javafx.scene.Node;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ComboBoxBase;
import javafx.scene.control.Labeled;
import javafx.scene.control.TextInputControl;
import javafx.scene.control.Toggle;
import javafx.scene.control.ToggleGroup;

/**
 * Finds the value property of a bound node: the node itself when it is a Property, its own
 * NodeModel, the NodeModel registered for its class or a superclass, or the built-in one of a
 * standard control.
 */
public class NodeModelFactory {

    private static final Map<Class<?>, NodeModel> NODE_MODELS = new ConcurrentHashMap<>();

    private NodeModelFactory() {
    }

    /**
     * Registers the NodeModel (its INSTANCE or a new instance) for nodes of nodeClass and its
     * subclasses.
     */
    public static void registerNodeModel(Class<? extends Node> nodeClass, Class<? extends NodeModel> nodeModelClass) {
        NODE_MODELS.put(nodeClass, Binding.instanceOf(nodeModelClass));
    }

    /**
     * @return the property holding the node's value
     * @throws IllegalArgumentException if no NodeModel knows the node
     */
    @SuppressWarnings("unchecked")
    public static Property getNodeModelValueProperty(Object node) {
        if (node instanceof Property) {
            return (Property) node;
        }
        if (node instanceof NodeModel) {
            return ((NodeModel) node).getNodeModelValueProperty(node);
        }
        for (Class<?> c = node.getClass(); c != null; c = c.getSuperclass()) {
            NodeModel model = NODE_MODELS.get(c);
            if (model != null) {
                return model.getNodeModelValueProperty(node);
            }
        }
        if (node instanceof ToggleGroup) {
            return toggleGroupValue((ToggleGroup) node);
        }
        if (node instanceof CheckBox) {
            return ((CheckBox) node).selectedProperty();
        }
        if (node instanceof Toggle) {
            return ((Toggle) node).selectedProperty();
        }
        if (node instanceof TextInputControl) {
            return ((TextInputControl) node).textProperty();
        }
        if (node instanceof Labeled) {
            return ((Labeled) node).textProperty();
        }
        if (node instanceof ComboBoxBase) {
            return ((ComboBoxBase) node).valueProperty();
        }
        try {
            // other value controls, such as CalendarTextField, expose valueProperty()
            Method m = node.getClass().getMethod("valueProperty");
            if (Property.class.isAssignableFrom(m.getReturnType())) {
                return (Property) m.invoke(node);
            }
        } catch (ReflectiveOperationException e) {
            // no value property: reported below
        }
        throw new IllegalArgumentException("No NodeModel for " + node.getClass().getName());
    }

    /**
     * The user data of the selected toggle; setting it selects the toggle with that user data.
     */
    private static ObjectProperty<Object> toggleGroupValue(ToggleGroup group) {
        Toggle selected = group.getSelectedToggle();
        ObjectProperty<Object> value = new SimpleObjectProperty<>(selected == null ? null : selected.getUserData());
        group.selectedToggleProperty().addListener((o, old, toggle) -> value.set(toggle == null ? null : toggle.getUserData()));
        value.addListener((o, old, data) -> {
            Toggle toggle = group.getToggles().stream()
                    .filter(t -> Objects.equals(t.getUserData(), data)).findFirst().orElse(null);
            if (group.getSelectedToggle() != toggle) {
                group.selectToggle(toggle);
            }
        });
        return value;
    }
}
