/*
 * Builds the message dialog's node tree from an FXML file, using itself as root and a CDI-supplied
 * MessageDialogController as controller. On each showMessageDialog call it loads every user into a
 * fresh UserMessage and hands that model and the users to the controller. It then shows itself
 * through Dialogs.showCustomInputDialog together with the controller's formValidProperty.
 */
package com.ralvanex.yam.ui.jfx.messaging;

import com.ralvanex.jfx.JfxUtils;
import com.ralvanex.jfx.dialog.DialogResponse;
import com.ralvanex.jfx.dialog.Dialogs;
import com.ralvanex.util.cdi.Cdi;
import com.ralvanex.yam.model.user.User;
import com.ralvanex.yam.service.user.UserService;
import com.ralvanex.yam.ui.jfx.Main;
import com.ralvanex.yam.ui.model.messaging.UserMessage;

import java.io.IOException;
import java.util.List;

import javafx.collections.FXCollections;
import javafx.fxml.FXMLLoader;
import javafx.scene.layout.GridPane;

import javax.inject.Inject;

/**
 * Dialog to send a message to one or more users.
 * 
 */
public class MessageDialogControl extends GridPane {
    
    private static final String FXML_FILE_PATH = "/yam/messaging/MessageDialog.fxml";
    
    private final MessageDialogController controller;
    
    @Inject
    private UserService userService;
    
    /**
     * Constructor.
     */ 
    public MessageDialogControl () {
        FXMLLoader loader = JfxUtils.loader (FXML_FILE_PATH);
        loader.setRoot (this);
        // The controller comes from CDI rather than from FXMLLoader. It is set on the loader
        // before load(), so the @FXML fields are injected into this same instance.
        controller = Cdi.get (MessageDialogController.class);
        controller.setRootNode (this);
        loader.setController (controller);
        try {
            loader.load(); 
        } catch (IOException ex) {
            // A missing or unreadable FXML file surfaces as an unchecked exception from the
            // constructor.
            throw new RuntimeException (ex);
        }
    }
    
    /**
     * Each call builds a new message holding all users, replaces the controller's model and lists
     * the users. The users are only messaged when the dialog returns OK.
     */
    public void showMessageDialog () {
        UserMessage um = new UserMessage();
        List<User> list = userService.findAllUsers();
        um.setUsers(list);
        controller.setUserMessage(um);
        // The ListView gets its own observable copy of the list, while the UserMessage keeps the
        // original list object.
        controller.setUsers(FXCollections.observableArrayList(list));
        DialogResponse response = Dialogs.showCustomInputDialog (Main.getStage(), "", "Message users",
                this, controller.formValidProperty(), "");
        if (response == DialogResponse.OK) {
            controller.messageUsers();
        }
    }
    
    public MessageDialogController getController () {
        return controller;
    }
}
