package com.ralvanex.jfx.bind;

import java.util.Map;
import java.util.Set;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.ReadOnlyBooleanProperty;
import javafx.scene.Node;

/**
 * A form with its own binder. When it is a bound node of another form, the outer binder links it
 * as a child: edits mark the outer form modified and its validity counts in the outer form's.
 */
public interface BindForm {

    Binder getRootBinder();

    void setRootBinder(Binder binder);

    BindForm getParentBindForm();

    void setParentBindForm(BindForm parentBindForm);

    Binding getParentBinding();

    void setParentBinding(Binding parentBinding);

    Map<Node, Binding> getAllNodeBindings();

    View getView(Binding binding);

    void setView(View view, Binding binding);

    void resetFormModified();

    BooleanProperty formValidProperty();

    BooleanProperty formModifiedProperty();

    void validate(boolean publishError, Object... excludeNodes);

    void bindFromModel();

    void bindFromModelExcludingNode(Object node);

    BooleanProperty showContainerErrors();

    void addValidationGroup(Class<?> validationGroup);

    void removeValidationGroup(Class<?> validationGroup);

    BooleanProperty getValidationActive(Class<?> validationGroup);

    ReadOnlyBooleanProperty getFormValidProperty(Class<?> validationGroup);

    void setValid(String propertyName, Class<?> validationGroup);

    void setInvalid(String propertyName, Class<?> validationGroup);

    Set<Class<?>> getValidations();

    void setValidationRequired();
}
