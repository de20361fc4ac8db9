/*
 * Drives the logon form. It shows the application name and logo, passes typed credentials to a
 * `LogonControllerListener` and shows status text that fades in and then out. `setListener` must
 * be called before the logon button is used, because `logon` calls the listener without a check.
 */
package com.ralvanex.yam.ui.jfx.user;

import com.ralvanex.yam.tech.ClientConfig;
import com.ralvanex.yam.ui.jfx.images.GenericImages;

import javafx.animation.FadeTransition;
import javafx.application.Platform;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.PasswordField;
import javafx.scene.control.TextField;
import javafx.scene.image.ImageView;
import javafx.util.Duration;

import javax.inject.Inject;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LogonController {

    private static final Logger log = LoggerFactory.getLogger(LogonController.class);

    @FXML
    private Label applicationName;

    @FXML
    private TextField userName;

    @FXML
    private PasswordField password;

    @FXML
    private Label message;

    @FXML
    private Button login;

    private FadeTransition fadeIn ;
    private FadeTransition fadeOut ;

    private LogonControllerListener listener;

    @Inject
    private ClientConfig clientConfig;

    @FXML
    private ImageView logo;

    public void initialize() {
        applicationName.setText(clientConfig.getAppName());
        logo.setImage(GenericImages.getCompanyLogo());
        // The message fades in over 500 ms. The finish handler starts `fadeOut`, which is assigned
        // below before any play can happen, so the handler always finds it.
        fadeIn = new FadeTransition(new Duration(500), message);
        fadeIn.setFromValue(0f);
        fadeIn.setToValue(1.0f);
        fadeIn.setOnFinished(new EventHandler<ActionEvent>() {

            @Override
            public void handle(ActionEvent t) {
                fadeOut.playFromStart();
            }
        });
        fadeOut = new FadeTransition(new Duration(1000), message);
        // Once faded in, a message stays fully visible for 3 s and then fades over 1 s, about 4.5
        // s in all.
        fadeOut.setDelay(new Duration(3000));
        fadeOut.setFromValue(1.0f);
        fadeOut.setToValue(0f);
    }

    public void setUserName(String userName) {
        this.userName.setText(userName);
        // A non-empty user name moves focus straight to an emptied password field. A null or empty
        // name leaves the password field as it is.
        if (!StringUtils.isEmpty(userName)) {
            clearPassword();
        }
    }

    private void clearPassword() {
        password.setText("");
        password.requestFocus();
    }

    public void showMessage(String msg) {
        // Stopping both transitions restarts the timing for each new message, so a message shown
        // during a running fade-out is not cut short.
        fadeIn.stop();
        fadeOut.stop();

        message.setVisible(true);
        message.setText(msg);
        fadeIn.playFromStart();
    }

    @FXML
    private void logon(ActionEvent event) {
        showMessage("");
        // The password is handed over as a new char array, and the field is cleared right after
        // the listener returns.
        listener.credentialsTyped(userName.getText(), password.getText().toCharArray());
        clearPassword();
    }

    @FXML
    private void cancel(ActionEvent event) {
        Platform.exit();
        // `System.exit` follows `Platform.exit` so the process ends even if other non-daemon
        // threads remain.
        System.exit(0);
    }

    void stageFocusLost() {
        login.requestFocus();
    }

    void stageFocusGained() {
    }

    public void setListener(LogonControllerListener listener) {
        this.listener = listener;
    }

    public LogonControllerListener getListener() {
        return listener;
    }
    
}
