/*
 * Form controller for resetting a user's password, either by typing one or by generating a random
 * one, with an option to e-mail it. Its controls are bound to properties of the `ResetPassword`
 * model held in `resetPassword`. `init` wires the mode radios and the show, hide and enable rules
 * between controls. `setUser` installs a fresh model and rule list for the chosen user.
 */
package com.ralvanex.yam.ui.jfx.user;

import com.ralvanex.jfx.bind.Bind;
import com.ralvanex.jfx.bind.BindModel;
import com.ralvanex.jfx.bind.BindView;
import com.ralvanex.jfx.bind.BindingController;
import com.ralvanex.yam.model.user.User;
import com.ralvanex.yam.model.user.password.PasswordRule;
import com.ralvanex.yam.model.user.password.ResetPassword;
import com.ralvanex.yam.model.user.password.ResetPassword_mm;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.fxml.FXML;
import javafx.scene.control.CheckBox;
import javafx.scene.control.Label;
import javafx.scene.control.RadioButton;
import javafx.scene.control.TextField;
import javafx.scene.control.ToggleGroup;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;

import org.apache.commons.lang3.Validate;

public class ResetPasswordController extends BindingController {

    @FXML
    @BindView
    private VBox basePane;

    @FXML
    public RadioButton enterPassword;

    @FXML
    public GridPane enterPasswordFields;

    @FXML
    @Bind(property = ResetPassword_mm.userPassword.class)
    public TextField password;

    @FXML
    @Bind(property = ResetPassword_mm.repeatPassword.class)
    public TextField repeatPassword;

    @FXML
    public VBox passwordRules;

    @FXML
    public RadioButton generateRandomPassword;

    @FXML
    @Bind(property = ResetPassword_mm.showGeneratedPassword.class)
    private CheckBox showGeneratedPassword;
    
    @FXML
    @Bind(property = ResetPassword_mm.generatedPassword.class)
    public Label generatedPassword;

    @FXML
    @Bind(property = ResetPassword_mm.emailPassword.class)
    public CheckBox emailPassword;
    
    @FXML
    @Bind(property = ResetPassword_mm.emailAddress.class)
    public Label emailAddress;

    @FXML
    public Label noEmailMessage;

    @FXML
    @Bind(property = ResetPassword_mm.validEmailAddress.class)
    public BooleanProperty validEmalAddress = new SimpleBooleanProperty();
    
    @FXML
    @Bind(property = ResetPassword_mm.changePassword.class)
    public CheckBox changePassword;

    @FXML    
    public HBox showGeneratedPasswordBox;
    
    @Bind(property = ResetPassword_mm.passwordMode.class)
    private ToggleGroup toggleGroup = new ToggleGroup();

    @BindModel
    private ObjectProperty<ResetPassword> resetPassword = new SimpleObjectProperty();

    @Override
    protected void init() {
        enterPassword.setToggleGroup(toggleGroup);
        // Each radio carries the `PasswordMode` it stands for as user data: ENTER here and
        // GENERATE below.
        enterPassword.setUserData(ResetPassword.PasswordMode.ENTER);
        generateRandomPassword.setToggleGroup(toggleGroup);
        generateRandomPassword.setUserData(ResetPassword.PasswordMode.GENERATE);

        // Typed-password fields are usable only in ENTER mode, and the generated-password area is
        // visible only in GENERATE mode.
        enterPasswordFields.disableProperty().bind(enterPassword.selectedProperty().not());
        showGeneratedPasswordBox.visibleProperty().bind(generateRandomPassword.selectedProperty());
        // The generated password text appears only while its show checkbox is ticked.
        generatedPassword.visibleProperty().bind(showGeneratedPassword.selectedProperty());
        
        emailPassword.disableProperty().bind(validEmalAddress.not());

        emailAddress.visibleProperty().bind(validEmalAddress);
        // Binding managed to visible means the hidden one of the e-mail address and the no-email
        // message takes no layout space. Their visibilities are opposite, so exactly one of them
        // fills the slot.
        emailAddress.managedProperty().bind(emailAddress.visibleProperty());

        noEmailMessage.visibleProperty().bind(validEmalAddress.not());
        noEmailMessage.managedProperty().bind(noEmailMessage.visibleProperty());

        // Switching to GENERATE empties both typed fields, and switching back to ENTER does not
        // restore them.
        generateRandomPassword.selectedProperty().addListener(new ChangeListener<Boolean>() {
            @Override
            public void changed(ObservableValue<? extends Boolean> ov, Boolean oldValue, Boolean newValue) {
                if (newValue) {
                    password.setText(null);
                    repeatPassword.setText(null);
                }
            }
        });
    }

    @Override
    protected void postInit() {
    }

    public void setUser(User user) {
        // A null user fails here with `NullPointerException` before the model is replaced.
        Validate.notNull(user);
        resetPassword.set(new ResetPassword(user));
        // The rule labels are rebuilt each time, one "- description" label per rule.
        passwordRules.getChildren().clear();
        for (PasswordRule pr : user.getPasswordRules()) {
            passwordRules.getChildren().add(new Label("- " + pr.getDescription()));
        }
    }

    public ObjectProperty<ResetPassword> getResetPassword() {
        return resetPassword;
    }

}
