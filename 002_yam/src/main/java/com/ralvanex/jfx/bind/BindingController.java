package com.ralvanex.jfx.bind;

import com.ralvanex.util.cdi.Cdi;

import javafx.beans.property.BooleanProperty;

/**
 * Base of the FXML controllers whose annotated fields are bound by a {@link Binder}. When the
 * FXML is loaded, {@link #init()} runs first, then the binding, then {@link #postInit()}.
 */
public abstract class BindingController {

    private Binder binder;

    /**
     * Called by the FXMLLoader once the FXML fields are injected.
     */
    public void initialize() {
        init();
        getBinder().init(this);
        postInit();
    }

    /**
     * Runs before the binding, with the FXML fields set.
     */
    protected void init() {
    }

    /**
     * Runs after the binding.
     */
    protected void postInit() {
    }

    public Binder getBinder() {
        if (binder == null) {
            binder = Cdi.get(Binder.class);
        }
        return binder;
    }

    public BooleanProperty formValidProperty() {
        return getBinder().formValidProperty();
    }

    public BooleanProperty formModifiedProperty() {
        return getBinder().formModifiedProperty();
    }

    public void resetFormModified() {
        getBinder().resetFormModified();
    }

    public void bindFromModel() {
        getBinder().bindFromModel();
    }

    public void validate(boolean publishError, Object... excludeNodes) {
        getBinder().validate(publishError, excludeNodes);
    }
}
