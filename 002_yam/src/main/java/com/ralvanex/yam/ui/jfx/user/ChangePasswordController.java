/*
 * Form controller for changing a password. Two password fields are bound to the `ChangePassword`
 * model held in `value`, and a `VBox` lists the user's password rules. `setUser` must run before
 * the form is used, since it creates both the model and the rule labels.
 */
package com.ralvanex.yam.ui.jfx.user;

import com.ralvanex.jfx.bind.Bind;
import com.ralvanex.jfx.bind.BindModel;
import com.ralvanex.jfx.bind.BindView;
import com.ralvanex.jfx.bind.BindingController;
import com.ralvanex.yam.model.user.User;
import com.ralvanex.yam.model.user.password.ChangePassword;
import com.ralvanex.yam.model.user.password.ChangePassword_mm;
import com.ralvanex.yam.model.user.password.PasswordRule;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.fxml.FXML;
import javafx.scene.control.Label;
import javafx.scene.control.PasswordField;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.VBox;

import lombok.NonNull;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ChangePasswordController extends BindingController {

    private static final Logger log = LoggerFactory.getLogger(ChangePasswordController.class);
    
    @BindView
    private GridPane rootNode;
    
    @FXML
    @Bind(property = ChangePassword_mm.userPassword.class)
    public PasswordField password;
    
    @FXML
    @Bind(property = ChangePassword_mm.repeatPassword.class)
    public PasswordField repeatPassword;

    @FXML
    public VBox passwordRules;

    @BindModel
    private final ObjectProperty<ChangePassword> value = new SimpleObjectProperty();

    @Override
    protected void init() {
    }

    @Override
    protected void postInit() {
    }

    public void setUser(@NonNull User user) {
        value.setValue(new ChangePassword(user));
        // The rule list is rebuilt from scratch, so switching users leaves no stale rules. A rule
        // described as "8 characters" is shown as the label "- 8 characters".
        passwordRules.getChildren().clear();
        for (PasswordRule pr : user.getPasswordRules()) {
            log.debug("Adding password rule {} {}", pr, pr.getDescription());
            passwordRules.getChildren().add(new Label("- " + pr.getDescription()));
        }
    }
    
    public char[] getPassword() {
        // Reads the field directly rather than the model. An empty field yields an empty array,
        // not null.
        return password.getText().toCharArray();
    }
    
    void setRootNode(GridPane rootNode) {
        this.rootNode = rootNode;
    }

    public ObjectProperty<ChangePassword> getValue() {
        return value;
    }

}
