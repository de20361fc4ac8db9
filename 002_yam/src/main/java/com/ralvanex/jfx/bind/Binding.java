package com.ralvanex.jfx.bind;

import com.ralvanex.jfx.bind.converter.Converter;
import com.ralvanex.jfx.bind.converter.ConverterFactory;
import com.ralvanex.jfx.bind.filter.KeystrokeFilter;
import com.ralvanex.jfx.bind.nodemodel.NodeModelFactory;
import com.ralvanex.jfx.bind.table.BindingTableView;
import com.ralvanex.util.metamodel.MetaModelProperty;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.List;

import javafx.beans.binding.BooleanExpression;
import javafx.beans.binding.StringExpression;
import javafx.beans.property.Property;
import javafx.scene.Node;
import javafx.scene.control.Control;
import javafx.scene.control.DatePicker;
import javafx.scene.control.Labeled;
import javafx.scene.control.TextFormatter;
import javafx.scene.control.TextInputControl;
import javafx.scene.control.Tooltip;

import lombok.Getter;

/**
 * One node bound to one model property: the node's value property, the converter, the keystroke
 * filter and the error state of the node.
 */
public class Binding {

    static final String ERROR_STYLE_CLASS = "validation-error";

    @Getter
    private final Object node;
    @Getter
    private final String id;
    @Getter
    private final MetaModelProperty property;
    final boolean bindFromModelOnChange;
    /** The value property of the node; null for a table. */
    final Property nodeValue;
    final BindingTableView tableView;
    private final Converter converter;
    /** False for nodes the user cannot edit: labels and plain properties. */
    final boolean input;
    /** Set once the user edited the node, cleared when a new model is set. */
    boolean touched;
    /** The message of the last node value that could not be converted or written, else null. */
    String conversionError;
    private Tooltip errorTooltip;

    @SuppressWarnings("unchecked")
    Binding(Binder binder, Object node, Bind bind) {
        this.node = node;
        this.id = bind.id();
        this.property = instanceOf(bind.property());
        this.bindFromModelOnChange = bind.bindFromModelOnChange();
        this.converter = bind.converter() == Converter.class ? null : instanceOf(bind.converter());
        this.tableView = null;
        this.nodeValue = NodeModelFactory.getNodeModelValueProperty(node);
        this.input = !(node instanceof Property)
                && !(node instanceof Labeled && nodeValue == ((Labeled) node).textProperty());
        nodeValue.addListener((o, oldValue, newValue) -> binder.nodeChanged(this));
        TextInputControl text = node instanceof TextInputControl ? (TextInputControl) node
                : node instanceof DatePicker ? ((DatePicker) node).getEditor() : null;
        if (bind.keystrokeFilter() != KeystrokeFilter.class && text != null) {
            KeystrokeFilter filter = instanceOf(bind.keystrokeFilter());
            text.setTextFormatter(new TextFormatter<>(change -> {
                String refused = filter.filterKeystrokes(change.getControlNewText());
                if (refused != null) {
                    return null;
                }
                return change;
            }));
        }
    }

    Binding(BindingTableView tableView, MetaModelProperty property) {
        this.node = tableView.getTable();
        this.id = "";
        this.property = property;
        this.bindFromModelOnChange = true;
        this.converter = null;
        this.tableView = tableView;
        this.nodeValue = null;
        this.input = false;
    }

    /**
     * Shows the model's property value in the node; a missing model or property shows null.
     */
    @SuppressWarnings("unchecked")
    void bindFromModel(Object model) {
        Object value = property.get(model);
        if (tableView != null) {
            tableView.setItems(value);
            return;
        }
        Object shown = toNode(value);
        if (shown == null && nodeValue instanceof BooleanExpression) {
            shown = Boolean.FALSE;
        }
        nodeValue.setValue(shown);
    }

    /**
     * Writes the node value, converted, into the model's property; read-only properties are left
     * alone.
     */
    void bindToModel(Object model) {
        if (tableView == null && property.isWritable(model)) {
            property.set(model, toDomain(nodeValue.getValue()));
        }
    }

    @SuppressWarnings("unchecked")
    private Object toNode(Object value) {
        if (converter != null) {
            return converter.getAsNodeModelValue(node, value);
        }
        Class<?> nodeType = nodeType();
        if (value == null || nodeType.isInstance(value)) {
            return value;
        }
        Converter c = ConverterFactory.getConverter(value.getClass(), nodeType);
        return c == null ? value : c.getAsNodeModelValue(node, value);
    }

    @SuppressWarnings("unchecked")
    private Object toDomain(Object value) {
        if (converter != null) {
            return converter.getAsDomainModelValue(node, value);
        }
        if (value == null || property.getType().isInstance(value)) {
            return value;
        }
        Converter c = ConverterFactory.getConverter(property.getType(), nodeType());
        return c == null ? value : c.getAsDomainModelValue(node, value);
    }

    private Class<?> nodeType() {
        if (nodeValue instanceof StringExpression) {
            return String.class;
        }
        return nodeValue instanceof BooleanExpression ? Boolean.class : Object.class;
    }

    /**
     * Marks the node with the error style and a tooltip of the messages, or clears both when there
     * are none.
     */
    void showErrors(List<String> messages) {
        if (!(node instanceof Node)) {
            return;
        }
        Node n = (Node) node;
        n.getStyleClass().remove(ERROR_STYLE_CLASS);
        if (n instanceof Control && errorTooltip != null && ((Control) n).getTooltip() == errorTooltip) {
            ((Control) n).setTooltip(null);
        }
        errorTooltip = null;
        if (messages != null && !messages.isEmpty()) {
            n.getStyleClass().add(ERROR_STYLE_CLASS);
            if (n instanceof Control) {
                errorTooltip = new Tooltip(String.join("\n", messages));
                ((Control) n).setTooltip(errorTooltip);
            }
        }
    }

    /**
     * @return the type's static INSTANCE field if it declares one, else a new instance from its
     * public no-arg constructor
     */
    public static <T> T instanceOf(Class<T> type) {
        try {
            Field f = type.getDeclaredField("INSTANCE");
            if (Modifier.isStatic(f.getModifiers()) && Modifier.isPublic(f.getModifiers())
                    && type.isInstance(f.get(null))) {
                return type.cast(f.get(null));
            }
        } catch (NoSuchFieldException | IllegalAccessException e) {
            // no usable INSTANCE: use the constructor
        }
        try {
            return type.getConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("Cannot instantiate " + type.getName(), e);
        }
    }

    @Override
    public String toString() {
        return "Binding{" + property + " -> " + node + "}";
    }
}
