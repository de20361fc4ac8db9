/*
 * Base for screen controllers that edit one model object held in a bindable property. setModel
 * stores the object, resets the form-modified flag and then pushes the model's values into the
 * bound form nodes. canNavigateAway lets navigation proceed at once when nothing was modified;
 * otherwise it asks the user with a yes/no dialog. The screens controller arrives through
 * setScreensController and is used here only to find the stage that owns that dialog.
 */
package com.ralvanex.yam.ui.jfx.controller;

import com.ralvanex.jfx.JfxUtils;
import com.ralvanex.jfx.bind.BindModel;
import com.ralvanex.jfx.bind.BindingController;
import com.ralvanex.jfx.dialog.DialogOptions;
import com.ralvanex.jfx.dialog.DialogResponse;
import com.ralvanex.jfx.dialog.Dialogs;
import com.ralvanex.jfx.layout.ControlledScreen;
import com.ralvanex.jfx.layout.ScreensController;
import com.ralvanex.jfx.navigation.NavigationConfirmation;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.stage.Stage;

public abstract class AbstractController<T> extends BindingController implements ControlledScreen, NavigationConfirmation {

    private ScreensController screensController;

    @BindModel
    protected ObjectProperty<T> model = new SimpleObjectProperty<>();

    protected T getModel() {
        return model.get();
    }

    protected void setModel(T model) {
        this.model.set(model);
        resetFormModified();
        bindFromModel();

    }

    @Override
    public boolean canNavigateAway() {
        if (!isFormModified()) {
            return true;
        }

        // Without a screens controller the dialog is shown with no owner stage.
        Stage stage = (screensController != null) ? JfxUtils.getStage(screensController) : null;

        DialogResponse response = Dialogs.showConfirmDialog(stage, 
                "The current record has been modified. Do you wish to continue?",
                "Details modified",
                "Details modified", DialogOptions.YES_NO);

        // Only an explicit YES leaves the modified record; any other response keeps the user on
        // the screen.
        if (response == DialogResponse.YES) {
            return true;
        } 
            

        return false;

    }

    public boolean isFormValid() {
        return formValidProperty().get();
    }

    public boolean isFormModified() {
        return formModifiedProperty().get();
    }
    
    
    public void publishErrors(Object... excludeNodes) {
        validate(true, excludeNodes);
    }

    @Override
    public ScreensController getScreensController() {
        return screensController;
    }

    @Override
    public void setScreensController(ScreensController screensController) {
        this.screensController = screensController;
    }
}
