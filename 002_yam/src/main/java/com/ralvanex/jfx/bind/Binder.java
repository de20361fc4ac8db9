package com.ralvanex.jfx.bind;

import com.ralvanex.jfx.bind.table.BindTable;
import com.ralvanex.jfx.bind.table.BindingTableView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;
import java.util.function.Predicate;

import javafx.application.Platform;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.ReadOnlyBooleanProperty;
import javafx.beans.property.ReadOnlyBooleanWrapper;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.scene.Node;
import javafx.scene.control.TableView;

import javax.enterprise.context.Dependent;
import javax.inject.Inject;
import javax.validation.ConstraintViolation;
import javax.validation.Path;
import javax.validation.Validator;
import javax.validation.groups.Default;

import lombok.Getter;
import lombok.Setter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The binding engine of one form. {@link #init(Object)} reads the form's {@link BindModel},
 * {@link Bind}, {@link BindView} and {@link BindTable} fields. A new model is shown in every node
 * bound to it; a node edited by the user is converted and written into the model, which is then
 * validated (Bean Validation) and shown again in the other nodes.
 */
@Dependent
public class Binder implements BindForm {

    private static final Logger log = LoggerFactory.getLogger(Binder.class);

    @Inject
    private Validator validator;

    private Object form;
    private final Map<String, ObjectProperty<Object>> models = new LinkedHashMap<>();
    private final List<Binding> bindings = new ArrayList<>();
    private View rootView;
    private final Map<Binding, View> views = new HashMap<>();
    private final BooleanProperty formValid = new SimpleBooleanProperty(true);
    private final BooleanProperty formModified = new SimpleBooleanProperty();
    private final BooleanProperty showContainerErrors = new SimpleBooleanProperty();
    @Getter
    @Setter
    private Binder rootBinder = this;
    @Getter
    @Setter
    private BindForm parentBindForm;
    @Getter
    @Setter
    private Binding parentBinding;
    @Getter
    private final Set<Class<?>> validations = new LinkedHashSet<>(Arrays.asList(Default.class));
    private final Map<Class<?>, BooleanProperty> validationActive = new HashMap<>();
    private final Map<Class<?>, ReadOnlyBooleanWrapper> groupValid = new HashMap<>();
    private final Map<Class<?>, Set<String>> invalidProperties = new HashMap<>();
    /** Hook run after each bind from the model, with the nodes left out of it. */
    @Setter
    private Consumer<Object[]> postBindFromModel;
    /** True while the binder itself sets node values, so those changes are not written back. */
    private boolean updating;
    /** The nodes edited since the last pulse. */
    private final List<Object> editedNodes = new ArrayList<>();

    /**
     * Scans the form's fields (with its superclasses'), binds every annotated node and shows the
     * current models.
     */
    @SuppressWarnings("unchecked")
    public void init(Object form) {
        this.form = form;
        for (Class<?> c = form.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                BindModel bindModel = f.getAnnotation(BindModel.class);
                Bind bind = f.getAnnotation(Bind.class);
                BindTable bindTable = f.getAnnotation(BindTable.class);
                boolean bindView = f.isAnnotationPresent(BindView.class);
                if (bindModel == null && bind == null && bindTable == null && !bindView) {
                    continue;
                }
                Object value = fieldValue(f);
                if (value == null) {
                    log.warn("Bound field {} of {} is null", f.getName(), c.getName());
                } else if (bindModel != null) {
                    models.put(bindModel.id(), (ObjectProperty<Object>) value);
                } else if (bind != null) {
                    addBinding(new Binding(this, value, bind));
                } else if (bindTable != null) {
                    BindingTableView tableView = new BindingTableView((TableView<?>) value, bindTable.tableRow(), form);
                    bindings.add(new Binding(tableView, Binding.instanceOf(bindTable.property())));
                } else {
                    rootView = new View((Node) value);
                }
            }
        }
        models.forEach((id, model) -> model.addListener((o, oldValue, newValue) -> modelChanged(id)));
        bindFromModel();
    }

    private Object fieldValue(Field f) {
        try {
            f.setAccessible(true);
            return f.get(form);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException("Cannot read " + f, e);
        }
    }

    private void addBinding(Binding binding) {
        bindings.add(binding);
        if (binding.getNode() instanceof BindForm) {
            BindForm child = (BindForm) binding.getNode();
            child.setRootBinder(getRootBinder());
            child.setParentBindForm(this);
            child.setParentBinding(binding);
            child.formValidProperty().addListener((o, oldValue, newValue) -> validate(false));
        }
    }

    /**
     * A new model: the nodes bound to it forget their edits and errors and show it.
     */
    private void modelChanged(String id) {
        for (Binding b : bindings) {
            if (b.getId().equals(id)) {
                b.touched = false;
                b.conversionError = null;
                b.showErrors(null);
            }
        }
        bind(b -> b.getId().equals(id), new Object[0]);
    }

    /**
     * A node changed: unless the binder set it, its value goes into the model and the form becomes
     * modified. On the next pulse, once every node changed by the same user action (such as the
     * two radio buttons of a toggle group) is written, the other nodes show the model again and
     * the form is validated.
     */
    void nodeChanged(Binding binding) {
        if (updating) {
            return;
        }
        Object model = model(binding.getId());
        if (model == null) {
            return;
        }
        binding.touched = true;
        try {
            binding.bindToModel(model);
            binding.conversionError = null;
        } catch (RuntimeException e) {
            log.debug("Cannot write {}", binding, e);
            binding.conversionError = e.getMessage() != null ? e.getMessage() : "Invalid value";
        }
        formModified.set(true);
        if (editedNodes.isEmpty()) {
            Platform.runLater(this::afterEdit);
        }
        editedNodes.add(binding.getNode());
    }

    private void afterEdit() {
        Object[] edited = editedNodes.toArray();
        editedNodes.clear();
        List<Object> excluded = Arrays.asList(edited);
        bind(b -> !excluded.contains(b.getNode()) && b.bindFromModelOnChange, edited);
        validateModels(true, b -> b.touched);
        if (parentBindForm != null) {
            parentBindForm.formModifiedProperty().set(true);
            parentBindForm.validate(true, parentBinding == null ? new Object[0] : new Object[]{parentBinding.getNode()});
        }
    }

    private Object model(String id) {
        ObjectProperty<Object> model = models.get(id);
        return model == null ? null : model.get();
    }

    /**
     * Shows the models in the bindings the filter accepts, then validates without showing errors.
     */
    private void bind(Predicate<Binding> filter, Object[] excludeNodes) {
        updating = true;
        try {
            for (Binding b : bindings) {
                if (filter.test(b)) {
                    b.bindFromModel(model(b.getId()));
                }
            }
        } finally {
            updating = false;
        }
        validateModels(false, b -> false);
        if (postBindFromModel != null) {
            postBindFromModel.accept(excludeNodes);
        }
    }

    /**
     * Shows the models again in all nodes, or only in the given nodes.
     */
    public void bindFromModel(Object... nodes) {
        List<Object> only = Arrays.asList(nodes);
        bind(b -> only.isEmpty() || only.contains(b.getNode()), new Object[0]);
    }

    @Override
    public void bindFromModel() {
        bindFromModel(new Object[0]);
    }

    /**
     * Shows the models again in all nodes except the given one and those bound with
     * bindFromModelOnChange off.
     */
    @Override
    public void bindFromModelExcludingNode(Object node) {
        bind(b -> b.getNode() != node && b.bindFromModelOnChange, new Object[]{node});
    }

    /**
     * Validates the models; with publishError the errors are shown on all nodes but the excluded
     * ones.
     */
    @Override
    public void validate(boolean publishError, Object... excludeNodes) {
        List<Object> excluded = Arrays.asList(excludeNodes);
        validateModels(publishError, b -> !excluded.contains(b.getNode()));
        if (publishError) {
            for (Binding b : bindings) {
                if (b.getNode() instanceof BindForm && !excluded.contains(b.getNode())) {
                    ((BindForm) b.getNode()).validate(true);
                }
            }
        }
    }

    /**
     * Sets formValid and the validity of each group from the Bean Validation of the models (for
     * forms with input nodes), the conversion errors, the properties set invalid and the nested
     * forms. With publishError the errors are shown on the nodes the filter accepts.
     */
    private void validateModels(boolean publishError, Predicate<Binding> shown) {
        Map<String, List<String>> errors = new HashMap<>();
        boolean valid = true;
        Set<Class<?>> groups = new LinkedHashSet<>(validations);
        groups.addAll(groupValid.keySet());
        boolean hasInput = bindings.stream().anyMatch(b -> b.input);
        for (Class<?> group : groups) {
            boolean ok = invalidProperties.getOrDefault(group, Set.of()).isEmpty();
            for (Map.Entry<String, ObjectProperty<Object>> model : models.entrySet()) {
                if (validator == null || !hasInput || model.getValue().get() == null) {
                    continue;
                }
                for (ConstraintViolation<Object> v : validator.validate(model.getValue().get(), group)) {
                    ok = false;
                    if (validations.contains(group)) {
                        errors.computeIfAbsent(model.getKey() + ":" + propertyName(v.getPropertyPath()),
                                k -> new ArrayList<>()).add(v.getMessage());
                    }
                }
            }
            if (groupValid.containsKey(group)) {
                groupValid.get(group).set(ok);
            }
            valid &= ok || !validations.contains(group);
        }
        boolean containerError = false;
        for (Binding b : bindings) {
            List<String> messages = errors.get(b.getId() + ":" + b.getProperty().getName());
            if (b.conversionError != null) {
                messages = new ArrayList<>(messages == null ? List.of() : messages);
                messages.add(b.conversionError);
            }
            valid &= b.conversionError == null;
            if (b.getNode() instanceof BindForm) {
                valid &= ((BindForm) b.getNode()).formValidProperty().get();
            }
            if (publishError && shown.test(b)) {
                b.showErrors(messages);
            }
            containerError |= messages != null && shown.test(b);
        }
        formValid.set(valid);
        if (publishError && form instanceof Node) {
            Node container = (Node) form;
            container.getStyleClass().remove(Binding.ERROR_STYLE_CLASS);
            if (showContainerErrors.get() && containerError) {
                container.getStyleClass().add(Binding.ERROR_STYLE_CLASS);
            }
        }
    }

    /**
     * @return the first property name of the path: the bound property a violation belongs to
     */
    private static String propertyName(Path path) {
        // class-level constraints name the field they report on as "#field"
        String name = null;
        for (Path.Node node : path) {
            if (node.getName() != null && node.getName().startsWith("#")) {
                name = node.getName().substring(1);
            } else if (node.getName() != null && name == null) {
                name = node.getName();
            }
        }
        return name == null ? "" : name;
    }

    @Override
    public BooleanProperty formValidProperty() {
        return formValid;
    }

    @Override
    public BooleanProperty formModifiedProperty() {
        return formModified;
    }

    @Override
    public void resetFormModified() {
        formModified.set(false);
        for (Binding b : bindings) {
            if (b.getNode() instanceof BindForm) {
                ((BindForm) b.getNode()).resetFormModified();
            }
        }
    }

    /**
     * If true, errors in the nodes are also shown on the form itself when it is a node.
     */
    @Override
    public BooleanProperty showContainerErrors() {
        return showContainerErrors;
    }

    /**
     * @return the bound nodes (not the bound properties or toggle groups), with those of nested
     * forms
     */
    @Override
    public Map<Node, Binding> getAllNodeBindings() {
        Map<Node, Binding> all = new LinkedHashMap<>();
        for (Binding b : bindings) {
            if (b.getNode() instanceof Node) {
                all.put((Node) b.getNode(), b);
            }
            if (b.getNode() instanceof BindForm) {
                all.putAll(((BindForm) b.getNode()).getAllNodeBindings());
            }
        }
        return all;
    }

    /**
     * @return the view set for the binding, else the form's root view, else the parent form's view
     * of this form; null gives the root view
     */
    @Override
    public View getView(Binding binding) {
        View view = binding == null ? null : views.get(binding);
        if (view == null) {
            view = rootView;
        }
        if (view == null && parentBindForm != null) {
            view = parentBindForm.getView(parentBinding);
        }
        return view;
    }

    /**
     * Sets the view of one binding, or the root view when binding is null.
     */
    @Override
    public void setView(View view, Binding binding) {
        if (binding == null) {
            rootView = view;
        } else {
            views.put(binding, view);
        }
    }

    @Override
    public void addValidationGroup(Class<?> validationGroup) {
        getValidationActive(validationGroup).set(true);
    }

    @Override
    public void removeValidationGroup(Class<?> validationGroup) {
        getValidationActive(validationGroup).set(false);
    }

    /**
     * @return a property that is true while the group is validated; setting it adds or removes
     * the group
     */
    @Override
    public BooleanProperty getValidationActive(Class<?> validationGroup) {
        return validationActive.computeIfAbsent(validationGroup, g -> {
            BooleanProperty active = new SimpleBooleanProperty(validations.contains(g));
            active.addListener((o, oldValue, on) -> {
                if (on) {
                    validations.add(g);
                } else {
                    validations.remove(g);
                }
                validate(false);
            });
            return active;
        });
    }

    /**
     * @return true while the models pass the group's constraints and no property is set invalid
     * for it
     */
    @Override
    public ReadOnlyBooleanProperty getFormValidProperty(Class<?> validationGroup) {
        if (!groupValid.containsKey(validationGroup)) {
            groupValid.put(validationGroup, new ReadOnlyBooleanWrapper(true));
            validate(false);
        }
        return groupValid.get(validationGroup).getReadOnlyProperty();
    }

    /**
     * Clears a failure set with {@link #setInvalid}.
     */
    @Override
    public void setValid(String propertyName, Class<?> validationGroup) {
        invalidProperties.computeIfAbsent(validationGroup, g -> new LinkedHashSet<>()).remove(propertyName);
        validate(false);
    }

    /**
     * Marks a property as failing a check made outside Bean Validation, so the form is invalid
     * while the group is validated.
     */
    @Override
    public void setInvalid(String propertyName, Class<?> validationGroup) {
        invalidProperties.computeIfAbsent(validationGroup, g -> new LinkedHashSet<>()).add(propertyName);
        validate(false);
    }

    /**
     * Validates the form now, so its validity reflects the current models.
     */
    @Override
    public void setValidationRequired() {
        validate(false);
    }
}
