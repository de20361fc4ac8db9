/*
 * Wraps the change-password form as a `GridPane` that loads its own FXML and shows itself in an
 * input dialog. The constructor takes a `ChangePasswordController` from `Cdi` and wires it in
 * before loading. `showChangePasswordDialog` then fills the controller with the user's model and
 * rules.
 */
package com.ralvanex.yam.ui.jfx.user;

import com.ralvanex.jfx.JfxUtils;
import com.ralvanex.jfx.dialog.DialogResponse;
import com.ralvanex.jfx.dialog.Dialogs;
import com.ralvanex.util.cdi.Cdi;
import com.ralvanex.yam.model.user.User;
import com.ralvanex.yam.tech.ClientConfig;
import com.ralvanex.yam.ui.jfx.Main;

import java.io.IOException;

import javafx.fxml.FXMLLoader;
import javafx.scene.layout.GridPane;

import javax.enterprise.context.Dependent;
import javax.inject.Inject;

import lombok.NonNull;

@Dependent
public class ChangePasswordControl extends GridPane {

    @Inject
    private ClientConfig config;

    private final ChangePasswordController controller;
    
    public ChangePasswordControl() {
        FXMLLoader loader = JfxUtils.loader("/yam/user/ChangePassword.fxml");
        loader.setRoot(this);
        controller = Cdi.get(ChangePasswordController.class);
        // Set before `load`, so the controller already holds its bound root node when the FXML is
        // processed.
        controller.setRootNode(this);
        loader.setController(controller);
        try {
            loader.load();
        } catch (IOException e) {
            // An unreadable FXML resource makes construction fail with an unchecked exception.
            throw new RuntimeException(e);
        }
    }

    /**
     * A null user is rejected by Lombok's `NonNull` check with `NullPointerException`.
     */
    public char[] showChangePasswordDialog(@NonNull User user, String mastHead) {
        controller.setUser(user);
        DialogResponse dr = Dialogs.showCustomInputDialog(Main.getStage(),
                mastHead,
                "Password change",
                ChangePasswordControl.this,
                controller.getBinder().formValidProperty(),
                new String[]{getClass().getResource("/css/validation.css").toExternalForm()}
        );
        // Any response other than OK yields null, so callers must treat null as cancelled.
        if (dr == DialogResponse.OK) {
            return controller.getPassword();
        } else {
            return null;
        }
    }
    
    public ChangePasswordController getController() {
        return controller;
    }
    
}
