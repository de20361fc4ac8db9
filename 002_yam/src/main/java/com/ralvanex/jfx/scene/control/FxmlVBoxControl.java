package com.ralvanex.jfx.scene.control;

import com.ralvanex.jfx.JfxUtils;
import com.ralvanex.jfx.bind.BindingController;
import com.ralvanex.util.cdi.Cdi;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ResourceBundle;

import javafx.fxml.FXMLLoader;
import javafx.scene.layout.VBox;

/**
 * A VBox built from an FXML file (with fx:root) and driven by a controller obtained from CDI.
 */
public abstract class FxmlVBoxControl<C extends BindingController> extends VBox {

    private final C controller;

    protected FxmlVBoxControl(String fxmlPath, Class<C> controllerClass) {
        this(fxmlPath, controllerClass, null);
    }

    /**
     * Loads the FXML at fxmlPath (relative to the FXML root) into this control, with the bundle
     * for its %key texts.
     */
    protected FxmlVBoxControl(String fxmlPath, Class<C> controllerClass, ResourceBundle bundle) {
        FXMLLoader loader = JfxUtils.loader(fxmlPath, bundle);
        loader.setRoot(this);
        controller = Cdi.get(controllerClass);
        loader.setController(controller);
        try {
            loader.load();
        } catch (IOException e) {
            throw new UncheckedIOException("Could not load " + fxmlPath, e);
        }
    }

    public C getController() {
        return controller;
    }

    /**
     * Refreshes the controller's bound nodes from its model.
     */
    public void bindFromModel() {
        controller.bindFromModel();
    }
}
