/*
 * Wraps the reset-password form as a `VBox` that loads its own FXML with a
 * `ResetPasswordController` taken from `Cdi`. Callers set the user, show the dialog and, when it
 * returns true, read the filled-in `ResetPassword` model.
 */
package com.ralvanex.yam.ui.jfx.user;

import com.ralvanex.jfx.JfxUtils;
import com.ralvanex.jfx.dialog.DialogResponse;
import com.ralvanex.jfx.dialog.Dialogs;
import com.ralvanex.util.cdi.Cdi;
import com.ralvanex.yam.model.user.User;
import com.ralvanex.yam.model.user.password.ResetPassword;
import com.ralvanex.yam.tech.ClientConfig;
import com.ralvanex.yam.ui.jfx.Main;

import java.io.IOException;

import javafx.fxml.FXMLLoader;
import javafx.scene.layout.VBox;

public class ResetPasswordControl extends VBox {

    private final ResetPasswordController controller;
    private final ClientConfig config;

    public ResetPasswordControl() {
        config = Cdi.get(ClientConfig.class);
        FXMLLoader loader = JfxUtils.loader("/yam/user/ResetPassword.fxml");
        loader.setRoot(this);
        controller = Cdi.get(ResetPasswordController.class);
        loader.setController(controller);
        try {
            loader.load();
        } catch (IOException e) {
            // An unreadable FXML resource makes construction fail with an unchecked exception.
            throw new RuntimeException(e);
        }
    }

    public void setUser(User user) {
        controller.setUser(user);
    }

    public ResetPassword getResetPassword() {
        // Returns the model created by the last `setUser` call, or null if `setUser` was never
        // called.
        return controller.getResetPassword().get();        
    }

    /**
     * Shows the reset password dialog.
     *
     * @return true if OK was pressed
     */
    public boolean showResetPasswordDialog() {
        // The dialog's OK button follows the binder's form validity, and the validation stylesheet
        // is handed to the dialog along with this control.
        DialogResponse dr = Dialogs.showCustomInputDialog(Main.getStage(),
                "Please specify user password",
                "User Password",
                ResetPasswordControl.this,
                controller.getBinder().formValidProperty(),
                new String[]{getClass().getResource("/css/validation.css").toExternalForm()}
        );

        // Only OK counts as confirmation, and every other response returns false.
        if (dr == DialogResponse.OK) {
            return true;
        }
        return false;
    }
    
    public ResetPasswordController getController() {
        return controller;
    }
}
